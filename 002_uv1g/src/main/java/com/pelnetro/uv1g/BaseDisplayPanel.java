/*
 * Edits display and passcode settings in a titled grid panel: setDisplaySettings and
 * setPasscodeSettings push model values into five combo boxes and a check box, and the matching
 * getters build fresh settings objects from the current widget state. Only the passcode's enabled
 * flag is editable here; the passcode value is kept from the last setPasscodeSettings call and
 * returned unchanged, or as zero if that was never called. Help topics are attached separately by
 * wireHelp, and the caller embeds the panel returned by getPanel.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.DisplaySettings;
import com.pelnetro.uv1g.model.setting.PasscodeSettings;
import com.pelnetro.uv1g.widget.ByteCheckBox;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.ByteValueCombo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BaseDisplayPanel {

    private enum Key {
        PANEL_TITLE, DISPLAY_LABELS,
        BLACKOUT_NAMES, BACKLIGHT_NAMES;
    }

    private static final I18N INTL = 
        new I18N(BaseDisplayPanel.class);

    private static final String PANEL_TITLE = 
        INTL.getString(Key.PANEL_TITLE);
    private static final String[] DISPLAY_LABELS = 
        INTL.getSArray(Key.DISPLAY_LABELS);
    private static final String[] BLACKOUT_NAMES = 
        INTL.getSArray(Key.BLACKOUT_NAMES);
    private static final String[] BACKLIGHT_NAMES = 
        INTL.getSArray(Key.BACKLIGHT_NAMES);

    /**
     * Eleven contrast levels and five brightness levels, filled by the static block below; the
     * brightness arrays back both the LCD and the LED combo.
     */
    private static final String[] CONTRAST_NAMES = new String[11];
    private static final byte[] CONTRAST_VALUES = new byte[11];

    private static final String[] BRIGHTNESS_NAMES = new String[5];
    private static final byte[] BRIGHTNESS_VALUES = new byte[5];

    private JPanel panel;
    private ByteIndexCombo blackoutModeCombo;
    private ByteIndexCombo lcdBacklightCombo;
    private ByteValueCombo lcdBrightnessCombo;
    private ByteValueCombo lcdContrastCombo;
    private ByteValueCombo ledBrightnessCombo;
    private ByteCheckBox passcodeCheck;
    private short passcode;

    static {
        // Levels are shown one-based, stored zero-based.
        for (byte i = 0; i < 11; ++i) {
            // For i = 10 the name is "11" and the stored value is 10.
            CONTRAST_NAMES[i] = String.valueOf(i + 1);
            CONTRAST_VALUES[i] = i;
        }

        for (byte i = 0; i < 5; ++i) {
            BRIGHTNESS_NAMES[i] = String.valueOf(i + 1);
            BRIGHTNESS_VALUES[i] = i;
        }
    }

    public BaseDisplayPanel() {
        panel = new JPanel(new GridBagLayout());

        blackoutModeCombo = new ByteIndexCombo(BLACKOUT_NAMES);
        lcdBacklightCombo = new ByteIndexCombo(BACKLIGHT_NAMES);
        lcdBrightnessCombo = new ByteValueCombo(BRIGHTNESS_NAMES, BRIGHTNESS_VALUES);
        lcdContrastCombo = new ByteValueCombo(CONTRAST_NAMES, CONTRAST_VALUES);
        ledBrightnessCombo = new ByteValueCombo(BRIGHTNESS_NAMES, BRIGHTNESS_VALUES);
        passcodeCheck = new ByteCheckBox();

        // Every widget must exist before this call, since layoutComponents adds each one to the
        // panel.
        layoutComponents();
    }

    public void setDisplaySettings(DisplaySettings displaySettings) {
        blackoutModeCombo.setByteValue(displaySettings.getBlackoutMode());
        lcdBacklightCombo.setByteValue(displaySettings.getLcdBacklight());
        lcdBrightnessCombo.setByteValue(displaySettings.getLcdBrightness());
        lcdContrastCombo.setByteValue(displaySettings.getLcdContrast());
        ledBrightnessCombo.setByteValue(displaySettings.getLedBrightness());
    }

    public void setPasscodeSettings(PasscodeSettings passcodeSettings) {
        passcode = passcodeSettings.getPasscode();
        passcodeCheck.setSelected(passcodeSettings.getEnabled());
    }

    /**
     * Each call builds a new DisplaySettings in the constructor's order: blackout, backlight, LCD
     * brightness, LCD contrast, LED brightness.
     */
    public DisplaySettings getDisplaySettings() {
        return new DisplaySettings(
            blackoutModeCombo.getByteValue(),
            lcdBacklightCombo.getByteValue(),
            lcdBrightnessCombo.getByteValue(),
            lcdContrastCombo.getByteValue(),
            ledBrightnessCombo.getByteValue());
    }

    public PasscodeSettings getPasscodeSettings() {
        return new PasscodeSettings(
            passcode,
            passcodeCheck.isSelected());
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * The five display combos share the UI-settings topic; only the passcode check box gets the
     * passcode topic.
     */
    public void wireHelp() {
        OnlineHelp.addComponent(blackoutModeCombo, TopicID.BASESTATIONTAB_UI_SETTINGS);
        OnlineHelp.addComponent(lcdBacklightCombo, TopicID.BASESTATIONTAB_UI_SETTINGS);
        OnlineHelp.addComponent(lcdBrightnessCombo, TopicID.BASESTATIONTAB_UI_SETTINGS);
        OnlineHelp.addComponent(lcdContrastCombo, TopicID.BASESTATIONTAB_UI_SETTINGS);
        OnlineHelp.addComponent(ledBrightnessCombo, TopicID.BASESTATIONTAB_UI_SETTINGS);
        OnlineHelp.addComponent(passcodeCheck, TopicID.BASESTATIONTAB_PASSCODE);
    }

    private void layoutComponents() {
        panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
        panel.setName("_base_display_panel");

        // Row order follows this array, so DISPLAY_LABELS[i] must name widgets[i] for indexes 0 to
        // 4, and index 5 labels the passcode box.
        JComponent[] widgets = { blackoutModeCombo, lcdBacklightCombo, lcdBrightnessCombo, lcdContrastCombo, ledBrightnessCombo };

        // Transparent so the parent's background shows through.
        panel.setOpaque(false);

        GridBagConstraints gbc = LayoutHelpers.standardGBC();
        // Row 0 ends up as blackout label, combo, a 5-pixel strut, passcode label and check box;
        // rows 1 to 4 hold one label and one combo each.
        for (int i = 0; i < widgets.length; ++i) {
            gbc.gridy = i;
            panel.add(new JLabel(DISPLAY_LABELS[i]), gbc);
            panel.add(widgets[i], gbc);

            if (i == 0) {
                // The passcode check box shares the first row.
                panel.add(LayoutHelpers.horzStrut(5), gbc);

                panel.add(new JLabel(DISPLAY_LABELS[5]), gbc);
                panel.add(passcodeCheck, gbc);
            }
        }

        LayoutHelpers.padGridBag(panel, 5, 5);
    }
}
