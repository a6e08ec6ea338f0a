/*
 * Text field for button labels that passes 8 to both the field and its document filter. The filter
 * judges each character with ButtonIdLabel.charOK.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.model.setting.ButtonIdLabel;

import javax.swing.text.AbstractDocument;

public class ButtonLabelText extends LabelText {
    private static final int MAX_LENGTH = 8;

    public ButtonLabelText() {
        super(MAX_LENGTH);

        ((AbstractDocument) getDocument()).setDocumentFilter(new LabelFilter(MAX_LENGTH) {
            // Delegating the check makes the field and ButtonIdLabel apply one shared character
            // rule.
            public boolean charOK(char c) {
                return ButtonIdLabel.charOK(c);
            }
        });
    }
}
