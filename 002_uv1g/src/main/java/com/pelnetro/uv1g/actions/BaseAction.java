/*
 * Swing action whose label and action command come from an I18N lookup by ActionID, with an
 * optional accelerator; every instance forwards its events to one static handler.
 */
package com.pelnetro.uv1g.actions;

import com.pelnetro.uv1g.I18N;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class BaseAction extends AbstractAction {
	/**
	 * Shared by all instances; setActionHandler must be called before any action fires, since
	 * actionPerformed uses it without a check.
	 */
	private static ActionHandler actionHandler = null;
	
	public static void setActionHandler(ActionHandler handler) {
		actionHandler = handler;
	}
	
	public void actionPerformed(ActionEvent event) {
		actionHandler.performAction(this, event);
	}

	private ActionID id;
	public ActionID getID() {
		return id;
	}

	public String getName() {
		return String.valueOf(getValue(AbstractAction.NAME));
	}
	
	public BaseAction(I18N intl, ActionID id) {
		this(intl, id, 0, 0);
	}
	
	public BaseAction(I18N intl, ActionID id, int hotkey, int modifiers) {
		super(intl.getString(id));
		this.id = id;
		
		// The action command is the translated label without a trailing ellipsis.
		String name = intl.getString(id);
		// For example a label "Save As..." gives the command "Save As".
		if (name.endsWith("...")) name = name.substring(0, name.length() - 3);
		putValue(AbstractAction.ACTION_COMMAND_KEY, name);
		
		// The two-argument constructor passes 0 here, so no accelerator is set.
		if (hotkey > 0) {
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(hotkey, modifiers));
		}
		
		putValue(AbstractAction.SELECTED_KEY, false);
	}
}
