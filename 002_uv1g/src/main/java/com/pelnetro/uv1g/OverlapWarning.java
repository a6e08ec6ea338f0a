package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;
import com.pelnetro.uv1g.widget.FrequencyText;

/**
 * Controller class for a visibility warning of channel frequency overlap conflict. Associates with a
 * list of channel frequency display widgets, and sets up the necessary wiring between them, and
 * updates visual warning cues as the conflict state changes. The rule is that channel frequencies
 * must be spaced at least 25 kHz apart.
 */
public class OverlapWarning extends FrequencyWarning {

    /**
     * Keeps the given array and listens for focus on each field.
     */
    public OverlapWarning(FrequencyText[] texts) {
        this.texts = texts;
        warning = createWarning(YELLOW_WARNING, Colors.BACK_YELLOW);
        addWiring();
    }

    private FrequencyText[] texts;

    private void addWiring() {
        for (FrequencyText text : texts) {
            text.addFocusListener(focusListener);
        }
    }

    private void clearWarnings() {
        warning.setVisible(false);
        for (FrequencyText text : texts) {
            if (text.isYellow()) {
                text.setBlack();
            }
        }
    }

    @Override
    public void checkConflicts() {
        // Clears first, so fields that no longer conflict return to black. Only yellow fields are
        // reset, so other colors stay.
        clearWarnings();
        for (int i = 0; i < texts.length; i++) {
            int iHz = texts[i].getKilohertz();
            // Each pair is checked once, because j starts after i.
            for (int j = i + 1; j < texts.length; j++) {
                int jHz = texts[j].getKilohertz();
                // Strictly less than 25, so exactly 25 kHz apart is allowed. For example, 500 and
                // 524 conflict, but 500 and 525 do not.
                if (Math.abs(iHz - jHz) < 25) {
                    texts[i].setYellow();
                    texts[j].setYellow();
                    warning.setVisible(true);
                }
            }
        }
    }
}
