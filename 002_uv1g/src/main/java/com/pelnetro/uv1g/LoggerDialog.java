/*
 * Shows lines sent through Protocol's logging in a scrolling, monospaced text area. Showing the
 * dialog registers it with Protocol.setDialogger and hiding it unregisters it, so only lines
 * logged while it is visible arrive, each appended on the Swing event thread. Its bounds are saved
 * to preferences when it is closed and restored the next time it is built.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.Dialogger;
import com.pelnetro.uv1g.comm.Protocol;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * This dialog displays messages sent to the Protocol logging methods.
 */
public class LoggerDialog
	extends JDialog
	implements Dialogger
{
	//
	// I18N
	//

	private enum Key
	{
		DIALOG_TITLE, CLEAR_BUTTON, CLOSE_BUTTON
	}

	private static final I18N INTL = new I18N(LoggerDialog.class);
	private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
	private static final String CLEAR_BUTTON = INTL.getString(Key.CLEAR_BUTTON);
	private static final String CLOSE_BUTTON = INTL.getString(Key.CLOSE_BUTTON);

	/**
	 * The y value lies far past any likely text height, so asking for it to be visible scrolls to
	 * the end after each append.
	 */
	private static final Rectangle BOTTOM_RECT = new Rectangle(1, 10000000, 2, 10000001); // since append, use long start

	private JTextArea textArea = new JTextArea();
	private JButton clearButton = new JButton(CLEAR_BUTTON);
	private JButton closeButton = new JButton(CLOSE_BUTTON);

	public LoggerDialog(Frame frame)
	{
		setTitle(DIALOG_TITLE);
		setIconImages(LayoutHelpers.getIconImageList());

		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		textArea.setBackground(getBackground());

		// Construct the content
		Container content = getContentPane();
		content.add(LayoutHelpers.createScrollPane(textArea));
		content.add(createButtonBox(), BorderLayout.SOUTH);

		Rectangle bounds = PreferenceManager.getDiagnosticBounds();

		// Without saved bounds, the dialog goes just below the main frame, at the frame's width
		// and 400 pixels tall. If its top plus 450 (the height plus a 50-pixel margin) passes the
		// screen height, it is centred instead; for example, a frame ending at y 600 on a
		// 1000-pixel-high screen gives 1050, so the dialog is centred.
		if (bounds != null)
		{
			setBounds(bounds);
		}
		else
		{
			Dimension screenSize = frame.getToolkit().getScreenSize();
			Rectangle frameBounds = frame.getBounds();

			int x, y, width, height;
			x = frameBounds.x;
			y = frameBounds.y + frameBounds.height;
			width = frameBounds.width;
			height = 400;

			if (((y + 450) > screenSize.height))
			{
				setSize(width, height);
				setLocationRelativeTo(null);
			}
			else
			{
				setBounds(x, y, width, height);
			}
		}

		// Set handlers
		clearButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				clear();
			}
		});

		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Logs the button's label, saves the bounds and hides the dialog; the
				// window-closing handler below only saves the bounds.
				Protocol.log(CLOSE_BUTTON);
				PreferenceManager.setDiagnosticBounds(getBounds());
				setVisible(false);
			}
		});

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent event)
			{
				PreferenceManager.setDiagnosticBounds(getBounds());
			}
		});
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		Protocol.setDialogger(visible ? this : null);

		// After hiding, a "..." line is appended, separating earlier output from the lines shown
		// at the next opening.
		if (!visible)
		{
			println("...");
		}
	}

	@Override
	public void println(String s)
	{
		append(s + "\n");
	}

	private void clear()
	{
		textArea.setText(null);
	}

	private void append(final String s)
	{
		// Appends are queued on the event thread in call order, so the text area is only changed
		// there.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				textArea.append(s);
				textArea.scrollRectToVisible(BOTTOM_RECT);
			}
		});
	}

	private Box createButtonBox()
	{
		// The leading glue pushes both buttons right, with 11-pixel gaps after the glue and
		// between the two buttons.
		return LayoutHelpers.spaceHorz(11, LayoutHelpers.horzGlue(), clearButton, closeButton);
	}
}
