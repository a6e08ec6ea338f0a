package com.pelnetro.uv1g;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Frame showing a welcome message for the command-based interface.
 */
public class CommandFrame {

	public static final int WIDTH = 540;
	public static final int HEIGHT = 440;
	private JFrame frame;
	private CommandManager commandManager;
	private LogManager logManager;
	

	
	/**
	 * Constructor - creates the frame, does the layout and shows it.
	 * @param title Top line of window
	 */
	public CommandFrame(String title) {
		frame = new JFrame(title);
		commandManager = new CommandManager(frame);
		layoutComponents();
		addWiring();
		// Size is fixed after layout, not packed, so the welcome box is placed inside a 540 by 440
		// frame.
		frame.setSize(WIDTH, HEIGHT);
		// Must follow setSize, since centering uses the frame's current size.
		frame.setLocationRelativeTo(null);  // Centered on screen
		frame.setVisible(true);
	}
	
	private boolean loggingOn = false;
	
	/**
	 * JLabel renders this as HTML because the text starts with an html tag.
	 */
	private static final String WELCOME = "<HTML><H2>Welcome to Central Command</H2>" +
			"(You're pretty much on your own now.)";
	
	/**
	 * Make closing the frame exit the application.
	 */
	private void addWiring() {
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Set the frame icons and add the main box to the frame content pane.
	 * The box contains a welcome label with vertical space above and below.
	 */
	private void layoutComponents() {
		frame.setIconImages(LayoutHelpers.getIconImageList());
		frame.getContentPane().add(createMainBox());
	}
	
	/**
	 * Create box that displays welcome label nicely positioned in window.
	 */
	private Box createMainBox() {
		Box mainBox = Box.createVerticalBox();
		mainBox.add(LayoutHelpers.vertGlue());
		mainBox.add(createWelcomeBox());
		mainBox.add(LayoutHelpers.vertGlue());
		// Glue above and below splits the spare height evenly. This extra strut then lifts the
		// welcome text 25 pixels above center.
		mainBox.add(LayoutHelpers.vertStrut(50));
		return mainBox;
	}

	/**
	 * Create box that holds the centered welcome JLabel between
	 * fixed horizontal struts.
	 */
	private Box createWelcomeBox() {
		Box welcomeBox = Box.createHorizontalBox();
		// The fixed struts keep at least 100 pixels on each side of the text.
		welcomeBox.add(LayoutHelpers.horzStrut(100));
		welcomeBox.add(LayoutHelpers.centerHorz(new JLabel(WELCOME)));
		welcomeBox.add(LayoutHelpers.horzStrut(100));
		return welcomeBox;
	}
}
