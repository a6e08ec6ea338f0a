/*
 * Shows the application logo, a name and version line, and an optional update label, stacked
 * vertically and centred. The constructor must create the labels before laying them out and wiring
 * them, because the layout and the listeners read those fields. A click anywhere on the dialog
 * hides it, while a click on the name label opens a separate system properties dialog over it.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.SysPropsDialog;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 *  this dialog is opened to show the application title and icon, and various
 *  system details when the user clicks on it
 */

public class AboutDialog extends BaseDialog {

    private enum Key {
	DIALOG_TITLE, PROMPT_NAME
    };
    private static final I18N INTL = new I18N(AboutDialog.class);

    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_NAME = INTL.getString(Key.PROMPT_NAME);

    private JLabel logoLabel;
    private JLabel nameLabel;
    private JLabel checkLabel;

    public AboutDialog(Frame owner) {
	super(owner, String.format(DIALOG_TITLE, UV1GApplication.TITLE));
	createComponents();
	layoutComponents();
	addWiring();
	setLocationRelativeTo(owner); // centers this dialog over the owner
	nameLabel.requestFocusInWindow();
    }

    private void createComponents() {
	logoLabel = new JLabel(new ImageIcon(getClass().getResource("rad_logo.png")));
	nameLabel = new JLabel(String.format(PROMPT_NAME, UV1GApplication.TITLE, UV1GApplication.VERSION));
	// The update label may be null, and createMainBox then leaves out both it and the strut above
	// it.
	checkLabel = new ManualUpdater(dialog).getAvailableLabel();

    }

    private void layoutComponents() {
	stdLayout(createMainBox());
    }

    private void addWiring() {
	dialog.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent ev) {
		setVisible(false);
	    }
	});

	nameLabel.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent ev) {
		// The local name shadows the inherited dialog field, so the outer window is reached
		// through AboutDialog.this and used as the owner of the new dialog.
		SysPropsDialog dialog = new SysPropsDialog(AboutDialog.this.dialog);
		dialog.setVisible(true);
	    }
	});
    }

    private Box createMainBox() {
	Box box = Box.createVerticalBox();
	box.add(LayoutHelpers.centerHorz(logoLabel));
	box.add(LayoutHelpers.vertStrut(10));
	box.add(LayoutHelpers.centerHorz(nameLabel));
	if (checkLabel != null) {
	    box.add(LayoutHelpers.vertStrut(10));
	    box.add(LayoutHelpers.centerHorz(checkLabel));
	}
	return box;
    }

}
