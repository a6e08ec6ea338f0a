/*
 * A label styled as a link: blue underlined text and a hand cursor, turning red while pressed. A
 * click opens the given file with the desktop's default application when opening is supported;
 * otherwise it browses the given URI when browsing is supported. The tooltip follows the same
 * priority, and with neither a file nor a URI a click does nothing.
 */
package com.pelnetro.uv1g.widget;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class LinkLabel extends JLabel implements MouseListener
{
	/**
	 * Checked once per instance. Desktop.getDesktop() throws UnsupportedOperationException where
	 * the platform has no Desktop support, so constructing any LinkLabel then fails.
	 */
	private final boolean OPENABLE = Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
	private final boolean BROWSEABLE = Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);

	private File fileToOpen = null;
    private URI uriToBrowse = null;

    public LinkLabel(final String text)
    {
        super(text);

        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();

        // The INPUT_METHOD_UNDERLINE attribute with a low one-pixel value draws the link
        // underline.
        attributes.put(TextAttribute.INPUT_METHOD_UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);

        this.setFont(this.getFont().deriveFont(attributes));
        this.setForeground(Color.BLUE);
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.addMouseListener(this);
    }

    public LinkLabel(final String text, final File fileToOpen, final URI uriToBrowse)
	{
		this(text);

		this.fileToOpen = fileToOpen;
		this.uriToBrowse = uriToBrowse;

	    if (OPENABLE && (fileToOpen != null))
	    {
	    	this.setToolTipText(fileToOpen.toString());
	    }
	    else if (BROWSEABLE && (uriToBrowse != null))
	    {
	    	this.setToolTipText(uriToBrowse.toString());
	    }
	}

    @Override
    public void mouseClicked(final MouseEvent event)
    {
        try
        {
    	    if (OPENABLE && (fileToOpen != null))
	        {
	             Desktop.getDesktop().open(fileToOpen);
	        }
    	    else if (BROWSEABLE && (uriToBrowse != null))
	        {
	             Desktop.getDesktop().browse(uriToBrowse);
	        }
        }
        catch (final IOException e)
        {
            // IO failures from opening or browsing are shown in an error box anchored on this
            // label instead of being thrown.
            Messages.stdErrBox(this, e);
        }
    }

    @Override
    public void mousePressed(final MouseEvent event)
    {
        this.setForeground(Color.RED);
    }

    @Override
    public void mouseReleased(final MouseEvent event)
    {
        this.setForeground(Color.BLUE);
    }

    @Override
    public void mouseEntered(final MouseEvent event)
    {
    }

    @Override
    public void mouseExited(final MouseEvent event)
    {
    }
}
