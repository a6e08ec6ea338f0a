/*
 * Shows a grid of seven passcode rows, the base station first and then six belt packs. Each row
 * holds four digit combos and an enabled checkbox, filled from the PasscodeSettings the caller
 * passes in. The constructor builds, lays out and wires the widgets, then marks the dialog
 * unchanged, so isChanged reports only user edits. After the dialog closes, the caller checks
 * canceled and reads fresh PasscodeSettings objects built from the widgets by getBaseSettings and
 * getBeltSettings.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.ChangeUtilities;
import com.pelnetro.uv1g.widget.CopyDownGroup;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edit the passcodes of the base station and the belt packs, and whether each is enabled.
 */
public class PasscodesDialog extends BaseDialog {

  private enum Key {
    DIALOG_TITLE, BASE_STATION, BELT_PACKS, COLUMN_HEADERS
  }

  private static final I18N INTL = new I18N(PasscodesDialog.class);
  private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
  private static final String BASE_STATION = INTL.getString(Key.BASE_STATION);
  private static final String BELT_PACKS = INTL.getString(Key.BELT_PACKS);
  /**
   * addWiring reads columnLabels[1] to [5], so the resource array must have at least six headers:
   * one above the row names, four for the digits, one for the checkbox.
   */
  private static final String[] COLUMN_HEADERS = INTL.getSArray(Key.COLUMN_HEADERS);

  /**
   * Offers the ten choices "0" to "9" in every digit combo.
   */
  private static final String[] CODE_NAMES = new String[10];
  static {
    for (int i = 0; i < CODE_NAMES.length; i++) {
      CODE_NAMES[i] = String.valueOf(i);
    }
  }

  private JLabel[] columnLabels = new JLabel[COLUMN_HEADERS.length];
  private JLabel[] codeLabels = new JLabel[7];
  private JLabel beltsLabel = new JLabel(BELT_PACKS); // A label for a field with no content

  private ByteIndexCombo[][] codeCombos = new ByteIndexCombo[7][4];
  private ByteCheckBox[] codeChecks = new ByteCheckBox[7];

  /**
   * Starts true, so closing the dialog any way other than through setModelFromView counts as
   * canceled.
   */
  private boolean cancel = true;
  private PasscodeSettings baseSettings;
  private PasscodeSettings[] beltSettings;
  private String[] beltIds;

  /**
   * beltSettings and beltIds need at least six entries each, and every settings object needs at
   * least four passcode bytes. Row i (1 to 6) reads index i-1.
   */
  public PasscodesDialog(Frame owner, PasscodeSettings baseSettings, PasscodeSettings[] beltSettings, String[] beltIds) {
    super(owner, DIALOG_TITLE);
    this.baseSettings = baseSettings;
    this.beltSettings = beltSettings;
    this.beltIds = beltIds;
    createComponents();
    layoutComponents();
    addWiring();
    setLocationRelativeTo(owner);
    OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.PASSCODESDIALOG);
    // code above may trigger wiring.
    ChangeUtilities.setUnchanged(dialog);
  }

  /**
   * If the dialog was canceled.
   */
  public boolean canceled() {
    return cancel;
  }

  /**
   * If values (may) have been changed.
   */
  public boolean isChanged() {
    return ChangeUtilities.isChanged(dialog);
  }

  public PasscodeSettings getBaseSettings() {
    // Row 0 of the widget arrays is the base station.
    PasscodeSettings settings = new PasscodeSettings((short) 0, codeChecks[0].isSelected());
    settings.setPasscodeBytes(getPasscodeBytes(0));
    return settings;
  }

  public PasscodeSettings[] getBeltSettings() {
    // Always returns six new objects, taken from widget rows 1 to 6, whatever length of array was
    // passed in.
    PasscodeSettings[] settings = new PasscodeSettings[6];
    for (int i = 0; i < 6; i++) {
      settings[i] = new PasscodeSettings((short) 0, codeChecks[i + 1].isSelected());
      settings[i].setPasscodeBytes(getPasscodeBytes(i + 1));
    }
    return settings;
  }

  // ===============================================================

  @Override
  protected void setModelFromView() {
    // Only records acceptance. The edited values stay in the widgets until the getters read them.
    cancel = false;
  }

  private byte[] getPasscodeBytes(int i) {
    byte[] data = new byte[4];
    for (int j = 0; j < 4; j++) {
      data[j] = codeCombos[i][j].getByteValue();
    }
    return data;
  }

  private void addWiring() {
    CopyDownGroup group;
    // One group per column, keyed by its header label. The four digit columns use headers 1 to 4
    // and the checkbox column uses header 5; header 0 sits over the row names and has no group.
    for (int j = 0; j < 4; j++) {
      group = new CopyDownGroup(columnLabels[j + 1]);
      for (int i = 0; i < 7; i++) {
        group.addComponent(codeCombos[i][j]);
      }
    }
    group = new CopyDownGroup(columnLabels[5]);
    for (int i = 0; i < 7; i++) {
      group.addComponent(codeChecks[i]);
    }
  }

  private void createComponents() {
    String INDENT = "    ";

    for (int i = 0; i < 7; i++) {
      // Belt-pack names are indented under the separate "belt packs" label that the layout places
      // after the base-station row.
      codeLabels[i] = new JLabel(i == 0 ? BASE_STATION : INDENT + beltIds[i - 1]);
      PasscodeSettings settings = i == 0 ? baseSettings : beltSettings[i - 1];
      byte[] passcodeBytes = settings.getPasscodeBytes();
      for (int j = 0; j < 4; j++) {
        codeCombos[i][j] = new ByteIndexCombo(CODE_NAMES);
        codeCombos[i][j].setByteValue(passcodeBytes[j]);
      }
      codeChecks[i] = new ByteCheckBox();
      codeChecks[i].setSelected(settings.getEnabled());
    }

    for (int i = 0; i < COLUMN_HEADERS.length; i++) {
      columnLabels[i] = new JLabel(COLUMN_HEADERS[i]);
    }
  }

  private void layoutComponents() {
    stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
  }

  private JPanel createMainBox() {
    JPanel box = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // Column headers
    gbc.insets = new Insets(0, 5, 5, 5);
    gbc.anchor = GridBagConstraints.LINE_START;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // gridx is never set, so it stays RELATIVE, and each add places the widget to the right of the
    // previous one in the current row.
    gbc.gridy = 0;
    for (JLabel label : columnLabels) {
      box.add(label, gbc);
    }

    // Data
    gbc.insets = new Insets(0, 5, 1, 5);
    for (int i = 0; i < 7; i++) {
      gbc.gridy++;
      box.add(codeLabels[i], gbc);
      for (int j = 0; j < 4; j++) {
        box.add(codeCombos[i][j], gbc);
      }
      box.add(codeChecks[i], gbc);
      // Grid rows are: headers at 0, base station at 1, the belt-packs label alone at 2, belt
      // packs at 3 to 8.
      if (i == 0) {
        gbc.gridy++;
        box.add(beltsLabel, gbc);
      }
    }

    return box;
  }
}
