/*
 * Validates, rounds and corrects a UHF frequency typed into a text field, against one band plan
 * shared by every instance. setFrequencyRules chooses the inclusion range, exclusion bands and
 * warning text held in static fields, and the static isLegal and makeLegal test or move a
 * kilohertz value against them. The instance methods parse the field text with FREQ_FORMAT, round
 * it to a channel step, and for an illegal value either mark it red with a warning box or rewrite
 * it to an allowed value.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.model.ExclusionBand;
import com.pelnetro.uv1g.model.InclusionRange;

import java.text.ParseException;

/**
 * PasteText for UHF frequency.
 */

public class UHFrequencyText extends FrequencyText
{
    public static String NA_UHF_RANGE_MSG =
            "%s is out of range.";

    public static String EU_UHF_RANGE_MSG =
            "%s is out of range.";

    private static InclusionRange inclusionRange = InclusionRange.NA_UHF_RANGE;
    private static ExclusionBand[] exclusionBands = ExclusionBand.NA_UHF_EXCLUSIONS;
    /**
     * Format string whose %s receives the field text, e.g. "700.000 is out of range."
     */
    private static String rangeMessage = NA_UHF_RANGE_MSG;
    /**
     * When true, ASTRONOMY_BAND stops counting as an exclusion in isLegal and makeLegal.
     */
    private static boolean astroBand = false;

    // Static methods for controlling GLOBAL behavior of all frequency
    // verification text fields.
    public static void setFrequencyRules(int rules, boolean channel37)
    {
        // Any rules value other than 0 or 1 keeps the previous range, bands and message, though
        // astroBand is still updated below.
        switch (rules) {
            case 0:
                inclusionRange = InclusionRange.NA_UHF_RANGE;
                exclusionBands = ExclusionBand.NA_UHF_EXCLUSIONS;
                rangeMessage = NA_UHF_RANGE_MSG;
                break;
            case 1:
                inclusionRange = InclusionRange.EU_UHF_RANGE;
                exclusionBands = ExclusionBand.EU_UHF_EXCLUSIONS;
                rangeMessage = EU_UHF_RANGE_MSG;
                break;
        }
        astroBand = channel37;
    }

    public static boolean isLegal(int kilohertz)
    {
        if (!inclusionRange.contains(kilohertz)) {
            return false;
        }
        for (ExclusionBand exclusionBand : exclusionBands) {
            // A band rejects the value only if it contains it, except that ASTRONOMY_BAND is
            // skipped while astroBand is set.
            if ((!exclusionBand.equals(ExclusionBand.ASTRONOMY_BAND) ||
                    !astroBand) && exclusionBand.contains(kilohertz)) {
                return false;
            }
        }
        return true;
    }

    public static int makeLegal(int kilohertz)
    {
        if (!inclusionRange.contains(kilohertz)) {
            // Return edge of allowed range
            kilohertz = inclusionRange.allowed(kilohertz);
        }
        // Bands are applied in array order, each testing the value left by the range clamp and by
        // earlier bands.
        for (ExclusionBand exclusionBand : exclusionBands) {
            if ((!exclusionBand.equals(ExclusionBand.ASTRONOMY_BAND) ||
                    !astroBand) && exclusionBand.contains(kilohertz)) {
                // Return edge of allowed range
                kilohertz = exclusionBand.allowed(kilohertz);
            }
        }
        return kilohertz;
    }

    public UHFrequencyText()
    {
        super(584000);
    }

    @Override
    public boolean isLegal()
    {
        double freq = 0;
        try {
            // The parse only decides whether the text is numeric; the value actually tested comes
            // from getKilohertz.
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
        double fRnd = Math.round(freq * 40.0) * 25L / 1000.0;
        // fRnd is the nearest 0.025 multiple; below 655.35 the nearest 0.010 multiple wins when
        // closer, e.g. 519.013 gives 519.025 and 519.010, and 519.010 is kept.
        if (freq < 655.35) {
            double fRnd10 = Math.round(freq * 100.0) * 10L / 1000.0;
            if (Math.abs(freq - fRnd10) < Math.abs(freq - fRnd)) {
                fRnd = fRnd10;
            }
        }
        // An unparsable entry leaves freq at 0, so it is rewritten as the formatted 0; text is
        // only set when it differs from what was typed.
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
        // The field is marked red either way; the dialog and the refocus only happen while the
        // field is on screen.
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
            // A parsable default lets getKilohertz below work on valid text before makeLegal moves
            // it.
            setText("519.000");
        }
        int kilohertz = getKilohertz();
        kilohertz = makeLegal(kilohertz);
        // Float division turns kilohertz back into the displayed unit, e.g. 584000 becomes 584.0
        // before formatting.
        setText(FREQ_FORMAT.format(kilohertz / 1000F));
        setBlack();
        warning.setVisible(false);
        requestFocusInWindow();
    }
}
