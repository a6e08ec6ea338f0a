/*
 * Shows two settings, whether to reopen the last saved file at startup and how often to check for
 * updates. It reads them from PreferenceManager and the install4j UpdateScheduleRegistry when the
 * dialog is built, and writes them back in setModelFromView. The constructor must create the
 * components before laying them out and before loading stored values into them. Control-clicking
 * the main box erases every stored preference.
 */
package com.pelnetro.uv1g;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.pelnetro.uv1g.widget.StandardCombo;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Dialog allowing the user to choose preferences, and saves them to the
 * PreferencesManager.
 */
public class PreferencesDialog extends BaseDialog
{
	private static final I18N INTL = new I18N(PreferencesDialog.class);

	private static enum Key
	{
		DIALOG_TITLE, STARTUP_TITLE, UPDATES_TITLE, OPEN_LAST_SAVED, CHECK_FOR_UPDATES, UPDATE_SCHEDULES
	};

	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
	private static final String STARTUP_TITLE = INTL.getString(Key.STARTUP_TITLE);
	private static final String UPDATES_TITLE = INTL.getString(Key.UPDATES_TITLE);

	private static final String OPEN_LAST_SAVED = INTL.getString(Key.OPEN_LAST_SAVED);

	private static final String CHECK_FOR_UPDATES = INTL.getString(Key.CHECK_FOR_UPDATES);
	private static final String[] UPDATE_SCHEDULES = INTL.getSArray(Key.UPDATE_SCHEDULES);

	private JCheckBox openLastCheck = new JCheckBox(OPEN_LAST_SAVED);
	private StandardCombo updatesCombo = new StandardCombo(UPDATE_SCHEDULES)
	{
		// Returning the preferred size keeps the vertical Box layout from stretching the combo to
		// the full row width.
		public Dimension getMaximumSize()
		{
			return getPreferredSize();
		}
	};

	/**
	 * The combo index is used directly as an index here, so these entries must follow the order
	 * and count of the UPDATE_SCHEDULES labels. For example, selecting the third label stores
	 * WEEKLY.
	 */
	private static final UpdateSchedule[] SCHEDULES = new UpdateSchedule[] { UpdateSchedule.ON_EVERY_START,
			UpdateSchedule.DAILY, UpdateSchedule.WEEKLY, UpdateSchedule.MONTHLY, UpdateSchedule.NEVER };

	private ManualUpdater updater;

	/**
	 * @param owner
	 *            Frame to which this dialog will attach.
	 */
	public PreferencesDialog(Window owner)
	{
		super(owner, DIALOG_TITLE);
		// The updater has to exist before layout, because createUpdatesBox asks it for its check
		// label.
		createComponents();
		layoutComponents();
		setLocationRelativeTo(owner);

		// Runs after layout so the controls open showing the stored values instead of their
		// defaults.
		setViewFromModel();

		OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.PREFERENCESDIALOG);
	}

	@Override
	protected void setModelFromView()
	{
		PreferenceManager.setOpenLastOnStartup(openLastCheck.isSelected());
		UpdateScheduleRegistry.setUpdateSchedule(SCHEDULES[updatesCombo.getSelectedIndex()]);
	}

	private void setViewFromModel()
	{
		openLastCheck.setSelected(PreferenceManager.getOpenLastOnStartup());

		UpdateSchedule schedule = UpdateScheduleRegistry.getUpdateSchedule();
		// With no registered schedule, the combo keeps its initial selection.
		if (schedule != null)
		{
			updatesCombo.setSelectedIndex(Arrays.binarySearch(SCHEDULES, schedule));
		}
	}

	private void createComponents()
	{
		this.updater = new ManualUpdater(this.dialog);
		
	}

	private void layoutComponents()
	{
		stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
	}

	private Box createMainBox()
	{
		Box box = Box.createVerticalBox();
		box.add(createOnStartupBox());
		box.add(LayoutHelpers.vertStrut(11));
		box.add(createUpdatesBox());
		box.add(LayoutHelpers.horzStrut(300));
		// make it possible to zap all prefs from the registry:
		box.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent event)
			{
				if (event.isControlDown())
				{
					// Besides clearing the preference node, clearAll sets the keepClear flag that
					// PreferenceManager.keepCleared reports.
					PreferenceManager.clearAll();
				}
			}
		});
		return box;
	}

	private Box createOnStartupBox()
	{
		Box box = Box.createVerticalBox();
		box.setBorder(LayoutHelpers.createTitledBorder(STARTUP_TITLE));
		box.add(LayoutHelpers.leftJustify(openLastCheck));
		return box;
	}

	private Box createUpdatesBox()
	{
		Box box = Box.createVerticalBox();
		box.setBorder(LayoutHelpers.createTitledBorder(UPDATES_TITLE));
		box.add(LayoutHelpers.spaceHorz(5, new JLabel(CHECK_FOR_UPDATES), updatesCombo, LayoutHelpers.horzGlue()));
		
		box.add(LayoutHelpers.vertStrut(5));
		// The label comes from the ManualUpdater built in createComponents, which is why that
		// method runs first.
		box.add(LayoutHelpers.centerHorz(this.updater.getCheckLabel()));
		return box;
	}
}
