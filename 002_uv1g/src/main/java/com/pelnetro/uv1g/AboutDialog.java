/*
 * Builds an about dialog that shows a logo, the application name and version, an optional
 * update-availability label and, where the platform supports java.awt.Desktop, a license link. The
 * constructor creates the labels, stacks them vertically through stdLayout, and then makes a mouse
 * click anywhere on the dialog hide it. F1 is bound to this dialog's help topic.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.LinkLabel;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/*
 * A class that creates a simple about dialog.
 *
 */
public class AboutDialog extends BaseDialog {
        
    /**
     * Keys for looking up this dialog's localized strings through I18N.
     */
    private static enum Key
    {
        DIALOG_TITLE,
        PROMPT_NAME,
        LICENSE_LINK, 
        NO_DESKTOP
    }
    
    private static final I18N INTL = new I18N(AboutDialog.class);
    
    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_NAME = INTL.getString(Key.PROMPT_NAME);
    private static final String LICENSE_LINK = INTL.getString(Key.LICENSE_LINK);
    
    /**
     * Both license paths are resolved against the working directory once, when the class loads,
     * and both are passed to the link label.
     */
    private static final File LICENSE_FILE = 
        new File(System.getProperty("user.dir"), "terms_and_conditions.pdf");
    
    private static final URI LICENSE_URI = 
        new File(System.getProperty("user.dir"), "terms_and_conditions.html").toURI();
    
    private JLabel logoLabel;
    private JLabel nameLabel;
    private JLabel checkLabel;
    private JLabel eulaLabel;
    
    /**
     * Create an about dialog (using BaseDialog.stdLayout())
     * 
     * @param owner         Owning window (can be null)
     */
    public AboutDialog(Window owner) {
        
        // The title text is a format string that takes the application title.
        super(owner, String.format(DIALOG_TITLE, UV1GApplication.TITLE));
        
        // Layout reads the labels made by createComponents, so this order must be kept.
        createComponents();
        layoutComponents();
        addWiring();
        
        setLocationRelativeTo(owner);
        OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.ABOUTDIALOG);
    }            
    
    private void createComponents() {
        logoLabel = new JLabel(new ImageIcon(getClass().getResource("rad_logo.png")));
        nameLabel = new JLabel(String.format(PROMPT_NAME, UV1GApplication.TITLE, UV1GApplication.VERSION));
        // May return null; createMainBox skips the row in that case.
        checkLabel = new ManualUpdater(dialog).getAvailableLabel();
        eulaLabel = new LinkLabel(LICENSE_LINK, LICENSE_FILE, LICENSE_URI);
    }
    
    private void layoutComponents() {
        stdLayout(createMainBox());
    }
    
    private void addWiring() {
        dialog.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click anywhere on the dialog closes it, so it needs no button.
                setVisible(false);
            }
        });
    }
    
    /**
     * Create the main box (using LayoutHelpers).
     * 
     * @return  the main box
     */
    private Box createMainBox() {
        
        Box ret = Box.createVerticalBox();
        
        ret.add(LayoutHelpers.centerHorz(logoLabel));
        ret.add(LayoutHelpers.vertStrut(10));        
        ret.add(LayoutHelpers.centerHorz(nameLabel));
        
        // Update label may be null
        if (checkLabel != null) {
            // Each strut goes before its optional row, so the box never ends with a gap.
            ret.add(LayoutHelpers.vertStrut(10));
            ret.add(LayoutHelpers.centerHorz(checkLabel));
        }
        
        // When Desktop is unsupported, eulaLabel is still built but never added.
        if (Desktop.isDesktopSupported()) {
            ret.add(LayoutHelpers.vertStrut(10));            
            ret.add(LayoutHelpers.centerHorz(eulaLabel));
        }
        
        return ret;
    }
}
