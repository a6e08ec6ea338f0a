package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;

import java.awt.Window;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Shows list of BeltPacks and lets the user select which ones to use.
 */
@SuppressWarnings("serial")
public class BeltProgrammerDialog extends BaseDialog {

	private static enum Key {DIALOG_TITLE, PROMPT_SELECT, PROGRAMMER_HEADERS};
	private static final I18N INTL = new I18N(BeltProgrammerDialog.class);

	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
	private static final String PROMPT_SELECT = INTL.getString(Key.PROMPT_SELECT);
	private static final String[] PROGRAMMER_HEADERS =
			INTL.getSArray(Key.PROGRAMMER_HEADERS);
	
	private JList<BeltPack> beltPackList;
	// List renderer used as the fixed header of the list
	private BeltProgrammerRenderer listHeaders =
			new BeltProgrammerRenderer(PROGRAMMER_HEADERS);
	// List renderer that actually displays the parameters
	private BeltProgrammerRenderer listRenderer;
	private JButton okButton = stdOKButton();
	private JButton cancelButton = stdCancelButton();

	/**
	 * Constructor - displays list of beltpacks, all initially selected.
	 * @param owner Window that owns this dialog
	 * @param selectables Array of devices to choose from
	 */
	public BeltProgrammerDialog(Window owner, BeltPack[] selectables) {
		super(owner, DIALOG_TITLE);
		beltPackList = new JList<BeltPack>(selectables);
		listRenderer = new BeltProgrammerRenderer(PROGRAMMER_HEADERS);
		beltPackList.setCellRenderer(listRenderer);
		beltPackList.setVisibleRowCount(selectables.length);
		// All rows start selected, and the user may deselect any mix of them.
		beltPackList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		beltPackList.setSelectionInterval(0, selectables.length - 1);
		stdLayout(createMainBox(), okButton, cancelButton);
		setLocationRelativeTo(owner);
		addWiring();
		okButton.requestFocusInWindow();
		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.BELTPROGRAMMERDIALOG);
	}
	
	/**
	 * Getter - list of selected beltpacks, omitting any that aren't connected
	 * @return List of selected beltpacks - may be empty
	 */
	public List<BeltPack> getSelectedBeltPacks() {
		// Keeps list order. Selected but unconnected packs are left out silently, so the result
		// can be shorter than the selection.
		List<BeltPack> beltPacks = new LinkedList<>();
		ListModel<BeltPack> model = beltPackList.getModel();
		for (int i = 0; i < model.getSize(); ++i) {
			if (beltPackList.isSelectedIndex(i)) {
				BeltPack selected = model.getElementAt(i);
				if (selected.isConnected())
					beltPacks.add(selected);
			}
		}
		return beltPacks;
	}
	
	/**
	 * Make OK button default-capable
	 */
	private void addWiring() {
		okButton.setDefaultCapable(true);
	}
	
	/**
	 * Big - top line text, then a list box
	 * @return The main area for the GUI.
	 */
	private Box createMainBox() {
		Box bigVBox = Box.createVerticalBox();
		// Create the scroll pane, complete with a fixed header
		JScrollPane scrollPane = LayoutHelpers.stdScrollPane(beltPackList, listHeaders);
		// Unlike BeltConnectedDialog, the prompt sits above the list here.
		bigVBox.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
		bigVBox.add(LayoutHelpers.vertStrut(11));
		bigVBox.add(scrollPane);
		return bigVBox;
	}
}
