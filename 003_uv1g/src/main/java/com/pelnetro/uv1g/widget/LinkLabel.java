/*
 * Shows a label styled as a link: blue text, a low one-pixel underline attribute, and the target
 * as its tooltip. Clicking it opens that target in the desktop browser. The label listens to its
 * own mouse events, so a press turns the text red, a release turns it blue again, and a click does
 * the opening.
 */
package com.pelnetro.uv1g.widget;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

public class LinkLabel extends JLabel implements MouseListener {
    
    private String uri;
    
    public LinkLabel(String label, String uri) {
        super(label);
        this.uri = uri;
        Map<TextAttribute,Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.INPUT_METHOD_UNDERLINE, 
                TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        // deriveFont keeps the current font and only adds the attribute map, so size and style
        // stay the same.
        setFont(getFont().deriveFont(attributes));
        setForeground(Color.BLUE);
        setToolTipText(uri);
        addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A null uri makes clicks do nothing. A platform without Desktop support gets an info box,
        // and one lacking the BROWSE action gets no response.
        if (uri != null) {
            if(!Desktop.isDesktopSupported()) {
                Messages.stdInfoBox(this, "The standard method to open \n" + uri + 
                        "\n is not supported on this platform.");
                return;
            }
            Desktop desktop = Desktop.getDesktop();
            if(desktop.isSupported(Desktop.Action.BROWSE)) {
                try {
                    // A malformed string arrives as URISyntaxException and a failed launch as
                    // IOException; Messages.stdErrBox logs either one and shows it.
                    desktop.browse(new URI(uri));
                } catch (URISyntaxException ex) {
                    Messages.stdErrBox(this, ex);
                } catch (IOException ex) {
                    Messages.stdErrBox(this, ex);
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        setForeground(Color.RED);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        setForeground(Color.BLUE);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // not used
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // not used
    }
    
}
