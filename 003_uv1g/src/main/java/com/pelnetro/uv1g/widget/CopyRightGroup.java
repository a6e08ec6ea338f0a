package com.pelnetro.uv1g.widget;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;

/**
 * This key listener deals with copying data right a row of fields.
 */
public class CopyRightGroup extends CopyDownGroup {
	/**
	 * Constructor, for mouse as well as keyboard
	 */
	public CopyRightGroup(JLabel label) {
		// Same list-order copying as copying down. Only the key differs.
		super(label);
	}
	
	public void keyPressed(KeyEvent event) {
		// Ctrl or shortcut plus R copies right; D is not handled here.
		if(isCommanded(event, KeyEvent.VK_R)) {
			copyDown(event.getSource());
		}
	}
}
