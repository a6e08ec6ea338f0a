package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.CannedLabel;
import com.pelnetro.uv1g.model.setting.DeviceType;
import com.pelnetro.uv1g.widget.ArrowIcon;
import com.pelnetro.uv1g.widget.ButtonLabelText;
import com.pelnetro.uv1g.widget.CopyRightGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Edit the canned labels of each belt pack.
 * Empty ones are shown as empty cells.  Largely hard-coded! (and thus a little brittle.)
 */
@SuppressWarnings("serial")
public class CannedLabelsDialog extends BaseDialog {

	private static enum Key {DIALOG_TITLE, COMMON_LABEL};
	private static final I18N INTL = new I18N(CannedLabelsDialog.class);

	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
	private static final String COMMON_LABEL = INTL.getString(Key.COMMON_LABEL);
	
	/**
	 * li loops use byte; 34 fits well within byte range.
	 */
	private static final int NUM_LABELS = 34;
	/**
	 * cannedLabels and beltIds must have at least NUM_BELTS rows, and each row at least NUM_LABELS
	 * entries.
	 */
	private static final int NUM_BELTS = DeviceType.STD_BASE_STATION.getNumRxModules();
	// Top line labels, one per belt pack.
	private JLabel[] columnLabels = new JLabel[NUM_BELTS];
	private JLabel commonLabel = new JLabel(COMMON_LABEL);
	private JLabel copyAllLabel = new JLabel(new ArrowIcon(3));
	
	// Label texts per belt pack, and one "common" column of texts that can
	// be copied across the belt packs.
	private ButtonLabelText[][] labelTexts = 
			new ButtonLabelText[NUM_BELTS][NUM_LABELS];
	private ButtonLabelText[] commonTexts = new ButtonLabelText[NUM_LABELS];
	// Arrow icons, one per row, that copy the common text across that row.
	private JLabel[] copyRtLabels = new JLabel[NUM_LABELS];
	// One copy group per row, triggered by a single click on the row's arrow.
	private CopyRightGroup[] copyGroups = new CopyRightGroup[NUM_LABELS];
	// Canned labels - read in (on construction), and changed labels written out
	// when requested.
	private CannedLabel[][] cannedLabels;
	private String[] beltIds;
	
	/**
	 * Constructor
	 * @param owner Window that owns this dialog
	 * @param cannedLabels Canned labels per belt pack
	 * @param beltIds Names for BeltPacks associated with the cannedLabels
	 */
	public CannedLabelsDialog(Window owner, CannedLabel[][] cannedLabels,
			String[] beltIds) {
		super(owner, DIALOG_TITLE);
		this.cannedLabels = cannedLabels;
		this.beltIds = beltIds;
		// Order matters: texts must exist before initCommonLabels fills them and before layout
		// adds them.
		createComponents();
		initCommonLabels();
		layoutComponents();
		addWiring();
		setLocationRelativeTo(owner);
		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.CANNEDLABELSDIALOG);
		// Run last so the texts filled in during construction, including the common column, do not
		// count as user changes.
		ChangeUtilities.setUnchanged(dialog);  // Start unchanged
	}
	
	/**
	 * Indicate if anything about this dialog was modified by the user.
	 * @return True if anything about this dialog was changed
	 */
	public boolean isChanged() {
		return ChangeUtilities.isChanged(dialog);
	}
	
	/**
	 * Getter - array of CannedLabels with possibly modified labels.
	 * @return The array of CannedLabels
	 */
	public CannedLabel[][] getCannedLabels() {
		// Rebuilds every entry from the current texts, even unchanged ones. The array passed to
		// the constructor is overwritten in place and returned.
		for (int bi = 0; bi < NUM_BELTS; ++bi) {
			for (byte li = 0; li < NUM_LABELS; ++li) {
				cannedLabels[bi][li] =
						new CannedLabel(li, labelTexts[bi][li].getText());
			}
		}
		return cannedLabels;
	}
	
	/**
	 * For each row, create a CopyRightGroup holding the common text and the
	 * NUM_BELTS texts to the right of it, and add a click listener to the
	 * row's arrow.  Then add a listener to copyAllLabel that copies every row.
	 */
	private void addWiring() {
		for (byte li = 0; li < NUM_LABELS; ++li) {
			CopyRightGroup copyGroup = new CopyRightGroup(copyRtLabels[li]);
			copyGroup.addComponent(commonTexts[li]);
			for (int bi = 0; bi < NUM_BELTS; ++bi)
				copyGroup.addComponent(labelTexts[bi][li]);
			copyGroups[li] = copyGroup;
			// The row goes in as a method parameter because the changing loop variable can't be
			// captured by the anonymous listener.
			addSingleClickListener(li);
		}
		// Clicking the header arrow copies every row's common text, just as clicking each row's
		// arrow would.
		copyAllLabel.addMouseListener(new MouseAdapter() {
			@Override public void mouseClicked(MouseEvent event) {
				for (byte li = 0; li < NUM_LABELS; ++li) {
					copyGroups[li].copyDown(commonTexts[li]);
				}
			}
		});
	}
	
	/**
	 * Add a listener to a row's arrow label that copies that row's
	 * common text across the row.
	 * @param index Which row - used to index copyGroups[] and commonTexts[]
	 */
	private void addSingleClickListener(int index) {
		copyRtLabels[index].addMouseListener(new MouseAdapter() {
			@Override public void mouseClicked(MouseEvent event) {
				copyGroups[index].copyDown(commonTexts[index]);
			}
		});
	}
	
	/**
	 * Create the label texts (filled from the canned labels), the common
	 * texts, the arrow labels and the column labels.
	 */
	private void createComponents() {
		for (int bi = 0; bi < NUM_BELTS; ++bi) {
			for (byte li = 0; li < NUM_LABELS; ++li) {
				labelTexts[bi][li] = new ButtonLabelText();
				labelTexts[bi][li].setText(cannedLabels[bi][li].getLabel());
			}
		}
		for (byte li = 0; li < NUM_LABELS; ++li) {
			commonTexts[li] = new ButtonLabelText();
			copyRtLabels[li] = new JLabel(new ArrowIcon(3));
		}
		for (int bi = 0; bi < NUM_BELTS; ++bi) {
			columnLabels[bi] = new JLabel("  " + beltIds[bi]);
		}
	}
	
	/**
	 * Determine how many usages of each label text are used.
	 * Gather them all into a list of objects holding String and count,
	 * sort to put higher counts ahead of lower.
	 * Then pick up to min(size, NUM_LABELS) and set them in
	 * the "common" column texts.
	 */
	private void initCommonLabels() {
		List<StringCount> stringCounts = new LinkedList<StringCount>();
		// First build list of unique texts - slow but whatever.
		for (int bi = 0; bi < NUM_BELTS; ++bi) {
			for (byte li = 0; li < NUM_LABELS; ++li) {
				String ls = cannedLabels[bi][li].getLabel();
				// Empty texts are never counted, so they never appear in the common column.
				if (!ls.isEmpty()) {  // Do nothing for empty ones
					// Upvote the matching entry, or add a new one
					// if none was found.
					boolean matched = false;
					for (StringCount sc : stringCounts) {
						// matches() also bumps the count of the entry it finds.
						if (sc.matches(ls)) {
							matched = true;
							break;
						}
					}
					if (!matched)
						stringCounts.add(new StringCount(ls));
				}
			}
		}
		// Now sort them and plop the first however many into the
		// common labels.
		Collections.sort(stringCounts);
		// Only the top 34 distinct texts fit; the rest are dropped. Rows beyond the list size stay
		// empty.
		int numCommons = Math.min(stringCounts.size(), NUM_LABELS);
		for (byte label = 0; label < numCommons; ++label)
			commonTexts[label].setText(stringCounts.get(label).text);
	}

	/**
	 * Create the main box, wrap it in a scroll pane, then lay it out
	 * with the OK and Cancel buttons.
	 */
	private void layoutComponents() {
		JScrollPane scrollPane =
				LayoutHelpers.createScrollPane(createMainBox(), 22, 30);
		// Matches the dialog background so gaps between grid cells don't show a different color.
		scrollPane.getViewport().setBackground(dialog.getBackground());
		stdLayout(scrollPane, stdOKButton(), stdCancelButton());
		// Uses the width for the height as well, giving a square dialog.
		dialog.setSize(dialog.getSize().width, dialog.getSize().width);
	}

	/**
	 * Grid of label texts:
	 * top row has the "Common Labels" label, the "copy all" arrow and one
	 * label per belt pack; each following row has the common text, the
	 * row's arrow and one text per belt pack.
	 * @return The panel.
	 */
	private JPanel createMainBox() {
		JPanel bigBox = new JPanel(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.insets = new Insets(0, 5, 5, 5);
	    gbc.anchor = GridBagConstraints.LINE_START;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    // gridx is left at RELATIVE, so each add goes to the next column of the current gridy row.
	    gbc.gridy = 0;  // Just one row of labels
	    bigBox.add(commonLabel, gbc);
	    bigBox.add(copyAllLabel, gbc);
	    for (JLabel columnLabel : columnLabels)
	    	bigBox.add(columnLabel, gbc);
	    // Add all the other rows.  Start with the common text, then the
	    // arrow...then one in each of the belt columns.
	    gbc.insets = new Insets(0, 5, 1, 5);
	    for (byte li = 0; li < NUM_LABELS; ++li) {
	    	++gbc.gridy;
	    	bigBox.add(commonTexts[li], gbc);
	    	bigBox.add(copyRtLabels[li], gbc);
	    	for (int bi = 0; bi < NUM_BELTS; ++bi)
	    		bigBox.add(labelTexts[bi][li], gbc);
	    }
		return bigBox;
	}
	
	
	
	private class StringCount implements Comparable<StringCount> {
		public int count = 1;
		public String text;
		
		/**
		 * Constructor - one occurrence
		 * @param text The counted text
		 */
		public StringCount(String text) {
			this.text = text;
		}

		/**
		 * Compare text with target; if same, upvote count (return true)
		 * @param target Match with target
		 * @return True if this is a match
		 */
		public boolean matches(String target) {
			boolean matched = text.equals(target);
			if (matched) {
				++count;
			}
			return matched;
		}

		/**
		 * Sort by NEGATIVE count
		 */
		public int compareTo(StringCount o) {
			// Larger counts sort first. Counts are at most NUM_BELTS * 34, so the subtraction
			// cannot overflow.
			return o.count - count;
		}
	}
}
