/*
 * Builds and shows the application's main window, which holds a centered welcome message and a
 * four-size icon set and exits the program when closed. The constructor creates a CommandManager
 * tied to the frame, which starts USB device handling. It then lays out and wires the frame before
 * sizing and showing it.
 */
package com.pelnetro.uv1g;

import java.awt.Image;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class CommandFrame {
	
	// ---------------
	// "Static" stuff:
	// ---------------

	public static final int WIDTH = 540;
	public static final int HEIGHT = 440;
	
	// ----------------------------
	// Constructor and data-members
	// ----------------------------
	
	public CommandFrame(String headline){
		frame = new JFrame(headline);
		// The frame is passed as the parent so the manager's dialogs open over this window.
		commandManager = new CommandManager(frame);
		
		layoutComponents();
		addWiring();
		
		frame.setSize(WIDTH, HEIGHT);
		// A null argument centers the frame on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
	private JFrame frame;
	private CommandManager commandManager;
	private boolean loggingOn = false; // change manually
	
	// --------
	// Wiring:
	// --------
	
	private void addWiring(){
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	// ------------------
	// Layout components:
	// ------------------

	private void layoutComponents(){
		frame.setIconImages(createImageList());
		frame.getContentPane().add(createMainBox());
	}
	
	private Box createMainBox(){
		Box box = Box.createVerticalBox();
		// With glue above and below, the welcome box sits in the vertical middle. The trailing
		// 50-pixel strut shifts it 25 pixels above true center.
		box.add(LayoutHelpers.vertGlue());
		box.add(createWelcomeBox());
		box.add(LayoutHelpers.vertGlue());
		box.add(LayoutHelpers.vertStrut(50));
		return box;
	}
	
	/**
	 * JLabel renders text that starts with <HTML> as HTML, so the first line shows as a heading.
	 */
	private static final String WELCOME =
		"<HTML><H2>Welcome to Central Command</H2>" +
		"(You're pretty much on your own now.)";
	
	private Box createWelcomeBox(){
		Box box = Box.createHorizontalBox();
		// The 100-pixel struts on each side keep the label clear of the frame edges.
		box.add(LayoutHelpers.horzStrut(100));
		JLabel comment = new JLabel(WELCOME);
		box.add(LayoutHelpers.centerHorz(comment));
		box.add(LayoutHelpers.horzStrut(100));
		return box;
	}
	
	// ----------------------
	// Create image list:
	// ----------------------
	
	// Returns a list of 4 images to be used for the icon.
	// @throws - NullPointerException if the resources are not found / readable.
	
	private List<Image> createImageList(){
		List<Image> imageList = new LinkedList<>();
		// Resource names are resolved relative to this class's package.
		imageList.add(new ImageIcon(getClass().getResource("icon_16x16.png")).getImage());
		imageList.add(new ImageIcon(getClass().getResource("icon_32x32.png")).getImage());
		imageList.add(new ImageIcon(getClass().getResource("icon_48x48.png")).getImage());
		imageList.add(new ImageIcon(getClass().getResource("icon_64x64.png")).getImage());
		return imageList;
	}
}
