/*
 * Settings dialog built on BaseDialog that edits two values: whether the last file reopens at
 * startup, held by PreferenceManager, and the install4j update schedule, held by
 * UpdateScheduleRegistry. The constructor creates the updater helper, lays out the sections, then
 * loads the current values into the controls with setViewFromModel. The setModelFromView override
 * writes the control values back. The combo box's index is tied by position to the SCHEDULES
 * array.
 */
package com.pelnetro.uv1g;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.pelnetro.uv1g.widget.BaseDialog;
import com.pelnetro.uv1g.widget.StandardCombo;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PreferencesDialog extends BaseDialog {

	private enum Key {
		DIALOG_TITLE, STARTUP_TITLE, UPDATES_TITLE, OPEN_LAST_SAVED, CHECK_FOR_UPDATES, UPDATE_SCHEDULES, TX_NAMES_TITLE
	}

	private static final I18N INTL = new I18N(PreferencesDialog.class);

	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
	private static final String STARTUP_TITLE = INTL.getString(Key.STARTUP_TITLE);
	private static final String UPDATES_TITLE = INTL.getString(Key.UPDATES_TITLE);
	private static final String OPEN_LAST_SAVED = INTL.getString(Key.OPEN_LAST_SAVED);
	private static final String CHECK_FOR_UPDATES = INTL.getString(Key.CHECK_FOR_UPDATES);
	private static final String[] UPDATE_SCHEDULES = INTL.getSArray(Key.UPDATE_SCHEDULES);
	private static final String TX_NAMES_TITLE = INTL.getString(Key.TX_NAMES_TITLE);

	private JCheckBox openLastCheck = new JCheckBox(OPEN_LAST_SAVED);
	/**
	 * Maximum size is pinned to the preferred size, so the row's box layout cannot stretch the
	 * combo across spare width.
	 */
	private StandardCombo updatesCombo = new StandardCombo(UPDATE_SCHEDULES) {
		@Override
		public Dimension getMaximumSize() {
			return getPreferredSize();
		}
	};
	private JTextField txOneText = new JTextField(10);
	private JTextField txTwoText = new JTextField(10);

	// Order corresponds to UPDATE_SCHEDULES
	private static final UpdateSchedule[] SCHEDULES = { UpdateSchedule.ON_EVERY_START, UpdateSchedule.DAILY,
			UpdateSchedule.WEEKLY, UpdateSchedule.MONTHLY, UpdateSchedule.NEVER };

	/**
	 * Created in createComponents from the base dialog's window; layout reads its check label, so
	 * it must exist before layoutComponents runs.
	 */
	private ManualUpdater updater;

	/**
	 * The order matters: the updater is built before layout, and values are loaded only after the
	 * controls exist. An F1 binding with the PREFERENCESDIALOG topic is added to the root pane
	 * through OnlineHelp.
	 */
	public PreferencesDialog(Frame owner) {
		super(owner, DIALOG_TITLE);
		createComponents();
		layoutComponents();
		this.setLocationRelativeTo(owner);
		setViewFromModel();
		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.PREFERENCESDIALOG);
	}

	/**
	 * The combo index maps directly into SCHEDULES; for example, index 2 stores
	 * UpdateSchedule.WEEKLY.
	 */
	@Override
	protected void setModelFromView() {
		PreferenceManager.setOpenLastOnStartup(openLastCheck.isSelected());

		UpdateScheduleRegistry.setUpdateSchedule(SCHEDULES[updatesCombo.getSelectedIndex()]);
	}

	/**
	 * A null schedule leaves the combo at its initial selection; otherwise the index is the
	 * schedule's position in SCHEDULES, so MONTHLY selects index 3.
	 */
	private void setViewFromModel() {
		openLastCheck.setSelected(PreferenceManager.getOpenLastOnStartup());

		UpdateSchedule schedule = UpdateScheduleRegistry.getUpdateSchedule();
		if (schedule != null) {
			updatesCombo.setSelectedIndex(Arrays.asList(SCHEDULES).indexOf(schedule));
		}
	}

	private void createComponents() {
		updater = new ManualUpdater(dialog);
	}

	private void layoutComponents() {
		stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
	}

	/**
	 * Stacks the startup and update sections with an 11-pixel gap; the 300-pixel horizontal strut
	 * sets a minimum width for the content.
	 */
	private Box createMainBox() {
		Box box = Box.createVerticalBox();
		box.add(createOnStartupBox());
		box.add(LayoutHelpers.vertStrut(11));
		box.add(createUpdatesBox());
		box.add(LayoutHelpers.horzStrut(300));

		box.addMouseListener(new MouseAdapter() {
			// Add a clear back door that only clears if the control key is down
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.isControlDown()) {
					// The wipe covers every key in the preference node and takes effect at once,
					// with no confirmation.
					PreferenceManager.clearAll();
				}
			}
		});

		return box;
	}

	private Box createOnStartupBox() {
		Box box = Box.createVerticalBox();
		box.setBorder(LayoutHelpers.createTitledBorder(STARTUP_TITLE));
		box.add(LayoutHelpers.leftJustify(openLastCheck));
		box.add(LayoutHelpers.vertStrut(5));
		box.add(LayoutHelpers.centerHorz(updater.getCheckLabel()));
		return box;
	}

	/**
	 * Label, combo and trailing glue share one row with 5-pixel spacing; the glue takes the
	 * leftover width, so the combo keeps its preferred size.
	 */
	private Box createUpdatesBox() {
		Box box = Box.createVerticalBox();
		box.setBorder(LayoutHelpers.createTitledBorder(UPDATES_TITLE));
		box.add(LayoutHelpers.spaceHorz(5, new JLabel(CHECK_FOR_UPDATES), updatesCombo, LayoutHelpers.horzGlue()));
		box.add(LayoutHelpers.vertStrut(5));
		box.add(LayoutHelpers.centerHorz(updater.getCheckLabel()));
		return box;
	}

	private Box createTxNamesBox() {
		Box box = Box.createVerticalBox();
		LayoutHelpers.matchSize(txOneText, txTwoText);
		box.setBorder(LayoutHelpers.createTitledBorder(TX_NAMES_TITLE));
		box.add(LayoutHelpers.spaceHorz(11, new JLabel("1"), txOneText, LayoutHelpers.horzGlue()));
		box.add(LayoutHelpers.spaceHorz(11, new JLabel("2"), txTwoText, LayoutHelpers.horzGlue()));
		return box;
	}
}
