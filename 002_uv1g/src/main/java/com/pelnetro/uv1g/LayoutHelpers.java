/*
 * Static Swing helpers for building the program's windows: OS flags read once from the os.name
 * property, padded borders, preset GridBag constraints and text fields, scroll panes whose bars
 * and corners get one-pixel partial lines, Box-based alignment and spacing, and debug colorizing.
 * Most builders return a new component on each call and are composed from the glue and strut
 * factories near the end. The PartialBorder constants and the icon list are single instances that
 * every caller shares. No call order is required.
 */
package com.pelnetro.uv1g;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class LayoutHelpers
{
	/**
	 * Each flag is computed once at class load. Windows matches any name that starts with "Win",
	 * while Linux and OS X need an exact match.
	 */
	public static final boolean RUNNING_WINDOWS = System.getProperty("os.name").startsWith("Win");
	public static final boolean RUNNING_LINUX = System.getProperty("os.name").equals("Linux");
	public static final boolean RUNNING_OS_X = System.getProperty("os.name").equals("Mac OS X");

	/**
	 * A single 5-pixel empty border, placed inside the titled and bevel borders so content stays
	 * off their lines.
	 */
	private static final Border TITLED_PADDING = BorderFactory.createEmptyBorder(5, 5, 5, 5);

	/**
	 * A 1x1 rectangle at the origin; asking for it to be visible scrolls a view to its top-left
	 * corner.
	 */
	private static final Rectangle TOP_RECT = new Rectangle(0, 0, 1, 1);
	private static final Random random = new Random();

	private LayoutHelpers()
	{
	}

	/*
	 * Random stuff
	 */

	public static Border createTitledBorder(String title)
	{
		// The title sits below the top line instead of on it, and the compound border adds the
		// 5-pixel padding inside.
		TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
		titledBorder.setTitlePosition(TitledBorder.BELOW_TOP);
		return BorderFactory.createCompoundBorder(titledBorder, TITLED_PADDING);
	}

	public static Border createRaisedBevelBorder()
	{
		Border bevelBorder = BorderFactory.createRaisedBevelBorder();
		return BorderFactory.createCompoundBorder(bevelBorder, TITLED_PADDING);
	}

	/*
	 * Standard objects
	 */

	public static GridBagConstraints standardGBC()
	{
		// Insets are 0 top, 5 left, 1 bottom and 5 right, and cells fill horizontally and anchor
		// at the leading edge; callers still set gridx and gridy themselves.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 5, 1, 5);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		return gbc;
	}

	public static void padGridBag(Container panel, int gridx, int gridy)
	{
		// With both weights at 1, this glue cell takes all the leftover width and height, so cells
		// with zero weight stay packed toward the top-left instead of being centred.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.weightx = 1;
		gbc.weighty = 1;
		panel.add(horzGlue(), gbc);
	}

	public static JTextField stdTextField(int columns)
	{
		/*
		 * A little tweaking to the JTextField constructor. First, to limit the max size of the field (height) to that of the
		 * preferred size; And second, to automatically select the field contents when we enter the field.
		 */

		final JTextField tf = new JTextField(columns)
		{
			// Capping the height at the preferred height stops layouts such as BoxLayout from
			// stretching the field vertically, while it can still widen.
			@Override
			public Dimension getMaximumSize()
			{
				// Maximum width is normal but height is limited by the preferred size
				Dimension max = super.getMaximumSize();
				Dimension prf = getPreferredSize();
				return new Dimension(max.width, prf.height);
			}
		};

		// Auto select content when we gain focus; appears to be the preferred behavior.
		tf.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent event)
			{
				// Temporary focus changes, such as a window losing and regaining focus, are
				// skipped, so returning to the window does not reselect text being edited.
				if (!event.isTemporary()) tf.selectAll();
			}
		});

		return tf;
	}

	/*
	 * Various scroll panes. We typically trim the top and left borders of the scrollbars to align them with the surrounding
	 * elements.
	 */

	public static JScrollPane createScroller(Component view, Component parent)
	{
		JScrollPane scrollPane = new JScrollPane(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Unlike createScrollPane, this matches the viewport background to the given parent, so
		// any empty area around a short view blends in.
		scrollPane.getViewport().setBackground(parent.getBackground());

		// The lower-right corner gets a blank label with top and left lines, so the scrollbar
		// lines continue where the two bars meet.
		JLabel lrCorner = new JLabel(" ");
		lrCorner.setBorder(PartialBorder.TOP_LEFT);
		scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, lrCorner);

		// The vertical bar gets only a left line and the horizontal bar only a top line.
		scrollPane.getVerticalScrollBar().setBorder(PartialBorder.LEFT_ONLY);
		scrollPane.getHorizontalScrollBar().setBorder(PartialBorder.TOP_ONLY);
		return scrollPane;
	}

	public static JScrollPane createScrollPane(Component view)
	{
		// With these policies, each bar appears only when the view overflows in that direction.
		return createScrollPane(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	public static JScrollPane createScrollPane(Component view, int vsbPolicy, int hsbPolicy)
	{
		JScrollPane scrollPane = new JScrollPane(view, vsbPolicy, hsbPolicy);

		JLabel lrCorner = new JLabel(" ");
		lrCorner.setBorder(PartialBorder.TOP_LEFT);
		scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, lrCorner);

		scrollPane.getVerticalScrollBar().setBorder(PartialBorder.LEFT_ONLY);
		scrollPane.getHorizontalScrollBar().setBorder(PartialBorder.TOP_ONLY);
		return scrollPane;
	}

	public static JScrollPane stdScrollPane(Component view, JComponent headers)
	{
		// The headers become the column header view, and the view is never scrolled sideways
		// because the horizontal bar is set to never.
		JScrollPane scrollPane = new JScrollPane(view, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Configure header borders; use a blank label for corners
		headers.setBorder(PartialBorder.BOTTOM_ONLY);

		// The upper-right corner gets the same bottom line as the headers, so the line runs on
		// above the vertical bar.
		JLabel urCorner = new JLabel(" ");
		urCorner.setBorder(PartialBorder.BOTTOM_ONLY);

		JLabel lrCorner = new JLabel(" ");
		lrCorner.setBorder(PartialBorder.TOP_LEFT);

		scrollPane.setColumnHeaderView(headers);
		scrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, urCorner);
		scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, lrCorner);

		scrollPane.getVerticalScrollBar().setBorder(PartialBorder.LEFT_ONLY);
		scrollPane.getHorizontalScrollBar().setBorder(PartialBorder.TOP_ONLY);
		return scrollPane;
	}

	public static void scrollToTop(final JComponent component)
	{
		// Deferred with invokeLater so the scroll runs after events already queued, such as
		// revalidation after the content changes.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				component.scrollRectToVisible(TOP_RECT);
			}
		});
	}

	/*
	 * Various layout management methods for debugging. No prescripted order to these methods.
	 */

	public static void colorize(Component component)
	{
		// Recurses through containers. Only JComponents are painted, but other containers are
		// still descended into so their Swing children get colors.
		if (component instanceof JComponent)
		{
			((JComponent) component).setOpaque(true);
			((JComponent) component).setBackground(randomColor());
		}

		if (component instanceof Container)
		{
			for (Component subComponent : ((Container) component).getComponents())
			{
				colorize(subComponent);
			}
		}
	}

	/**
	 * Unlike colorize, only this component changes, not its children.
	 */
	public static void colorone(Component component)
	{
		if (component instanceof JComponent)
		{
			((JComponent) component).setOpaque(true);
			((JComponent) component).setBackground(randomColor());
		}
	}

	private static Color randomColor()
	{
		// Each channel is 192 plus 0..63, so it falls in 192..255 and the color stays light; for
		// example, draws of 0, 32 and 63 give (192, 224, 255).
		int r = 192 + random.nextInt(64);
		int g = 192 + random.nextInt(64);
		int b = 192 + random.nextInt(64);
		return new Color(r, g, b);
	}

	public static Box hLabel(String name, JComponent component)
	{
		// Builds one horizontal box holding the label, a 5-pixel gap, then the component.
		return LayoutHelpers.spaceHorz(5, new JLabel(name), component);
	}

	public static Box leftJustify(Component component)
	{
		// The trailing glue absorbs extra width and pushes the component left. rightJustify and
		// centerHorz put glue before it or on both sides, and the vertical versions do the same
		// along the height.
		Box box = Box.createHorizontalBox();
		box.add(component);
		box.add(horzGlue());
		return box;
	}

	public static Box pushToTop(Component component)
	{
		Box box = Box.createVerticalBox();
		box.add(component);
		box.add(vertGlue());
		return box;
	}

	public static Box rightJustify(Component component)
	{
		Box box = Box.createHorizontalBox();
		box.add(horzGlue());
		box.add(component);
		return box;
	}

	public static Box centerHorz(Component component)
	{
		Box box = Box.createHorizontalBox();
		box.add(horzGlue());
		box.add(component);
		box.add(horzGlue());
		return box;
	}

	public static Box centerVert(Component component)
	{
		Box box = Box.createVerticalBox();
		box.add(vertGlue());
		box.add(component);
		box.add(vertGlue());
		return box;
	}

	public static Box spaceHorz(int space, Component first, Component... theRest)
	{
		Box box = Box.createHorizontalBox();
		box.add(first);

		// A strut goes before each extra component, so n components get n-1 gaps; with only the
		// first component, the box holds just that one.
		for (Component component : theRest)
		{
			box.add(horzStrut(space));
			box.add(component);
		}

		return box;
	}

	public static Box spaceVert(int space, Component first, Component... theRest)
	{
		Box box = Box.createVerticalBox();
		box.add(first);

		for (Component component : theRest)
		{
			box.add(vertStrut(space));
			box.add(component);
		}

		return box;
	}

	public static void matchSize(JComponent... components)
	{
		// Starts from 0x0 and keeps the larger width and height separately, so preferred sizes
		// 80x20 and 60x25 give 80x25 for both; with no arguments nothing changes.
		Dimension size = new Dimension(0, 0);

		for (JComponent component : components)
		{
			Dimension bSize = component.getPreferredSize();
			size.width = (size.width < bSize.width) ? bSize.width : size.width;
			size.height = (size.height < bSize.height) ? bSize.height : size.height;
		}

		for (JComponent component : components)
		{
			// Setting the preferred, minimum and maximum sizes to the same value stops layout
			// managers from sizing these components differently.
			component.setPreferredSize(size);
			component.setMinimumSize(size);
			component.setMaximumSize(size);
		}
	}

	/**
	 * Removes the margins from the given buttons.
	 */
	public static void shrinkWrap(AbstractButton... buttons)
	{
		// One zero Insets object is given to every button.
		Insets shrinkWrap = new Insets(0, 0, 0, 0);

		for (AbstractButton button : buttons)
		{
			button.setMargin(shrinkWrap);
		}
	}

	/*
	 * A streamlined working set of glue and struts.
	 */

	public static Component horzGlue()
	{
		return Box.createHorizontalGlue();
	}

	public static Component vertGlue()
	{
		return Box.createVerticalGlue();
	}

	public static Component horzStrut(int width)
	{
		// Rigid areas with zero height (or zero width for vertStrut) give a fixed gap that does
		// not stretch.
		return Box.createRigidArea(new Dimension(width, 0));
	}

	public static Component vertStrut(int height)
	{
		return Box.createRigidArea(new Dimension(0, height));
	}

	/*
	 * A Border that puts lines on Some sides
	 */
	private static class PartialBorder
		extends AbstractBorder
	{
		/**
		 * A fixed gray is used for every line, whatever the look and feel.
		 */
		private static final Color BORDER_COLOR = new Color(130, 135, 144);

		// Predefined borders
		public static final Border TOP_ONLY = new PartialBorder(new Insets(1, 0, 0, 0));
		public static final Border LEFT_ONLY = new PartialBorder(new Insets(0, 1, 0, 0));
		public static final Border BOTTOM_ONLY = new PartialBorder(new Insets(0, 0, 1, 0));
		public static final Border RIGHT_ONLY = new PartialBorder(new Insets(0, 0, 0, 1));

		public static final Border TOP_LEFT = new PartialBorder(new Insets(1, 1, 0, 0));
		public static final Border NO_TOP = new PartialBorder(new Insets(0, 1, 1, 1));

		public static final Border ALL_SIDES = new PartialBorder(new Insets(1, 1, 1, 1));

		/**
		 * The insets also drive painting: a side gets a line only when its inset is exactly 1, and
		 * that inset reserves the pixel for it.
		 */
		private Insets margin;

		private PartialBorder(Insets insets)
		{
			margin = insets;
		}

		@Override
		public void paintBorder(Component c, Graphics graphics, int x, int y, int w, int h)
		{
			// The color and origin are restored at the end, so later painting with the same
			// Graphics is unaffected.
			Color oldColor = graphics.getColor();

			graphics.translate(x, y);
			graphics.setColor(BORDER_COLOR);

			// Line end points are inclusive, so the last column and row are w-1 and h-1; in a
			// 100x20 area the right line is drawn at x 99.
			w--;
			h--;

			if (margin.left == 1) graphics.drawLine(0, 0, 0, h);
			if (margin.top == 1) graphics.drawLine(0, 0, w, 0);
			if (margin.bottom == 1) graphics.drawLine(0, h, w, h);
			if (margin.right == 1) graphics.drawLine(w, 0, w, h);

			graphics.translate(-x, -y);
			graphics.setColor(oldColor);
		}

		@Override
		public Insets getBorderInsets(Component c)
		{
			// Returns the border's own Insets instance, so callers must not modify it; the
			// two-argument form copies the values into the caller's object instead.
			return margin;
		}

		@Override
		public Insets getBorderInsets(Component c, Insets insets)
		{
			insets.top = margin.top;
			insets.left = margin.left;
			insets.bottom = margin.bottom;
			insets.right = margin.right;
			return insets;
		}
	}

	/*
	 * Icon image collection for the main application and all secondary dialogs.
	 */
	private static List<Image> iconImageList = null;

	public static List<Image> getIconImageList()
	{
		// Built on the first call and then reused, the list holds four images from 16x16 to 64x64,
		// loaded from resources next to this class.
		if (iconImageList == null)
		{
			iconImageList = new LinkedList<>();
			iconImageList.add(new ImageIcon(LayoutHelpers.class.getResource("icon_16x16.png")).getImage());
			iconImageList.add(new ImageIcon(LayoutHelpers.class.getResource("icon_32x32.png")).getImage());
			iconImageList.add(new ImageIcon(LayoutHelpers.class.getResource("icon_48x48.png")).getImage());
			iconImageList.add(new ImageIcon(LayoutHelpers.class.getResource("icon_64x64.png")).getImage());
		}

		return iconImageList;
	}
}
