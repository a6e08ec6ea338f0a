/*
 * Wraps a JDialog and supplies subclasses with standard OK, Cancel and Close buttons, a padded
 * layout, keyboard shortcuts and a mouse-blocking glass pane. Button labels and mnemonics are
 * loaded once from localized strings when the class loads. OK runs the overridable hooks
 * dataIsValid and then setModelFromView before hiding the dialog, while Cancel and Close only hide
 * it. None of them disposes the dialog: for a modal dialog, setVisible(true) returns once a button
 * hides it, and the caller reads results and then calls dispose.
 */
package com.pelnetro.uv1g.widget;

import com.pelnetro.uv1g.I18N;
import com.pelnetro.uv1g.LayoutHelpers;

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

public class BaseDialog {
    /**
     * The platform's menu shortcut modifier, combined with each button's mnemonic to form its
     * accelerator.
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
     * Looked up once per class load and shared by every dialog.
     */
    private static final String BUTTON_OK = INTL.getString(Key.BUTTON_OK);
    private static final String BUTTON_CANCEL = INTL.getString(Key.BUTTON_CANCEL);
    private static final String BUTTON_CLOSE = INTL.getString(Key.BUTTON_CLOSE);
    private static final char MNEMONIC_OK = INTL.getChar(Key.MNEMONIC_OK);
    private static final char MNEMONIC_CANCEL = INTL.getChar(Key.MNEMONIC_CANCEL);
    private static final char MNEMONIC_CLOSE = INTL.getChar(Key.MNEMONIC_CLOSE);

    /**
     * Every constructor creates this, so subclasses can use it in their own constructors once
     * super returns.
     */
    protected JDialog dialog = null;

    protected BaseDialog(Component component, String title) {
        // Uses the Frame that contains the component, or JOptionPane's shared root frame when
        // there is none, and makes the dialog modal.
        dialog = new JDialog(JOptionPane.getFrameForComponent(component), title, true);
    }

    protected BaseDialog(Frame owner, String title) {
        dialog = new JDialog(owner, title, true);
    }

    protected BaseDialog(Frame owner, String title, boolean modal) {
        dialog = new JDialog(owner, title, modal);
    }

    protected BaseDialog(Dialog owner, String title) {
        dialog = new JDialog(owner, title, true);
    }

    public void setVisible(boolean visible) {
        dialog.setVisible(visible);
    }

    public void setLocationRelativeTo(Component component) {
        dialog.setLocationRelativeTo(component);
    }

    public void dispose() {
        dialog.dispose();
    }

    /**
     * Pairs with showDefaultCursor, which restores the normal cursor when the work ends.
     */
    protected void showWaitCursor(Component owner) {
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected void showDefaultCursor(Component owner) {
        owner.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Hook that the OK action calls before committing anything. Returning false keeps the dialog
     * open and skips setModelFromView. The base version accepts all input.
     */
    protected boolean dataIsValid() {
        return true;
    }

    /**
     * Hook that copies widget values into the model. It runs only after dataIsValid has passed.
     */
    protected void setModelFromView() {
    }

    protected JButton stdCancelButton() {
        Action action = new AbstractAction(BUTTON_CANCEL) {
            @Override
            public void actionPerformed(ActionEvent event) {
                dialog.setVisible(false);
            }
        };
        JButton button = new JButton(action);

        button.setMnemonic(MNEMONIC_CANCEL);
        // Not default-capable, so Enter never triggers Cancel. Enter goes to the OK button
        // instead.
        button.setDefaultCapable(false);
        // Lets Cancel act even when the focused field's input verifier would refuse to give up
        // focus, so invalid input can't block leaving the dialog.
        button.setVerifyInputWhenFocusTarget(false);

        // Both the Ctrl-mnemonic and Escape are bound on the root pane, so they work wherever
        // focus is inside the dialog.
        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(MNEMONIC_CANCEL, CTRL), action);
        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);

        return button;
    }

    protected JButton stdCloseButton() {
        Action action = new AbstractAction(BUTTON_CLOSE) {
            @Override
            public void actionPerformed(ActionEvent event) {
                dialog.setVisible(false);
            }
        };
        JButton button = new JButton(action);

        button.setMnemonic(MNEMONIC_CLOSE);
        button.setDefaultCapable(false);

        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(MNEMONIC_CLOSE, CTRL), action);
        // Close and Cancel both bind Escape. If a dialog builds both, the later call rebinds
        // Escape to its own action, because the input map keeps one entry per keystroke.
        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), action);

        return button;
    }

    protected JButton stdOKButton() {
        Action action = new AbstractAction(BUTTON_OK) {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (dataIsValid()) {
                    setModelFromView();
                    dialog.setVisible(false);
                }
            }
        };
        JButton button = new JButton(action);

        button.setMnemonic(MNEMONIC_OK);
        // Makes Enter trigger OK from anywhere in the dialog. There is no Escape binding for OK.
        dialog.getRootPane().setDefaultButton(button);

        mapKeyStrokeToAction(dialog.getRootPane(), KeyStroke.getKeyStroke(MNEMONIC_OK, CTRL), action);

        return button;
    }

    /**
     * Places the content above a row of buttons. The buttons are right-aligned, 5 pixels apart and
     * matched in size, with a 17-pixel gap above them. Margins are 13, 11, 12 and 11 pixels on the
     * top, bottom, left and right. The dialog is packed at the end, so call this once all widgets
     * are in widgetBox.
     */
    protected void stdLayout(Component widgetBox, JButton... buttons) {
        Box buttonBox = Box.createHorizontalBox();
        // Leading glue pushes the buttons to the right edge.
        buttonBox.add(Box.createHorizontalGlue());
        for (int i = 0; i < buttons.length; ++i) {
            if (i > 0) buttonBox.add(LayoutHelpers.horzStrut(5));
            buttonBox.add(buttons[i]);
        }

        LayoutHelpers.matchSize(buttons);

        Box mainBox = Box.createVerticalBox();
        mainBox.add(widgetBox);
        mainBox.add(LayoutHelpers.vertStrut(17));
        mainBox.add(buttonBox);

        Container cont = dialog.getContentPane();

        // Struts in the four border regions of the content pane's BorderLayout form the margins.
        // mainBox takes the center region.
        cont.add(LayoutHelpers.vertStrut(13), BorderLayout.NORTH);
        cont.add(LayoutHelpers.vertStrut(11), BorderLayout.SOUTH);
        cont.add(LayoutHelpers.horzStrut(12), BorderLayout.WEST);
        cont.add(LayoutHelpers.horzStrut(11), BorderLayout.EAST);
        cont.add(mainBox);

        dialog.pack();
    }

    /**
     * Same margins, but no button row, for dialogs that arrange their own controls.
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
     * Registers the action under its NAME value, so two actions with the same label share one
     * action map entry and the later one replaces the earlier. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
     * fires the keystroke wherever focus is inside the root pane.
     */
    public static void mapKeyStrokeToAction(JRootPane rootPane, KeyStroke keyStroke, Action action) {
        final int condition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        InputMap inputMap = rootPane.getInputMap(condition);
        ActionMap actionMap = rootPane.getActionMap();

        String actionName = (String) action.getValue(Action.NAME);

        actionMap.put(actionName, action);
        inputMap.put(keyStroke, actionName);
    }

    /**
     * Swallows clicks, presses, releases, enters and exits on the glass pane and gives it a wait
     * cursor. This matters only while the glass pane is made visible, when it sits over the dialog
     * and stops those events reaching the widgets.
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
            public void mouseExited(MouseEvent event) {
                event.consume();
            }
        });
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
}
