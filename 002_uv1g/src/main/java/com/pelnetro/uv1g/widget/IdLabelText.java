package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.model.setting.ButtonIdLabel;

import java.awt.Color;

import javax.swing.text.AbstractDocument;

/**
 * Label field for button IDs, limited to the allowed characters and length.
 */
public class IdLabelText extends LabelText {
    private static final int MAX_LENGTH = 6;

    /**
     * Constructor
     */
    public IdLabelText() {
        // The filter below limits input to six characters that ButtonIdLabel.charOK accepts.
        super(MAX_LENGTH);

        ((AbstractDocument) getDocument()).setDocumentFilter(new LabelFilter(MAX_LENGTH) {
            @Override
            public boolean charOK(char character) {
                return ButtonIdLabel.charOK(character);
            }
        });
    }


    /**
     * Taken after super() runs, so setBlack restores the default background.
     */
    private final Color DEF_BACKGROUND = getBackground();

    /**
     * Set colour of the TextField
     */
    public void setBlack() {
        setBackground(DEF_BACKGROUND);
    }

    /**
     * Set colour of the TextField
     */
    public void setYellow() {
        setBackground(Colors.BACK_YELLOW);
    }

    /**
     * Test if colour of the TextField is yellow
     */
    public boolean isYellow() {
        // Reference comparison relies on setYellow passing the shared constant.
        return getBackground() == Colors.BACK_YELLOW;
    }
}
