package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.ProgressTracker;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.widget.FlashingLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Dialog that displays PROGRESS and can be set to CLOSE. The PROGRESS bar can
 * be explicitly changed to CLOSE by calling {@link #setFinished()}.
 */
public class ProgressDialog implements ProgressTracker
{
	private static final I18N INTL = new I18N(ProgressDialog.class);
	private static final String EMPTY = " "; // blank label text

	private JDialog dialog;
	private JProgressBar progress;
	private JLabel label;
	private JLabel bytes;
	private FlashingLabel flasher;

	/**
	 * Constructs an initially invisible PROGRESS dialog.
	 * 
	 * @param parent
	 *            Component for which it will be centered.
	 * @param title
	 *            PROGRESS bar title
	 * @param max
	 *            PROGRESS bar number of increments (not applied here; see
	 *            {@link #setMaximum(int)})
	 * @param flasher
	 *            Label stopped when the transfer is finished.
	 */
	public ProgressDialog(Component parent, String title, int max, FlashingLabel flasher)
	{
		this.flasher = flasher;
		label = new JLabel(title);

		progress = new JProgressBar(JProgressBar.HORIZONTAL)
		{
			public Dimension getPreferredSize()
			{
				Dimension prf = super.getPreferredSize();
				prf.width = 200;
				return prf;
			}
		};

		bytes = createBytesLabel();

		Component message = LayoutHelpers.spaceVert(5, LayoutHelpers.leftJustify(label), LayoutHelpers.spaceHorz(11,
				progress, bytes));

		JOptionPane optionPane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);

		dialog = optionPane.createDialog(parent, title);
		dialog.setModal(false);
		dialog.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dialog.setResizable(true);
		dialog.pack();
	}

	public void show()
	{
		setButtonEnabled(dialog.getContentPane(), false);
		dialog.setVisible(true);
	}

	public void setMessage(Object key)
	{
		String message = INTL.getString(key);
		Protocol.log(message);
		label.setText(message);
		bytes.setText(EMPTY);

		if (!dialog.isVisible())
		{
			dialog.setVisible(true);
		}
	}

	/**
	 * (Re)sets the PROGRESS bar number of increments and resets the bar.
	 * 
	 * @param max
	 *            The progress bar increments.
	 */
	public void setMaximum(int max)
	{
		progress.setModel(new DefaultBoundedRangeModel(0, 0, 0, max));
		bytes.setText(EMPTY);
	}

	/**
	 * Sets PROGRESS bar to given increments.
	 * 
	 * @param value
	 *            Number of increments.
	 * @see #setMaximum(int)
	 */
	public void setProgress(final int value)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progress.setValue(value);
				// shown byte count is value / 2
				bytes.setText(value > 0 ? String.valueOf(value / 2) : EMPTY);
			}
		});
	}

	/**
	 * Sets the PROGRESS bar to CLOSE.
	 */
	public void setFinished()
	{
		dialog.getContentPane().setCursor(Cursor.getDefaultCursor());
		flasher.stop();
		progress.setVisible(false);
		setButtonEnabled(dialog.getContentPane(), true);
	}

	/**
	 * Hides this dialog.
	 */
	public void close()
	{
		dialog.setVisible(false);
	}

	/**
	 * Enables/disables all JButtons underneath {@code component}.
	 * 
	 * @param component
	 *            Component tree in which to enable/disable buttons.
	 */
	private void setButtonEnabled(Component component, boolean enabled)
	{
		if (component instanceof JButton)
		{
			((JButton) component).setEnabled(enabled);
		}
		else if (component instanceof Container)
		{
			for (Component subComponent : ((Container) component).getComponents())
			{
				setButtonEnabled(subComponent, enabled);
			}
		}
	}

	private JLabel createBytesLabel()
	{
		JLabel label = new JLabel("0000000", JLabel.RIGHT);

		// don't want a land of over-sized fonts:

		float size = label.getFont().getSize() - 1;
		label.setFont(label.getFont().deriveFont(size));

		LayoutHelpers.matchSize(label);
		label.setText(EMPTY);

		return label;
	}
}
