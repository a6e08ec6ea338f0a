/*
 * Validates, rounds and repairs a UHF frequency typed in MHz by overriding the base field's hooks,
 * reparsing the text with FREQ_FORMAT each time. isLegal, fixIt and the warning text share one
 * range, 470.025–697.975, and a gap between 607.975 and 614.025 that is refused unless the
 * preference allows it.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;
import com.pelnetro.uv1g.PreferenceManager;
import com.pelnetro.uv1g.comm.Protocol;

import java.text.ParseException;

public class UHFrequencyText extends FrequencyText
{
    private enum Key {RANGE_MESSAGE}
    private static final I18N INTL = new I18N(UHFrequencyText.class);

    protected static final String RANGE_MESSAGE = INTL.getString(Key.RANGE_MESSAGE);

    public UHFrequencyText()
    {
        super(584000);
    }

    @Override
    public boolean isLegal()
    {
	double freq = 0;
	try
	{
	    freq = FREQ_FORMAT.parse(getText()).doubleValue();
	}
	catch(ParseException e)
	{
	    return false;
	}
	// The gap's bounds are exclusive, so 607.975 and 614.025 themselves stay legal.
	if(!PreferenceManager.getAstronomyBandAllowed())
	    if(607.975 < freq && freq < 614.025)
		// Disallow the radio astronomy band
		return false;
	return 470.025 <= freq && freq <= 697.975;
    }

    @Override
    public void roundIt()
    {
        String typed = getText();
        double freq = 0;
        try
        {
            freq = FREQ_FORMAT.parse(typed).doubleValue();
        }
        catch(ParseException e)
        {
            Protocol.logError(e);
        }
        // Snaps to the 25 kHz grid (40 steps per MHz); if parsing failed, freq stays 0 and the
        // field shows 0 formatted.
        double fRnd = Math.round(freq * 40) * 25 / 1000.0;
	if(freq < 655.0) // 10 kHz steps are also allowed below 655 MHz
	{
	    double fRnd10 = Math.round(freq * 100) * 10 / 1000.0;
	    // Example: 600.013 gives 600.025 and 600.010; the 10 kHz value is nearer (0.003 against
	    // 0.012), so it wins.
	    if(Math.abs(freq - fRnd10) < Math.abs(freq - fRnd))
		fRnd = fRnd10;
	}
	String round = FREQ_FORMAT.format(fRnd);
	if (! typed.equals(round))
	    setText(round);
    }

    @Override
    public void showWarning()
    {
        String message = String.format(RANGE_MESSAGE, getText(),
                470.025, 607.975, 614.025, 697.975, 0.010, 0.025, 655.000, 0.025);
        setRed();
        warning.setVisible(true);
        Messages.stdWarningBox(this, message);
    }

    @Override
    public void fixIt()
    {
        try
        {
            double freq = FREQ_FORMAT.parse(getText()).doubleValue();
	    if(freq < 470.025)
		setText("470.025");
	    else if(freq > 697.975)
		setText("697.975");
	    else if(freq < 611.000)
		setText("607.975");
	    else
		setText("614.025");
        }
        catch (ParseException e)
        {
            setText("519.000");
        }
        setBlack();
        warning.setVisible(false);
        requestFocusInWindow();
    }
}
