package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;
import com.pelnetro.uv1g.widget.FrequencyText;

/**
 * Warns when two frequencies are closer than 25 kHz to each other.
 */
public class OverlapWarning extends FrequencyWarning {

  private FrequencyText[] texts;

  public OverlapWarning(FrequencyText[] texts) {
    this.texts = texts;
    warning = createWarning(YELLOW_WARNING, Colors.FORE_YELLOW, Colors.BACK_YELLOW);
    addWiring();
  }

  /**
   * Add listeners to the components.
   */
  private void addWiring() {
    for (FrequencyText text : texts) {
      text.addFocusListener(focusListener);
    }
  }

  /**
   * Reset display to no longer show any warnings.
   */
  private void clearWarnings() {
    warning.setVisible(false);
    for (FrequencyText text : texts) {
      // Only yellow fields are reset; other colours are left as they are.
      if (text.isYellow()) {
        text.setBlack();
      }
    }
  }

  /**
   * Maybe show a warning.
   */
  @Override
  public void checkConflicts() {
    // Cleared first so a conflict that no longer exists stops showing.
    clearWarnings();
    // crude O(N^2)
    for (int i = 0; i < texts.length; i++) {
      int iHz = texts[i].getKilohertz();
      for (int j = i + 1; j < texts.length; j++) {
        int jHz = texts[j].getKilohertz();
        // Strictly less than 25 kHz: 500000 and 500024 are flagged, 500000 and 500025 are not.
        // Every field in a clashing pair turns yellow.
        if (Math.abs(iHz - jHz) < 25) {
          texts[i].setYellow();
          texts[j].setYellow();
          warning.setVisible(true);
        }
      }
    }
  }
}
