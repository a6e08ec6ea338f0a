/*
 * A text field for short labels that keeps a baseline string for isChanged and selects all its
 * text when it gains focus other than by a mouse press. setStringValue and setUnchanged move the
 * baseline, while pasteStringValue and paste change only the text. The constructor's maxLength
 * becomes the column count, which paste also uses as its length limit.
 */
package com.pelnetro.uv1g.widget;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

public class LabelText extends JTextField implements Changeable, Pasteable
{
    private String oldValue = "";

    public LabelText(final int maxLength)
    {
        super(maxLength);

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
                    LabelText.this.selectAll();
                }
            }
        });
    }

    /**
     * Set by a mouse press and cleared by a permanent focus loss; while it is set, gaining focus
     * does not select all the text.
     */
    private boolean mouseDidIt = false;

    /**
     * Copies the panel's opacity and background and removes the focus, border and text cursor, so
     * the field looks like a plain label and cannot gain focus.
     */
    public void makeLikeLabel(final Component panel)
    {
        this.setOpaque(panel.isOpaque());
        this.setBackground(panel.getBackground());
        this.setFocusable(false);
        this.setBorder(null);
        this.setCursor(Cursor.getDefaultCursor());
    }

    public void setStringValue(final String value)
    {
        this.setText(value);

        this.oldValue = value;
    }

    public void pasteStringValue(final String value)
    {
        this.setText(value);
    }

    public String getStringValue()
    {
        return this.getText();
    }

    @Override
    public Dimension getMaximumSize()
    {
        final Dimension max = super.getMaximumSize();
        final Dimension prf = this.getPreferredSize();

        return new Dimension(max.width, prf.height);
    }

    @Override
    public void setUnchanged()
    {
        this.oldValue = this.getStringValue();
    }

    @Override
    public boolean isChanged()
    {
        // Compared with equals, so text that differs only in spacing or case counts as changed.
        return !(this.getStringValue().equals(this.oldValue));
    }

    // Support for paste-down groups
    private boolean useGroup = false;

    @Override
    public void setGroupPasting(final boolean useGroup)
    {
        this.useGroup = useGroup;
    }

    @Override
    public void paste(String text)
    {
        text = text.trim();

        // For example, with 3 columns, "AB CD" is cut to "AB ", and the second trim leaves "AB".
        if (text.length() > this.getColumns())
        {
            text = text.substring(0, this.getColumns());
        }

        this.setText(text.trim());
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
