package com.pelnetro.uv1g.widget;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * This key listener deals with copying data down a column of fields.
 */
public class CopyDownGroup extends CommandGroup {
	/** list of components in column */
	protected List<JComponent> components = new LinkedList<JComponent>();
	
	/**
	 * Constructor, use with addComponent
	 */
	public CopyDownGroup() {}

	/**
	 * Constructor, for mouse as well as keyboard
	 * 
	 * @param label
	 */
	public CopyDownGroup(JLabel label) {
		// Every existing mouse listener on the label is removed, so only the double-click below
		// reacts to it.
		for(MouseListener listener: label.getMouseListeners())
			label.removeMouseListener(listener);
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				if(event.getClickCount() == 2) {
					// Double-clicking the label copies from the first component down the whole
					// list. The list must not be empty.
					copyDown(components.get(0));
				}
			}
		});
	}

	/**
	 * Add a component to the column
	 * 
	 * @param component
	 */
	public void addComponent(JComponent component) {
		// List order is the copy order, so components must be added top to bottom, or left to
		// right for rows.
		this.components.add(component);
		component.addKeyListener(this);
	}

	public void keyPressed(KeyEvent event) {
		if(isCommanded(event, KeyEvent.VK_D)) {
			// The component with focus is the source, and everything after it receives its value.
			copyDown(event.getSource());
		}
	}

	/**
	 * Copy down the data
	 * 
	 * @param source
	 */
	public void copyDown(Object source) {
		// Only components after the source are filled. A source not in the list changes nothing.
		boolean started = false;
		for(JComponent component: this.components) {
			if(started) {
				// The source is cast to the same class as each target, so a group must hold one
				// kind of component.
				if(component instanceof ByteIndexCombo)
					((ByteIndexCombo)component).pasteByteValue(((ByteIndexCombo)source).getByteValue());
				else if(component instanceof ByteValueCombo)
					((ByteValueCombo)component).pasteByteValue(((ByteValueCombo)source).getByteValue());
				else if(component instanceof BeltLabelCombo)
					((BeltLabelCombo)component).pasteStringValue(((BeltLabelCombo)source).getStringValue());
				else if(component instanceof ByteCheckBox)
					((ByteCheckBox)component).pasteByteValue(((ByteCheckBox)source).getByteValue());
				else if(component instanceof FrequencyText) {
					((FrequencyText)component).pasteKilohertz(((FrequencyText)source).getKilohertz());
					// because focus followed selection
					component.requestFocusInWindow();
				} else if(component instanceof LabelText)
					((LabelText)component).pasteStringValue(((LabelText)source).getStringValue());
				else
					throw new IllegalArgumentException("Unknown class "+component.getClass());
			}
			// The started flag is set after the paste check, so the source itself is never pasted
			// onto.
			if(component == source) {
				started = true;
			}
		}
		// Focus returns to the source after the later fields were focused one by one.
		if(started && source instanceof FrequencyText) {
			// because focus followed selection
			((FrequencyText)source).requestFocusInWindow();
		}
	}

}
