package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.BeltPack;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Shows the list of BeltPacks along with the connected id and the action
 * the user wants to perform with that id.
 */
@SuppressWarnings("serial")
public class BeltConnectedDialog extends BaseDialog {

	/**
	 * Constant names double as resource keys for INTL; a renamed constant needs a matching
	 * resource entry.
	 */
	private static enum Key {DIALOG_TITLE, PROMPT_SELECT,
		PROMPT_READ_FROM, PROMPT_WRITE_TO, PROMPT_DO_NOTHING,
		CONNECTED_HEADERS, CONNECT_ACTIONS, CONNECTED_ACTION};
	private static final I18N INTL = new I18N(BeltConnectedDialog.class);

	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
	private static final String PROMPT_SELECT = INTL.getString(Key.PROMPT_SELECT);
	private static final String PROMPT_READ_FROM =
			INTL.getString(Key.PROMPT_READ_FROM);
	private static final String PROMPT_WRITE_TO = INTL.getString(Key.PROMPT_WRITE_TO);
	private static final String PROMPT_DO_NOTHING =
			INTL.getString(Key.PROMPT_DO_NOTHING);
	private static final String[] CONNECTED_HEADERS =
			INTL.getSArray(Key.CONNECTED_HEADERS);
	private static final String[] CONNECT_ACTIONS =
			INTL.getSArray(Key.CONNECT_ACTIONS);
	private static final String CONNECTED_ACTION =
			INTL.getString(Key.CONNECTED_ACTION);
	
	private JList<BeltPack> beltPackList;
	// List renderer used as the fixed header of the list
	private BeltConnectedRenderer listHeaders = new BeltConnectedRenderer(null);
	// List renderer that actually displays the parameters
	private BeltConnectedRenderer listRenderer;
	
	private JRadioButton readFromButton = new JRadioButton(PROMPT_READ_FROM);
	private JRadioButton writeToButton = new JRadioButton(PROMPT_WRITE_TO);
	private JRadioButton doNothingButton = new JRadioButton(PROMPT_DO_NOTHING);
	private JButton okButton = stdOKButton();
	
	private String connectedId;
	private BeltPack[] selectables;

	/**
	 * Constructor - displays list of beltpacks including one with connectedId,
	 * along with radio button group to select action to pick when one is
	 * selected and OK is clicked.
	 * @param owner Window that owns this dialog
	 * @param connectedId Actual detected id
	 * @param selectables Array of devices to choose from
	 */
	public BeltConnectedDialog(Window owner, String connectedId,
			BeltPack[] selectables) {
		super(owner, DIALOG_TITLE);
		this.connectedId = connectedId;
		this.selectables = selectables;
		beltPackList = new JList<BeltPack>(this.selectables);
		listRenderer = new BeltConnectedRenderer(connectedId);
		beltPackList.setCellRenderer(listRenderer);
		// One visible row per device, so a short list needs no scrolling. An empty array gives
		// zero rows.
		beltPackList.setVisibleRowCount(selectables.length);
		beltPackList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		selectMatchingRow();
		stdLayout(createMainBox(), okButton);
		setLocationRelativeTo(owner);
		// owner must be non-null. The count includes this dialog, which already exists after
		// super().
		int dialogCount = owner.getOwnedWindows().length;
		// First dialog appears in default location (center of owner).
		// Subsequent go down and to right but wrap around after cascading 6 of them.
		dialogCount = (dialogCount - 1) % 6;
		if (dialogCount > 0) {
			final int OFFSET = 23;
			final int TOTAL_OFFSET = OFFSET * dialogCount;
			// The shift is applied after setLocationRelativeTo, so it offsets from the centered
			// spot.
			Point p = dialog.getLocation();
			p.translate(TOTAL_OFFSET, TOTAL_OFFSET);
			dialog.setLocation(p);
		}
		// Must run after the list, renderer and layout exist, because actionChanged reselects rows
		// and sets the renderer's action text.
		addWiring();
		okButton.requestFocusInWindow();
		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.BELTCONNECTEDDIALOG);
	}

	/**
	 * Getter - whether user selected "Read From" selection mode
	 * @return JRadioButton value for readFromButton
	 */
	public boolean readFrom() {
		return readFromButton.isSelected();
	}
	
	/**
	 * Getter - whether user selected "Write To" selection mode
	 * @return JRadioButton value for writeToButton
	 */
	public boolean writeTo() {
		return writeToButton.isSelected();
	}

	/**
	 * Getter - array index that user selected from the JList control,
	 * or -1 if none.
	 */
	public int getSelectedIndex() {
		return beltPackList.getSelectedIndex();
	}
	
	/**
	 * Getter - selected device or null if none selected.
	 * @return The selected device, or null if none selected.
	 */
	public BeltPack getSelected() {
		return beltPackList.getSelectedValue();
	}
	
	/**
	 * Select the first unconnected row whose id matches connectedId,
	 * or the first unconnected row otherwise.  Or no row if there is none.
	 */
	private void selectMatchingRow() {
		// Clearing first lets a later failed match be detected as index -1. It also drops any row
		// the user picked before "do nothing" was chosen again.
		beltPackList.clearSelection();
		for (BeltPack selected : this.selectables) {
			// Rows already connected are never chosen, even when their id equals connectedId.
			if (!selected.isConnected()) {
				// getId() must not return null. A null connectedId never matches, so the fallback
				// loop decides.
				if (selected.getId().equals(this.connectedId)) {
					beltPackList.setSelectedValue(selected, true);
					break;
				}
			}
		}
		if (beltPackList.getSelectedIndex() == -1) {
			// Row with id not found, or connectedId was null - select
			// first "unconnected" row, if any
			for (BeltPack selected : this.selectables) {
				if (!selected.isConnected()) {
					beltPackList.setSelectedValue(selected, true);
					break;
				}
			}
		}
	}
	
	/**
	 * Save radio button (action) selection into a PreferenceManager value.
	 */
	@Override
	protected void setModelFromView() {
		// Stored codes 0, 1 and 2 follow the same order as CONNECT_ACTIONS indices in
		// actionChanged.
		if (readFromButton.isSelected())
			PreferenceManager.setBeltConnectedAction(0);
		else if (writeToButton.isSelected())
			PreferenceManager.setBeltConnectedAction(1);
		else
			PreferenceManager.setBeltConnectedAction(2);
	}
	
	/**
	 * Create a ButtonGroup with the three radio buttons and add action listeners
	 * to them that react when the selected one is changed.
	 * Main task is to enable or disable the list box, and change the text of
	 * the action column according to which button is selected.
	 * Also init the action column text and the enabled state.
	 */
	private void addWiring() {
		ButtonGroup actionGroup = new ButtonGroup();
		actionGroup.add(readFromButton);
		actionGroup.add(writeToButton);
		actionGroup.add(doNothingButton);
		// "Do nothing" is the starting choice on every open. The stored preference is not read
		// back here.
		doNothingButton.setSelected(true);
		ActionListener alr = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				actionChanged();
			}
		};
		readFromButton.addActionListener(alr);
		writeToButton.addActionListener(alr);
		doNothingButton.addActionListener(alr);
		// Needed because setSelected above fires no ActionEvent, and the listeners were added
		// later anyway. Without this call the list stays enabled and shows the renderer's default
		// action text.
		actionChanged();  // Init for action column text, selection and enabled state
		okButton.setDefaultCapable(true);
	}
	
	/**
	 * Enable or disable the list and set the action text of listRenderer
	 * depending on currently selected radio button, then repaint the list.
	 */
	private void actionChanged() {
		if (readFromButton.isSelected()) {
			beltPackList.setEnabled(true);
			listRenderer.setAction(CONNECT_ACTIONS[0]);
		} else if (writeToButton.isSelected()) {
			beltPackList.setEnabled(true);
			listRenderer.setAction(CONNECT_ACTIONS[1]);
		} else {
			// Going back to "do nothing" restores the default row before the list is locked, so a
			// stale user pick is not left highlighted.
			selectMatchingRow();
			beltPackList.setEnabled(false);
			listRenderer.setAction(CONNECT_ACTIONS[2]);
		}
		// The renderer's action text changed, but the list model did not, so the list must be told
		// to repaint.
		beltPackList.repaint();
	}
	
	/**
	 * List with fixed header.
	 * Prompt text.
	 * The three action radio buttons, left-justified.
	 * @return The main area for the GUI.
	 */
	private Box createMainBox() {
		Box bigVBox = Box.createVerticalBox();
		// Create the scroll pane, complete with a fixed header
		JScrollPane scrollPane = LayoutHelpers.stdScrollPane(beltPackList, listHeaders);
		bigVBox.add(scrollPane);
		bigVBox.add(LayoutHelpers.vertStrut(11));
		bigVBox.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
		bigVBox.add(LayoutHelpers.vertStrut(11));
		bigVBox.add(LayoutHelpers.leftJustify(readFromButton));
		bigVBox.add(LayoutHelpers.leftJustify(writeToButton));
		bigVBox.add(LayoutHelpers.leftJustify(doNothingButton));
		return bigVBox;
	}
}
