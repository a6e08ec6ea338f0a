/*
 * An abstract text field for a frequency held as an integer number of kilohertz and shown divided
 * by 1000 with three integer and three fraction digits, so 175500 shows as 175.500. Subclasses
 * supply isLegal, roundIt, showWarning and fixIt, which the input verifier calls when focus tries
 * to leave. oldKilohertz is the baseline: setKilohertz and setUnchanged move it, while paste and
 * pasteKilohertz change only the text, so isChanged reports them. resetKilohertz and parse
 * failures restore the text from the baseline.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.comm.Protocol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

public abstract class FrequencyText extends JTextField implements Changeable, Pasteable
{
    protected static final NumberFormat FREQ_FORMAT =
        NumberFormat.getNumberInstance();

    /**
     * Read during instance setup, after the JTextField constructor has run, so it holds the
     * look-and-feel background that setBlack restores.
     */
    private final Color DEF_BACKGROUND = this.getBackground();

    protected JComponent warning = new JLabel();

    public void setWarning(final JComponent warning)
    {
        this.warning = warning;
    }

    public void setBlack()
    {
        this.setBackground(DEF_BACKGROUND);
    }

    public void setRed()
    {
        this.setBackground(Colors.BACK_REDISH);
    }

    public boolean isRed()
    {
        // Compares by reference, so only the exact Colors.BACK_REDISH object set by setRed counts.
        return this.getBackground() == Colors.BACK_REDISH;
    }

    public void setOrange()
    {
        this.setBackground(Colors.BACK_ORANGE);
    }

    public boolean isOrange()
    {
        return this.getBackground() == Colors.BACK_ORANGE;
    }

    public void setYellow()
    {
        this.setBackground(Colors.BACK_YELLOW);
    }

    public boolean isYellow()
    {
        return this.getBackground() == Colors.BACK_YELLOW;
    }

    /**
     * Set by a mouse press and cleared on a permanent focus loss. While it is set, gaining focus
     * does not select all the text, so a click keeps its caret position.
     */
    private boolean mouseDidIt = false;

    public FrequencyText(final int oldKilohertz)
    {
        super();

        this.oldKilohertz = oldKilohertz;

        ((AbstractDocument)this.getDocument()).setDocumentFilter(new FreqCharFilter());

        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent event)
            {
                mouseDidIt = true;
            }
        });

        this.addFocusListener(new FocusListener()
        {
            @Override
            public void focusLost(final FocusEvent event)
            {
                if (!event.isTemporary())
                {
                    mouseDidIt = false;
                }
            }

            @Override
            public void focusGained(final FocusEvent event)
            {
                if (!event.isTemporary() && !mouseDidIt)
                {
                    FrequencyText.this.selectAll();
                }
            }
        });

        this.setInputVerifier(new InputVerifier()
        {
            @Override
            public boolean shouldYieldFocus(final JComponent input)
            {
                // Legal text is rounded and focus may leave. Empty text is replaced by the
                // baseline and focus may leave. Any other illegal text shows a warning, runs fixIt
                // and keeps focus.
                final boolean ok = verify(input);

                if (ok)
                {
                    roundIt();
                }
                else
                {
                    if (FrequencyText.this.getText().isEmpty())
                    {
                        resetKilohertz();

                        return true;
                    }

                    showWarning();
                    fixIt();
                }

                return ok;
            }

            @Override
            public boolean verify(final JComponent input)
            {
                return isLegal();
            }
        });
    }

    /**
     * Legality checks, return true if OK
     */
    public abstract boolean isLegal();

    /**
     * Round to the nearest legal value (will not be called if illegal)
     */
    public abstract void roundIt();

    /**
     * Show a message about why it's bad
     */
    public abstract void showWarning();

    /**
     * Take some corrective action (maybe none)
     */
    public abstract void fixIt();

    private int oldKilohertz;

    static
    {
        // NumberFormat uses the default locale, so the decimal separator may be a comma.
        // Formatting cuts integer digits beyond three from the left, so 1175500 shows as 175.500.
        FREQ_FORMAT.setMinimumFractionDigits(3);
        FREQ_FORMAT.setMaximumFractionDigits(3);
        FREQ_FORMAT.setMinimumIntegerDigits(3);
        FREQ_FORMAT.setMaximumIntegerDigits(3);
    }

    public void setKilohertz(final int kilohertz)
    {
        this.setText(FREQ_FORMAT.format(kilohertz / 1000.0f));

        this.oldKilohertz = kilohertz;
    }

    private void resetKilohertz()
    {
        this.setText(FREQ_FORMAT.format(this.oldKilohertz / 1000.0f));
    }

    public void pasteKilohertz(final int kilohertz)
    {
        this.setText(FREQ_FORMAT.format(kilohertz / 1000.0f));
    }

    public int getKilohertz()
    {
        try
        {
            final Number value = FREQ_FORMAT.parse(this.getText());

            // For example, "175.5" parses to 175.5, and times 1000 rounds to 175500; the rounding
            // absorbs float error.
            return Math.round(value.floatValue() * 1000);
        }
        catch (final ParseException e)
        {
            Protocol.logError(e);

            this.resetKilohertz();

            // Empty or unparsable text ends here: the text goes back to the baseline, and the
            // baseline value is returned.
            return this.oldKilohertz;
        }
    }

    @Override
    public Dimension getMaximumSize()
    {
        final Dimension max = super.getMaximumSize();
        final Dimension prf = this.getPreferredSize();

        // The width may stretch but the height is capped at the preferred height, so layouts do
        // not make the field taller.
        return new Dimension(max.width, prf.height);
    }

    @Override
    public void setUnchanged()
    {
        this.oldKilohertz = this.getKilohertz();
    }

    @Override
    public boolean isChanged()
    {
        return this.getKilohertz() != this.oldKilohertz;
    }

    // Support for paste-down groups
    private boolean useGroup = false;

    @Override
    public void setGroupPasting(final boolean useGroup)
    {
        this.useGroup = useGroup;
    }

    @Override
    public void paste(final String text)
    {
        try
        {
            this.setText(text);

            // Parsing and reformatting normalize the pasted text, so "175.5" becomes "175.500",
            // without moving the baseline.
            this.pasteKilohertz(this.getKilohertz());
        }
        catch (final NumberFormatException e)
        {
            Protocol.logError(e);

            this.resetKilohertz();
        }
    }

    @Override
    public void paste()
    {
        // With group pasting on, this method does nothing.
        if (!useGroup)
        {
            paste(PasteDownGroup.cleanUpClipboard(this));
        }
    }
}
