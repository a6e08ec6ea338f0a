package com.pelnetro.uv1g.widget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Some global colors the program uses
 */
public class Colors {
	/** a color that is fully transparent */
	public static final Color CLEAR = new Color(0,0,0,0);
	/** foreground for something that is undesired */
	public static final Color FORE_REDISH = new Color(0xd4,0x33,0x33);
	/** foreground for something that is close but beyond the limit */
	public static final Color FORE_ORANGE = new Color(0xd4,0x83,0x33);
	/**  foreground for something that should be adjusted */
	public static final Color FORE_YELLOW = new Color(0xd4,0xd4,0x33);
	/** background for something that is undesired */
	public static final Color BACK_REDISH = new Color(0xed,0x1f,0x1f);
	/** background for something that is close but beyond the limit */
	public static final Color BACK_ORANGE = new Color(0xed,0x86,0x1f);
	/**  background for something that should be adjusted */
	public static final Color BACK_YELLOW = new Color(0xed,0xed,0x1f);
	
	/** for computing hues used for background colors etc. */
	private static float[] hsbvals = new float[3];
	/** true if the GUI had a dark background for colorizing the UI */
	private static Boolean guiDark = null;
	/** an array of colors that may be used for different channels */
	private static Color[] channelColors = null;
	/** foreground text color */
	private static Color foreground = null;
	/** middleground text color */
	private static Color middground = null;
	/** background for text */
	private static Color background = null;

	/**
	 * Do not use empty constructor
	 */
	private Colors() {}
	
	/**
	 * Is the GUI too dark?
	 * 
	 * @return true if GUI too dark
	 */
	public static boolean isGuiDark() {
		// Computed once, on first call. A look-and-feel change after that is not seen.
		if(null == guiDark) {
			JPanel panel = new JPanel();
			panel.setOpaque(true);
			Color color = panel.getBackground();
			float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
			// The panel counts as dark when its brightness, the third HSB value, is below half,
			// e.g. 0x333333 gives about 0.2.
			guiDark = hsb[2] < 0.5;
		}
		return guiDark;
	}

	/**
	 * Get a color for foreground text
	 * 
	 * @return a color for foreground text
	 */
	public static Color getForeground() {
		if(null == foreground) {
			JLabel label = new JLabel();
			foreground = label.getForeground();
		}
		return foreground;
	}
	
	/**
	 * Get a color for middle ground text, such as subtitles
	 * 
	 * @return a color for middle ground text
	 */
	public static Color getMiddground() {
		if(null == middground) {
			Color fore = getForeground();
			// Same hue as the foreground at a quarter opacity: 0xff * .25 = 63.75, truncated to
			// alpha 63.
			middground = new Color(fore.getRed(), fore.getGreen(), fore.getBlue(), (int) (0xff * .25));
		}
		return middground;
	}

	/**
	 * Get a color for background text
	 * 
	 * @return a color for background text
	 */
	public static Color getBackground() {
		if(null == background) {
			JPanel panel = new JPanel();
			panel.setOpaque(true);
			background = panel.getBackground();
		}
		return background;
	}

	/**
	 * Get a specific background color according to the given hue
	 * 
	 * @param hue
	 * @return the color to use
	 */
	public static Color getBackground(float hue) {
		// A dark GUI gets a more saturated and darker tint, so text stays readable in both themes.
		float sat = isGuiDark()? .5F: .2F;
		float brt = isGuiDark()? .25F: .9F;
		// getHue reports -1 for greys. Zero saturation then gives a plain grey at the chosen
		// brightness.
		if(hue < 0) {
			hue = 0;
			sat = 0;
		}
		return Color.getHSBColor(hue, sat, brt);
	}
	
	/** 
	 * Get a color contrasting with another one
	 * 
	 * @param color
	 * @return the color to use
	 */
	public static Color getContrasting(Color color) {
		float hue = getHue(color);
		// These are the reverse of getBackground's levels: light on a dark GUI, dark on a light
		// one.
		float sat = isGuiDark()? .2F: .5F;
		float brt = isGuiDark()? .7F: .25F;
		if(hue < 0) {
			hue = 0;
			sat = 0;
		}
		return Color.getHSBColor(hue, sat, brt);
	}
	
	/**
	 * Get which hue a color has
	 * 
	 * @param color
	 * @return the hue between 0 and 1
	 */
	public static float getHue(Color color) {
		// The shared hsbvals buffer is reused to avoid a new array on every call.
		hsbvals = Color.RGBtoHSB(color.getRed(),
				color.getGreen(), 
				color.getBlue(), hsbvals);
		// Grey, black and white have no meaningful hue, so -1 marks them for the callers above.
		if(hsbvals[1] == 0) // if no saturation
			return -1; // no hue
		return hsbvals[0];
	}
	
	/**
	 * See if two colors are almost equal
	 * 
	 * @param a first color
	 * @param b second color
	 * @return true if two colors are almost equal
	 */
	public static boolean areClose(Color a, Color b) {
		// Each RGB channel may differ by at most 1. Alpha is ignored.
		return Math.abs(a.getRed() - b.getRed()) < 2 &&
				Math.abs(a.getGreen() - b.getGreen()) < 2 &&
				Math.abs(a.getBlue() - b.getBlue()) < 2;
	}
	
	/**
	 * Just to find colors used in an HTML table or elsewhere
	 */
	@SuppressWarnings("unused")
	private void findColorNames() {
		for(Color color: channelColors) {
			System.out.println("<a href=\"http://www.htmlcsscolor.com/hex/"+
					Integer.toHexString(color.getRGB()).substring(2).toUpperCase()+
					"\">color</a>");
		}
	}
}
