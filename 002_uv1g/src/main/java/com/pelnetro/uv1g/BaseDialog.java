/*
 * Wraps a JDialog and supplies standard OK, Cancel and Close buttons whose actions record the
 * outcome in the cancel flag and then hide the dialog. A subclass builds its widgets, creates the
 * buttons it wants with the std…Button methods, and passes them to stdLayout, which arranges and
 * packs the dialog. OK first calls dataIsValid and, only if that returns true, calls
 * setModelFromView before hiding, so subclasses override those two hooks. Because cancel starts
 * true and closing the window leaves it alone, a caller that shows a modal dialog and then reads
 * canceled() sees true unless OK or Close ran.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class BaseDialog {

    private enum Key {
        BUTTON_OK, BUTTON_CANCEL, BUTTON_CLOSE,
        MNEMONIC_OK, MNEMONIC_CANCEL, MNEMONIC_CLOSE;
    }

    private static final I18N INTL = 
        new I18N(BaseDialog.class);

    private static final String BUTTON_OK = 
        INTL.getString(Key.BUTTON_OK);
    private static final String BUTTON_CANCEL = 
        INTL.getString(Key.BUTTON_CANCEL);
    private static final String BUTTON_CLOSE = 
        INTL.getString(Key.BUTTON_CLOSE);

    private static final char MNEMONIC_OK = 
        INTL.getChar(Key.MNEMONIC_OK);
    private static final char MNEMONIC_CANCEL = 
        INTL.getChar(Key.MNEMONIC_CANCEL);
    private static final char MNEMONIC_CLOSE = 
        INTL.getChar(Key.MNEMONIC_CLOSE);

    /**
     * Menu shortcut mask from the toolkit: Ctrl on most platforms, Command on macOS.
     */
    private static final int CTRL = 
        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    protected JDialog dialog;
    protected boolean cancel;

    protected BaseDialog(Window owner, String title) {
        dialog = null;
        cancel = true;

        dialog = new JDialog(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);

        init();
    }

    protected BaseDialog(Window owner, String title, boolean modal) {
        dialog = null;
        cancel = true;

        // A document-modal dialog blocks input to other windows under the same document root,
        // while a modeless one leaves the owner usable.
        dialog = new JDialog(owner, title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);

        init();
    }

    private void init() {
        // Only logs: closing from the title bar runs no button action, so neither hook runs and
        // the flag keeps its last value.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                Protocol.log("Closed");
            }
        });
    }

    public boolean canceled() {
        return cancel;
    }

    /**
     * For a modal dialog, setVisible(true) blocks until an action hides it, so code after the call
     * can read canceled().
     */
    public void setVisible(boolean visible) {
        Protocol.log((visible ? "Showing " : "Hiding  ") + dialog.getTitle() + " dialog");
        dialog.setVisible(visible);
    }

    public void setLocationRelativeTo(Component component) {
        dialog.setLocationRelativeTo(component);
    }

    public void dispose() {
        dialog.dispose();
    }

    protected void showWaitCursor(Component owner) {
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected void showDefaultCursor(Component owner) {
        owner.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Hook that OK calls first; returning false keeps the dialog open with no model update and
     * cancel unchanged.
     */
    protected boolean dataIsValid() {
        return true;
    }

    /**
     * Hook that OK calls only after dataIsValid passes, to copy widget values into the model; the
     * default does nothing.
     */
    protected void setModelFromView() {

    }

    protected JButton stdCancelButton() {
        Action action = new AbstractAction(BUTTON_CANCEL) {
            @Override
            public void actionPerformed(ActionEvent event) {
                Protocol.log(BUTTON_CANCEL);

                cancel = true;
                dialog.setVisible(false);
            }
        };

        JButton button = new JButton(action);
        button.setMnemonic(MNEMONIC_CANCEL);
        // Keeps this button from becoming the root pane's default button, which Enter would
        // trigger.
        button.setDefaultCapable(false);
        // Clicking Cancel skips the focused field's InputVerifier, so the user can leave even
        // while a field holds input that would fail verification.
        button.setVerifyInputWhenFocusTarget(false);

        // The mnemonic char widens to an int key code here, which equals the VK_ constant for
        // uppercase letters and digits; the binding fires with the shortcut mask held.
        mapKeyStrokeToAction(
            dialog.getRootPane(), 
            KeyStroke.getKeyStroke(MNEMONIC_CANCEL, CTRL),
            action);

        // Close binds Escape on the same root pane input map, so if both buttons are created the
        // one made later owns Escape.
        mapKeyStrokeToAction(
            dialog.getRootPane(), 
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            action);

        return button;
    }

    protected JButton stdCloseButton() {
        Action action = new AbstractAction(BUTTON_CLOSE) {
            @Override
            public void actionPerformed(ActionEvent event) {
                Protocol.log(BUTTON_CLOSE);

                // Close reports not canceled, like OK, but skips dataIsValid and setModelFromView.
                cancel = false;
                dialog.setVisible(false);
            }
        };

        JButton button = new JButton(action);
        button.setMnemonic(MNEMONIC_CLOSE);
        button.setDefaultCapable(false);

        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(MNEMONIC_CLOSE, CTRL), action);
        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);

        return button;
    }

    protected JButton stdOKButton() {
        Action action = new AbstractAction(BUTTON_OK) {
            @Override
            public void actionPerformed(ActionEvent event) {
                Protocol.log(BUTTON_OK);

                if (dataIsValid()) {
                    setModelFromView();
                    cancel = false;
                    dialog.setVisible(false);
                }
            }
        };

        JButton button = new JButton(action);
        button.setMnemonic(MNEMONIC_OK);

        // Enter anywhere in the dialog triggers OK through the root pane's default button; Cancel
        // and Close opt out of that role.
        dialog.getRootPane().setDefaultButton(button);

        mapKeyStrokeToAction(
            dialog.getRootPane(), 
            KeyStroke.getKeyStroke(MNEMONIC_OK, CTRL),
            action);

        return button;
    }

    /**
     * Leading glue right-aligns the buttons with 5-pixel gaps, and the button row sits 17 pixels
     * below widgetBox; with no buttons the row holds only glue.
     */
    protected void stdLayout(Component widgetBox, JButton... buttons) {

        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());

        for (int i = 0; i < buttons.length; ++i) {
            if (i > 0) {
                buttonBox.add(LayoutHelpers.horzStrut(5));
            }
            buttonBox.add(buttons[i]);
        }

        LayoutHelpers.matchSize(buttons);

        Box mainBox = Box.createVerticalBox();
        mainBox.add(widgetBox);
        mainBox.add(LayoutHelpers.vertStrut(17));
        mainBox.add(buttonBox);

        Container cont = dialog.getContentPane();
        // Struts in the content pane's BorderLayout give margins of 13, 11, 12 and 11 pixels on
        // top, bottom, left and right.
        cont.add(LayoutHelpers.vertStrut(13), BorderLayout.NORTH);
        cont.add(LayoutHelpers.vertStrut(11), BorderLayout.SOUTH);
        cont.add(LayoutHelpers.horzStrut(12), BorderLayout.WEST);
        cont.add(LayoutHelpers.horzStrut(11), BorderLayout.EAST);
        // Added with no constraint, so BorderLayout places it in the centre between the four
        // struts.
        cont.add(mainBox);

        // pack sizes the dialog to the preferred sizes just added, so call stdLayout after every
        // widget exists.
        dialog.pack();
    }

    /**
     * Same margins as the other overload but no button row, for dialogs that place their own
     * controls.
     */
    protected void stdLayout(Component widgetBox) {

        Container cont = dialog.getContentPane();

        cont.add(LayoutHelpers.vertStrut(13), BorderLayout.NORTH);
        cont.add(LayoutHelpers.vertStrut(11), BorderLayout.SOUTH);
        cont.add(LayoutHelpers.horzStrut(12), BorderLayout.WEST);
        cont.add(LayoutHelpers.horzStrut(11), BorderLayout.EAST);
        cont.add(widgetBox);

        dialog.pack();
    }

    /**
     * Binds on the root pane so the keystroke works while focus is anywhere inside the dialog. The
     * action's NAME doubles as the ActionMap key, so two actions with the same name share one
     * entry and the later one wins.
     */
    public static void mapKeyStrokeToAction(
        JRootPane rootPane, 
        KeyStroke keyStroke, 
        Action action)
    {
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        InputMap inputMap = rootPane.getInputMap(condition);
        ActionMap actionMap = rootPane.getActionMap();

        String actionName = (String)action.getValue(Action.NAME);
        actionMap.put(actionName, action);
        inputMap.put(keyStroke, actionName);
    }

    /**
     * The added mouse listener makes the glass pane absorb clicks and presses instead of letting
     * them reach the widgets beneath, and it carries a wait cursor; both take effect only while
     * the glass pane is visible, which this method does not set.
     */
    protected void initGlassPane() {

        Component glassPane = dialog.getGlassPane();

        glassPane.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent event) {
                event.consume();
            }

            @Override
            public void mousePressed(MouseEvent event) {
                event.consume();
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                event.consume();
            }

            @Override
            public void mouseEntered(MouseEvent event) {
                event.consume();
            }

            @Override
            public void mouseExited (MouseEvent event) {
                event.consume();
            }
        });

        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
}
