/*
 * Shows a non-modal progress window, built from a JOptionPane, with a message label above a
 * progress bar and a numeric counter. A caller creates it with a title and a maximum, calls show,
 * drives it with setMessage, setMaximum and setProgress, then calls clearCursor to re-enable the
 * buttons or close to hide it. Because the dialog is non-modal, the calling code keeps running
 * while it is visible. Only setProgress defers its change to the Swing event thread.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Protocol;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ProgressDialog {

	private enum Key {
		PROG_INTERRUPTED, PROG_ATTEMPT_RESTART, PROG_ATTEMPT_REBOOT, PROG_POWERING_UP, PROG_REBOOTING, PROG_REBOOTING_FAILURE, PROG_REBOOT_BOOTLOADER, PROG_XFER_MICRO, PROG_XFER_TX, PROG_XFER_RX, PROG_XFER_FPGA, PROG_XFER_AUDIO, PROG_XFER_INTERCOM, PROG_SUCCESS_UPDATED
	}

	private static final I18N INTL = new I18N(ProgressDialog.class);

	/**
	 * Localized texts, looked up once when the class loads and made public for other classes.
	 */
	public static final String PROG_INTERRUPTED = INTL.getString(Key.PROG_INTERRUPTED);
	public static final String PROG_ATTEMPT_RESTART = INTL.getString(Key.PROG_ATTEMPT_RESTART);
	public static final String PROG_ATTEMPT_REBOOT = INTL.getString(Key.PROG_ATTEMPT_REBOOT);
	public static final String PROG_POWERING_UP = INTL.getString(Key.PROG_POWERING_UP);
	public static final String PROG_REBOOTING = INTL.getString(Key.PROG_REBOOTING);
	public static final String PROG_REBOOTING_FAILURE = INTL.getString(Key.PROG_REBOOTING_FAILURE);
	public static final String PROG_REBOOT_BOOTLOADER = INTL.getString(Key.PROG_REBOOT_BOOTLOADER);
	public static final String PROG_XFER_MICRO = INTL.getString(Key.PROG_XFER_MICRO);
	public static final String PROG_XFER_TX = INTL.getString(Key.PROG_XFER_TX);
	public static final String PROG_XFER_RX = INTL.getString(Key.PROG_XFER_RX);
	public static final String PROG_XFER_FPGA = INTL.getString(Key.PROG_XFER_FPGA);
	public static final String PROG_XFER_AUDIO = INTL.getString(Key.PROG_XFER_AUDIO);
	public static final String PROG_XFER_INTERCOM = INTL.getString(Key.PROG_XFER_INTERCOM);
	public static final String PROG_SUCCESS_UPDATED = INTL.getString(Key.PROG_SUCCESS_UPDATED);

	/**
	 * A single space rather than an empty string, so the blank counter label still keeps one line
	 * of text height.
	 */
	private static final String EMPTY = " ";

	private JDialog dialog;
	private JProgressBar progress;
	private JLabel label;
	private JLabel bytes;

	/**
	 * The bar's range is 0..max until setMaximum is called.
	 */
	public ProgressDialog(Component parent, String title, int max) {
		label = new JLabel(title);
		// The bar's range starts at 0..max; its preferred width is fixed at 200 pixels, while the
		// height comes from the look and feel.
		progress = new JProgressBar(JProgressBar.HORIZONTAL, 0, max) {
			@Override
			public Dimension getPreferredSize() {
				Dimension prf = super.getPreferredSize();
				prf.width = 200;
				return prf;
			}
		};
		this.bytes = createBytesLabel();
		Component message = LayoutHelpers.spaceVert(5, LayoutHelpers.leftJustify(label),
				LayoutHelpers.spaceHorz(11, progress, bytes));
		JOptionPane optionPane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
		// createDialog supplies the option pane's button; making the dialog non-modal lets
		// setVisible return at once, and the wait cursor stays on the content pane until
		// clearCursor.
		this.dialog = optionPane.createDialog(parent, title);
		dialog.setModal(false);
		dialog.getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * The buttons stay disabled until clearCursor re-enables them.
	 */
	public void show() {
		setButtonEnabled(dialog.getContentPane(), false);	// --- Can't close
		dialog.setVisible(true);
	}

	/**
	 * Logs each message through Protocol.log and blanks the counter for the new step; it shows the
	 * dialog again if it is hidden, for example after close.
	 */
	public void setMessage(String message) {
		Protocol.log(message);
		label.setText(message);
		bytes.setText(EMPTY);
		if (!dialog.isVisible()) {
			dialog.setVisible(true);
		}
	}

	/**
	 * Replaces the whole model rather than only the maximum, so the value also resets to 0;
	 * minimum and extent are 0 as well.
	 */
	public void setMaximum(int max) {
		progress.setModel(new DefaultBoundedRangeModel(0, 0, 0, max));
		bytes.setText(EMPTY);
	}

	public void clearCursor() {
		dialog.getContentPane().setCursor(Cursor.getDefaultCursor());
		setButtonEnabled(dialog.getContentPane(), true);
	}

	/**
	 * Posted to the event thread with invokeLater, so it can be called from a worker thread and
	 * takes effect later. The counter shows half the value by integer division: 1000 shows 500 and
	 * 1 shows 0, while 0 or below shows blank.
	 */
	public void setProgress(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progress.setValue(value);
				bytes.setText(value > 0 ? String.valueOf(value / 2) : EMPTY);
			}
		});
	}

	public void close() {
		dialog.setVisible(false);
	}
	
	// Enables or disables every button in the component tree
	public void setButtonEnabled(Component component, boolean enabled) {
		// JButton is tested before Container because a JButton is itself a Container, so a
		// button's children are never visited.
		if (component instanceof JButton) {
			((JButton) component).setEnabled(enabled);
		} else if (component instanceof Container) {
			for (Component subComponent : ((Container) component).getComponents()) {
				setButtonEnabled(subComponent, enabled);
			}
		}
	}
	
	  /**
	   * The font is one point smaller than the default; the label goes to LayoutHelpers.matchSize
	   * while it still holds the seven-digit placeholder, and only then is its text blanked.
	   */
	  private JLabel createBytesLabel() {
		  JLabel label = new JLabel("0000000", SwingConstants.RIGHT);
		  float size = label.getFont().getSize() - 1;
		  label.setFont(label.getFont().deriveFont(size));
		  LayoutHelpers.matchSize(label);
		  label.setText(EMPTY);
		  return label;
	  }
}
