/*
 * Records protocol output to a text file, either a daily auto-log or a file the user picks. open
 * wraps a stream in a writer and hands it to Protocol.setLogFile, and close detaches it again;
 * both keep the logging flag and the shared logging menu label in step. Auto-log names are a
 * localized prefix plus a date stamp and the extension, so sorting the names orders them by date.
 * getLatestFile and the old-file cleanup depend on that order.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.actions.ActionManager;
import com.pelnetro.uv1g.comm.Protocol;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class LogManager
{
	public static final String EXTENSION = ".txt";

	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	/**
	 * A zero-padded year-month-day with a leading dash, so names with the same prefix sort by
	 * date.
	 */
	private static final DateFormat FILE_FORMAT = new SimpleDateFormat("-yyyy-MM-dd");

	//
	// I18N
	//

	private enum Key
	{
		/*
		 * File chooser elements
		 */
		FILE_FILTER_DESCRIPTION, REPLACE_FILE_QUESTION, NULL_FILE_NAME,
		CHOOSE_DIR_TITLE, CHOOSE_DIR_BUTTON
	}

	private static final I18N INTL = new I18N(LogManager.class);
	private static final String FILE_FILTER_DESCRIPTION = INTL.getString(Key.FILE_FILTER_DESCRIPTION);
	private static final String REPLACE_FILE_QUESTION = INTL.getString(Key.REPLACE_FILE_QUESTION);
	private static final String NULL_FILE_NAME = INTL.getString(Key.NULL_FILE_NAME);
	private static final String CHOOSE_DIR_TITLE = INTL.getString(Key.CHOOSE_DIR_TITLE);
	private static final String CHOOSE_DIR_BUTTON = INTL.getString(Key.CHOOSE_DIR_BUTTON);

	private Frame parent;
	private JFileChooser fileChooser = null;
	private JFileChooser pathChooser = null;
	private PrintWriter writer = null;
	private boolean logging = false;

	private File currentFile = null;

	public LogManager(Frame parent)
	{
		this.parent = parent;

		// Auto-logging opens first, the menu label then matches the resulting state, and old files
		// are pruned last.
		if (PreferenceManager.getAutoLogging())
		{
			startAutoLogging();
		}

		fixLoggingMenu();
		clearOldAutoLogFiles();
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public File getLatestFile()
	{
		File[] logFiles = getAutoLogFiles();

		// This also covers a missing or unreadable log directory, since getAutoLogFiles returns an
		// empty array in that case.
		if (logFiles.length == 0)
		{
			return null;
		}

		// There must be at least one
		return logFiles[logFiles.length - 1];
	}


	public void startAutoLogging()
	{
		// Closing first finishes any open log and writes its footer line.
		close();

		try
		{
			// Use a standard filename
			String fileName = NULL_FILE_NAME + FILE_FORMAT.format(new Date()) + EXTENSION;
			File autoLogFile = new File(PreferenceManager.getLoggingPath(), fileName);
			// Opened in append mode, so starting again on the same day adds to that day's file
			// instead of replacing it.
			FileOutputStream output = new FileOutputStream(autoLogFile, true);
			open(output);
			currentFile = autoLogFile;
		}
		catch (IOException e)
		{
			// On failure the writer stays closed, logging stays false and currentFile keeps its
			// previous value.
			Protocol.logBlame(e);
		}
	}

	public boolean isLogging()
	{
		return logging;
	}

	public void setLogging(boolean startLogging)
	{
		if (!startLogging)
		{
			close();
		}
		else
		{
			// Opens a file chooser; if the user cancels, the current state is unchanged.
			chooseLogFile();
		}
	}

	private void clearOldAutoLogFiles()
	{
		final File[] logFiles = getAutoLogFiles();

		// Pruning runs only when there are more than 12 auto-logs. Each file whose name sorts
		// before the name a log from three months ago would have is then deleted. A plain string
		// compare is enough because the prefix is shared and the date is zero-padded.
		if (logFiles.length > 12)
		{
			// Calculate the date 3 months in the past
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, -3);
			Date oldDate = calendar.getTime();

			String oldFileName = NULL_FILE_NAME + FILE_FORMAT.format(oldDate) + EXTENSION;

			for (File file : logFiles)
			{
				if (file.getName().compareTo(oldFileName) < 0)
				{
					Protocol.log("Deleting old log file: " + file.getName());
					file.delete();
				}
			}
		}
	}

	private File[] getAutoLogFiles()
	{
		File logDir = new File(PreferenceManager.getLoggingPath());

		final File[] logFiles = logDir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				// Matches the prefix anywhere in the name, not only at the start.
				return name.contains(NULL_FILE_NAME);
			}
		});

		// listFiles returns null when the path is not a readable directory.
		if (logFiles == null)
		{
			return new File[0];
		}

		Arrays.sort(logFiles);
		return logFiles;
	}

	private JFileChooser getFileChooser()
	{
		if (fileChooser == null)
		{
			fileChooser = new JFileChooser(PreferenceManager.getLoggingPath());

			fileChooser.setFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					// Directories pass the filter so the user can navigate, and the extension test
					// ignores case.
					return f.isDirectory() || f.getPath().toLowerCase().endsWith(EXTENSION);
				}

				@Override
				public String getDescription()
				{
					return String.format(FILE_FILTER_DESCRIPTION, EXTENSION);
				}
			});
		}

		return fileChooser;
	}

	private JFileChooser getPathChooser()
	{
		if (pathChooser == null)
		{
			pathChooser = new JFileChooser(PreferenceManager.getLoggingPath());
			pathChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			pathChooser.setDialogTitle(CHOOSE_DIR_TITLE);
		}

		return pathChooser;
	}

	private void fixLoggingMenu()
	{
		// The menu item shows the opposite of the current state: stop while logging, start
		// otherwise.
		String name = logging ? ActionManager.STOP_LOGGING : ActionManager.START_LOGGING;
		ActionManager.ACTION_LOGGING_START_LOGGING.putValue(Action.NAME, name);
	}

	public void close()
	{
		// Protocol is detached before the writer closes, so no output goes to a closed writer.
		// When nothing is open, close only resets the flag and the label.
		Protocol.setLogFile(null);

		if (writer != null)
		{
			writer.println("Logging stopped " + DATE_FORMAT.format(new Date()));
			writer.flush();
			writer.close();
			writer = null;
		}

		logging = false;
		fixLoggingMenu();
	}

	private void open(FileOutputStream output)
	{
		// Written as ISO-8859-1. The header is flushed at once so the file shows it before any
		// output arrives.
		writer = new PrintWriter(new OutputStreamWriter(output, StandardCharsets.ISO_8859_1));
		writer.println("Logging started " + DATE_FORMAT.format(new Date()));
		writer.flush();

		Protocol.setLogFile(writer);
		logging = true;
		fixLoggingMenu();
	}

	public void checkAutoLogPath()
	{
		// Asks only when no auto-log path is stored. A chosen directory is saved with a trailing
		// separator, and cancelling leaves the path unset.
		if (PreferenceManager.getAutoLoggingPath() == null)
		{
			if (JFileChooser.APPROVE_OPTION == getPathChooser().showDialog(parent, CHOOSE_DIR_BUTTON))
			{
				File file = getPathChooser().getSelectedFile();
				PreferenceManager.setLoggingPath(file.getAbsolutePath() + File.separator);
			}
		}
	}

	private void chooseLogFile()
	{
		if (JFileChooser.APPROVE_OPTION == getFileChooser().showSaveDialog(parent))
		{
			File file = getFileChooser().getSelectedFile();
			String path = file.getPath();

			// Adds the extension when it is missing, so "session" becomes "session.txt".
			if (!path.endsWith(EXTENSION))
			{
				// Always append an extension
				file = new File(path + EXTENSION);
			}

			if (file.exists())
			{
				String message = String.format(REPLACE_FILE_QUESTION, getFileChooser().getName(file));
				String title = getFileChooser().getDialogTitle();

				// Any answer other than Yes leaves the current log untouched.
				if (JOptionPane.YES_OPTION != Messages.stdYesNoCancel(parent, message, title))
				{
					return;
				}
			}

			close();

			try
			{
				// Without append mode an existing file is truncated, which is why the replace
				// question comes first.
				FileOutputStream output = new FileOutputStream(file);
				open(output);
				// The chosen file's directory becomes the logging path, so later auto-logs and log
				// lookups use that directory.
				PreferenceManager.setLoggingPath(file.getParentFile().getAbsolutePath());
				currentFile = file;
			}
			catch (IOException e)
			{
				Protocol.logBlame(e);
			}
		}
	}
}
