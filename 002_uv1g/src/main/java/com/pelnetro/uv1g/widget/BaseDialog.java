package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;
import com.pelnetro.uv1g.LayoutHelpers;
import com.pelnetro.uv1g.comm.Protocol;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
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
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A base class for all Belt dialogs.
 */
public class BaseDialog {

    /**
     * Menu shortcut modifier from the platform toolkit: Ctrl on most systems, Command on macOS.
     */
    private static final int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    private enum Key {
        BUTTON_OK,
        BUTTON_CANCEL,
        BUTTON_CLOSE,
        MNEMONIC_OK,
        MNEMONIC_CANCEL,
        MNEMONIC_CLOSE
    }

    private static final I18N INTL = new I18N(BaseDialog.class);

    /**
     * Labels and mnemonics are looked up once, when the class loads. A later locale change is not
     * picked up.
     */
    private static final String BUTTON_OK = INTL.getString(Key.BUTTON_OK);
    private static final String BUTTON_CANCEL = INTL.getString(Key.BUTTON_CANCEL);
    private static final String BUTTON_CLOSE = INTL.getString(Key.BUTTON_CLOSE);

    private static final char MNEMONIC_OK = INTL.getChar(Key.MNEMONIC_OK);
    private static final char MNEMONIC_CANCEL = INTL.getChar(Key.MNEMONIC_CANCEL);
    private static final char MNEMONIC_CLOSE = INTL.getChar(Key.MNEMONIC_CLOSE);

    // The actual dialog
    protected JDialog dialog = null;

    /**
     * Creates a base JDialog window.
     * @param component Parent component to hold the dialog.
     * @param title Title of the dialog.
     */
    protected BaseDialog(Component component, String title) {
        // Owner is the Frame that holds the component. JOptionPane falls back to its shared root
        // frame when there is none.
        dialog = new JDialog(JOptionPane.getFrameForComponent(component), title, true);
        init();
    }

    /**
     * Creates a base JDialog window.
     * @param owner Parent frame to hold the dialog.
     * @param title Title of the dialog.
     */
    protected BaseDialog(Frame owner, String title) {
        dialog = new JDialog(owner, title, true);
        init();
    }

    /**
     * Creates a base JDialog window.
     * @param owner    Parent frame to hold the dialog.
     * @param title    Title of the dialog.
     * @param isModal true if dialog is modal, false otherwise
     */
    protected BaseDialog(Frame owner, String title, boolean isModal) {
        dialog = new JDialog(owner, title, isModal);
        init();
    }

    /**
     * Creates a base JDialog window.
     * @param owner Parent dialog to hold the dialog.
     * @param title Title of the dialog.
     */
    protected BaseDialog(Dialog owner, String title) {
        dialog = new JDialog(owner, title, true);
        init();
    }

    private void init() {
        // Only logs. The window's close button hides the dialog without calling setModelFromView,
        // the same outcome as Cancel.
        dialog.addWindowListener(new WindowAdapter() {
            /** Listens to window closing event
             */
            @Override
            public void windowClosing(WindowEvent event) {
                Protocol.log("Closed");
            }
        });

        // DOCUMENT_MODAL blocks only windows that share this dialog's top-level ancestor. A
        // non-modal dialog is left alone, since setting a modality type would make it modal.
        if (dialog.isModal()) {
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        }
    }

    /**
     * Shows or hides a window depending on the value of parameter b.
     */
    public void setVisible(boolean b) {
        // Both prefixes are eight characters, so titles line up in the log.
        Protocol.log((b ? "Showing " : "Hiding  ") + dialog.getTitle() + " dialog");
        dialog.setVisible(b);
    }

    /**
     * Sets the location of the window relative to the specified component.
     */
    public void setLocationRelativeTo(Component c) {
        dialog.setLocationRelativeTo(c);
    }

    /**
     * Destroys the window.
     */
    public void dispose() {
        dialog.dispose();
    }

    /**
     * Shows the wait cursor on the given component.
     */
    protected void showWaitCursor(Component glassPane) {
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Shows the default cursor on the given component.
     */
    protected void showDefaultCursor(Component glassPane) {
        glassPane.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Checks whether the dialog data is valid; subclasses override this.
     */
    protected boolean dataIsValid() {
        return true;
    }

    /**
     * Updates model from the associated dialog.
     */
    protected void setModelFromView() { }

    /**
     * Returns the standard cancel button.
     * Clicking the button hides the dialog without updating the model
     */
    protected JButton stdCancelButton() {
        // The action name doubles as the ActionMap key in mapKeyStrokeToAction. Another action
        // with the same name on this root pane replaces this one.
        Action action = new AbstractAction(BUTTON_CANCEL) {
            /** The Action to take when the cancel button is pressed.
             */
            @Override
            public void actionPerformed(ActionEvent event) {
                Protocol.log(BUTTON_CANCEL);
                dialog.setVisible(false);
            }
        };

        JButton btn = new JButton(action);
        btn.setMnemonic(MNEMONIC_CANCEL);
        // Not default-capable, so Enter keeps going to the OK button.
        btn.setDefaultCapable(false);
        // Clicking Cancel does not run the focused field's InputVerifier, so an invalid entry
        // cannot block leaving the dialog.
        btn.setVerifyInputWhenFocusTarget(false);

        mapKeyStrokeToAction(dialog.getRootPane(),
                KeyStroke.getKeyStroke(MNEMONIC_CANCEL, CTRL),
                action);
        // Escape goes to the root pane. If both stdCancelButton and stdCloseButton are called, the
        // later call's binding wins.
        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);

        return btn;
    }

    /**
     * Returns the standard close button.
     * Clicking the button hides the dialog.
     */
    protected JButton stdCloseButton() {
        Action action = new AbstractAction(BUTTON_CLOSE) {
            /** The Action to take when the close button is pressed.
             */
            @Override
            public void actionPerformed(ActionEvent event) {
                Protocol.log(BUTTON_CLOSE);
                dialog.setVisible(false);
            }
        };

        JButton btn = new JButton(action);
        btn.setMnemonic(MNEMONIC_CLOSE);
        btn.setDefaultCapable(false);

        mapKeyStrokeToAction(dialog.getRootPane(),
                KeyStroke.getKeyStroke(MNEMONIC_CLOSE, CTRL),
                action);
        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);

        return btn;
    }

    /**
     * Returns the standard okay button.
     * Clicking the button updates the model from the dialog if the data is valid.
     */
    protected JButton stdOKButton() {
        Action action = new AbstractAction(BUTTON_OK) {
            /** The Action to take when the okay button is pressed.
             */
            @Override
            public void actionPerformed(ActionEvent event) {
                Protocol.log(BUTTON_OK);

                // On invalid data the dialog stays open and the model is untouched. dataIsValid is
                // expected to tell the user what is wrong.
                if (dataIsValid()) {
                    setModelFromView();
                    dialog.setVisible(false);
                }
            }
        };

        JButton btn = new JButton(action);
        btn.setMnemonic(MNEMONIC_OK);

        // Makes Enter trigger OK. Calling stdOKButton again replaces the previous default button.
        dialog.getRootPane().setDefaultButton(btn);
        mapKeyStrokeToAction(dialog.getRootPane(),
                KeyStroke.getKeyStroke(MNEMONIC_OK, CTRL),
                action);

        return btn;
    }

    /**
     * Adds the standard buttons to this dialog.
     */
    protected void stdLayout(Component widgetBox, JButton... btns) {
        // Leading glue pushes the buttons to the right edge. A 5-pixel strut goes between buttons
        // but not before the first one.
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        for (int i = 0; i < btns.length; ++i) {
            if (i > 0) { buttonBox.add(LayoutHelpers.horzStrut(5)); }
            buttonBox.add(btns[i]);
        }
        LayoutHelpers.matchSize(btns);

        Box mainBox = Box.createVerticalBox();
        mainBox.add(widgetBox);
        mainBox.add(LayoutHelpers.vertStrut(17));
        mainBox.add(buttonBox);

        Container cont = dialog.getContentPane();
        // Margins are 13 pixels at the top, 11 at the bottom, 12 on the left and 11 on the right.
        // The main box goes in the centre region.
        cont.add(LayoutHelpers.vertStrut(13), BorderLayout.NORTH);
        cont.add(LayoutHelpers.vertStrut(11), BorderLayout.SOUTH);
        cont.add(LayoutHelpers.horzStrut(12), BorderLayout.WEST);
        cont.add(LayoutHelpers.horzStrut(11), BorderLayout.EAST);
        cont.add(mainBox);

        // Packing after all components are added sizes the dialog to its contents.
        dialog.pack();
    }

    /**
     * Lays out the widget box with the standard margins.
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
     * Binds a key stroke to an action.
     * @param rootPane Root panel which contains the key actionables.
     * @param keyStroke Key stroke to associate.
     * @param action Action to bind to the specified key stroke.
     */
    public static void mapKeyStrokeToAction(JRootPane rootPane, KeyStroke keyStroke, Action action) {
        // The binding fires while focus is anywhere inside the dialog, not only on the root pane
        // itself.
        int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        InputMap inputMap = rootPane.getInputMap(condition);
        ActionMap actionMap = rootPane.getActionMap();
        // The action must have a String name. It is the link between the InputMap and the
        // ActionMap entries.
        String actionName = (String) action.getValue(Action.NAME);
        actionMap.put(actionName, action);
        inputMap.put(keyStroke, actionName);
    }

    /**
     * Initializes the glass pane. This must be called to use glass pane.
     */
    protected void initGlassPane() {
        Component glassPane = dialog.getGlassPane();

        // Consumes mouse events so that, while the glass pane is visible, clicks do not reach the
        // components below. Keyboard input is not blocked.
        glassPane.addMouseListener(new MouseListener() {
            @Override public void mouseClicked(MouseEvent event)  { event.consume(); }
            @Override public void mousePressed(MouseEvent event)  { event.consume(); }
            @Override public void mouseReleased(MouseEvent event) { event.consume(); }
            @Override public void mouseEntered(MouseEvent event)  { event.consume(); }
            @Override public void mouseExited(MouseEvent event)   { event.consume(); }
        });

        // This cursor shows only while the glass pane is visible.
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
}
