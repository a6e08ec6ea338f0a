/*
 * Validates, rounds and corrects a VHF frequency typed into a text field, against one band plan
 * shared by every instance. setFrequencyRules selects the inclusion range, exclusion bands and
 * warning text held in static fields; the static isLegal and makeLegal test or move a kilohertz
 * value against them. The instance methods parse the text with FREQ_FORMAT, round it to a 0.005
 * step, and either flag an illegal value with a red field and warning box or replace it with an
 * allowed one.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.model.ExclusionBand;
import com.pelnetro.uv1g.model.InclusionRange;

import java.text.ParseException;

/**
 * Enforcement of VHF frequency rules.
 */

public class VHFrequencyText extends FrequencyText
{
    public static String NA_VHF_RANGE_MSG =
            "%s is out of range.";

    public static String EU_VHF_RANGE_MSG =
            "%s is out of range.";

    private static InclusionRange inclusionRange = InclusionRange.NA_VHF_RANGE;
    private static ExclusionBand[] exclusionBands = ExclusionBand.NA_VHF_EXCLUSIONS;
    /**
     * Format string whose %s receives the field text, e.g. "250.000 is out of range."
     */
    private static String rangeMessage = NA_VHF_RANGE_MSG;

    // Static methods for controlling GLOBAL behavior of all frequency
    // verification text fields.
    public static void setFrequencyRules(int rules)
    {
        // Any rules value other than 0 or 1 leaves the current range, bands and message in place.
        switch (rules) {
            case 0:
                inclusionRange = InclusionRange.NA_VHF_RANGE;
                exclusionBands = ExclusionBand.NA_VHF_EXCLUSIONS;
                rangeMessage = NA_VHF_RANGE_MSG;
                break;
            case 1:
                inclusionRange = InclusionRange.EU_VHF_RANGE;
                exclusionBands = ExclusionBand.EU_VHF_EXCLUSIONS;
                rangeMessage = EU_VHF_RANGE_MSG;
                break;
        }
    }

    public static boolean isLegal(int kilohertz)
    {
        if (!inclusionRange.contains(kilohertz)) {
            return false;
        }
        // Unlike the UHF rules, every listed band is always excluded; there is no switch to skip
        // one.
        for (ExclusionBand exclusionBand : exclusionBands) {
            if (exclusionBand.contains(kilohertz)) {
                return false;
            }
        }
        return true;
    }

    public static int makeLegal(int kilohertz)
    {
        if (!inclusionRange.contains(kilohertz)) {
            kilohertz = inclusionRange.allowed(kilohertz);
        }
        // Bands are applied in array order, each seeing the value left by the range clamp and by
        // earlier bands.
        for (ExclusionBand exclusionBand : exclusionBands) {
            if (exclusionBand.contains(kilohertz)) {
                // Return edge of allowed range.
                kilohertz = exclusionBand.allowed(kilohertz);
            }
        }
        return kilohertz;
    }

    public VHFrequencyText()
    {
        super(195000); // Initialize to 195.000 MHz
    }

    @Override
    public boolean isLegal()
    {
        double freq = 0;
        try {
            // The parse only decides whether the text is numeric; legality is judged on
            // getKilohertz.
            freq = FREQ_FORMAT.parse(getText()).doubleValue();
        }
        catch (ParseException e) {
            return false;
        }

        int kilohertz = getKilohertz();
        return isLegal(kilohertz);
    }

    @Override
    public void roundIt()
    {
        String typed = getText();
        double freq = 0;
        try {
            freq = FREQ_FORMAT.parse(typed).doubleValue();
        }
        catch (ParseException e) {
            Protocol.logError(e);
        }
        // Recall that all these numbers are actually multiples of 0.001, so
        // don't kid yourself that you are getting an exact decimal with a computer binary float.
        double fRnd = Math.round(freq * 200.0) * 5L / 1000.0;
        // fRnd is the nearest 0.005 multiple, e.g. 195.013 times 200 is 39002.6, rounds to 39003,
        // and times 5 over 1000 gives 195.015; an unparsable entry leaves freq at 0.
        String round = FREQ_FORMAT.format(fRnd);
        if (!typed.equals(round)) {
            setText(round);
        }
    }

    @Override
    public void showWarning()
    {
        String message = String.format(rangeMessage, getText());
        setRed();
        warning.setVisible(true);
        // The field is marked red either way; the dialog and refocus only happen while it is on
        // screen.
        if (isShowing()) {
            Messages.stdWarningBox(this, message);
            requestFocusInWindow();
        }
    }

    @Override
    public void fixIt()
    {
        // If the value cannot be parsed, set a default value before
        // making it legal.
        try {
            FREQ_FORMAT.parse(getText()).doubleValue();
        }
        catch (ParseException e) {
            // A parsable default lets getKilohertz below read a number before makeLegal moves it.
            setText("195.000");
        }
        int kilohertz = getKilohertz();
        kilohertz = makeLegal(kilohertz);
        // Float division turns kilohertz back into the displayed unit, e.g. 195000 becomes 195.0
        // before formatting.
        setText(FREQ_FORMAT.format(kilohertz / 1000F));
        setBlack();
        warning.setVisible(false);
        requestFocusInWindow();
    }
}
