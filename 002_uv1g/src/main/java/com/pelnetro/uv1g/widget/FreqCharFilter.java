package com.pelnetro.uv1g.widget;

import java.text.DecimalFormat;

/**
 * Lets in only digits and the decimal separator of FrequencyText's number format.
 */
public class FreqCharFilter extends LabelFilter
{
    private static final char SEPARATOR =
        ((DecimalFormat)FrequencyText.FREQ_FORMAT).getDecimalFormatSymbols().getDecimalSeparator();

    public FreqCharFilter()
    {
        super(Integer.MAX_VALUE);
    }

    @Override
    public boolean charOK(final char character)
    {
        return Character.isDigit(character) || character == SEPARATOR;
    }
}
