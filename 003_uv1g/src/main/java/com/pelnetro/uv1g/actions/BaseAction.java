/*
 * Swing action that carries an ActionID, a display name, a command string with any trailing
 * ellipsis removed, an optional accelerator and a selected state that starts false. Every instance
 * sends actionPerformed to one static ActionHandler, so setActionHandler must be called before any
 * action fires; until then firing throws a NullPointerException.
 */
package com.pelnetro.uv1g.actions;

import com.pelnetro.uv1g.I18N;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class BaseAction extends AbstractAction {

  private static final int CTRL = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
  private static final int SHIFT = ActionEvent.SHIFT_MASK;
  private static final int NONE = 0;

  private static final int NO_MNEMONIC = NONE;
  private static final int NO_SHORTCUT = NONE;

  /**
   * Shared by all instances; each setActionHandler call replaces the previous handler for every
   * action.
   */
  private static ActionHandler actionHandler = null;

  public static void setActionHandler(final ActionHandler actionHandler) {
    BaseAction.actionHandler = actionHandler;
  }

  private ActionID id;

  @Override
  public void actionPerformed(final ActionEvent tevent) {

    actionHandler.performAction(this, tevent);

  }

  public ActionID getID() {
    return this.id;
  }

  public String getName() {
    return String.valueOf(this.getValue(Action.NAME));
  }

  public BaseAction(final ActionID treeID, final String name) {
    this(treeID, name, NO_MNEMONIC, NO_SHORTCUT, NONE);
  }

  public BaseAction(final ActionID treeID, final String name,
      final int mnemonic, final int hotKey, final int modifiers) {

    super(name);

    this.id = treeID;

    // Only this constructor sets a mnemonic; the I18N constructors leave MNEMONIC_KEY unset.
    this.putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));

    String tname = name;

    // "Save As..." gives the command "Save As", so the command is the same whether or not the
    // label ends in an ellipsis.
    if (tname.endsWith("...")) {

      tname = tname.substring(0, tname.length() - 3);

    }

    this.putValue(ACTION_COMMAND_KEY, tname);

    // A hotKey of 0 (NO_SHORTCUT) or less leaves the action without an accelerator.
    if (hotKey > NONE) {

      this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(hotKey,
          modifiers));

    }

    // Toggle-style buttons and menu items bound to this action start unselected.
    this.putValue(SELECTED_KEY, false);

  }

  public BaseAction(final I18N INTL, final ActionID actionID) {
	  this(INTL, actionID, NO_SHORTCUT, NONE);
  }

  public BaseAction(final I18N INTL, final ActionID actionID,
       final int hotKey, final int modifiers) {

    super(INTL.getString(actionID));

    this.id = actionID;

    // super must be the first statement, so the label is looked up a second time here to derive
    // the command string.
    final String name = INTL.getString(actionID);
    String tname = name;

    if (tname.endsWith("...")) {

      tname = tname.substring(0, tname.length() - 3);

    }

    this.putValue(ACTION_COMMAND_KEY, tname);

    if (hotKey > NONE) {

      this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(hotKey,
          modifiers));

    }

    this.putValue(SELECTED_KEY, false);

  }

}
