/*
 * Validates, rounds and repairs a VHF frequency typed in MHz by overriding the base field's hooks;
 * each method reparses the text with FREQ_FORMAT and uses the range 174.025–215.975 with a 5 kHz
 * step.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;
import com.pelnetro.uv1g.comm.Protocol;

import java.text.ParseException;

public class VHFrequencyText extends FrequencyText
{
    private enum Key {RANGE_MESSAGE}
    private static final I18N INTL = new I18N(VHFrequencyText.class);

    protected static final String RANGE_MESSAGE = INTL.getString(Key.RANGE_MESSAGE);

    public VHFrequencyText()
    {
        super(195000);
    }

    @Override
    public boolean isLegal()
    {
        try
        {
            double freq = FREQ_FORMAT.parse(getText()).doubleValue();
            return 174.025f <= freq && freq <= 215.975f;
        }
        catch (ParseException e)
        {
            return false;
        }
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
        // 200 steps per MHz of 0.005 MHz each: 195.0123 gives 39002.46, rounded to 39002, so
        // 195.010. A parse failure leaves freq 0.
        double fRnd = Math.round(freq * 200) * 5 / 1000.0;
	String round = FREQ_FORMAT.format(fRnd);
	if (! typed.equals(round))
	    setText(round);
    }

    @Override
    public void showWarning()
    {
        String message = String.format(RANGE_MESSAGE, getText(),
                174.025, 215.975, 0.005);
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
	    // A parsable value inside the range keeps its text; only the red state and warning are
	    // cleared.
	    if(freq < 174.025)
		setText("174.025");
	    else if(freq > 215.975)
		setText("215.975");
        }
        catch (ParseException e)
        {
            setText("195.000");
        }
        setBlack();
        warning.setVisible(false);
        requestFocusInWindow();
    }
}
