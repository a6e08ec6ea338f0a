/*
 * Swing document filter that keeps only the characters charOK accepts and trims the rest to fit a
 * length cap; insertString goes through replace, so typing and pasting obey one rule.
 */
package com.pelnetro.uv1g.widget;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets in only the characters that charOK accepts, and no more than maxLength in all.
 */
public abstract class LabelFilter extends DocumentFilter {
    private final int maxLength;

    public LabelFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    public abstract boolean charOK(char character);

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        replace(fb, offset, 0, text, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        StringBuilder accepted = new StringBuilder();
        for (char character : (text == null ? "" : text).toCharArray()) {
            if (charOK(character)) accepted.append(character);
        }
        // Replaced characters give their space back: with a cap of 8, a document 6 long and 2
        // characters selected, room is 8 - 6 + 2 = 4.
        int room = maxLength - fb.getDocument().getLength() + length;
        // Clamped at zero, so a document already at the cap still has the selection removed, with
        // nothing inserted in its place.
        accepted.setLength(Math.max(0, Math.min(room, accepted.length())));
        super.replace(fb, offset, length, accepted.toString(), attrs);
    }
}
