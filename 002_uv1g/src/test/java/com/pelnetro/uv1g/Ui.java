package com.pelnetro.uv1g;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the programs as a user does and works their windows as a user would.
 */
public final class Ui {

  private Ui() {
  }

  /** Runs UV1GApplication.main and returns the main window once it shows. */
  public static JFrame startMain(String... args) {
    UV1GApplication.main(args);
    return (JFrame) waitForWindow(w -> w instanceof JFrame && ((JFrame) w).getTitle().contains(UV1GApplication.TITLE));
  }

  /** The main window's ModelManager, the handler of every action. */
  public static Object manager() {
    return field(com.pelnetro.uv1g.actions.ActionManager.ACTION_FILE_NEW, "actionHandler");
  }

  /** Waits up to 15 s for the condition, read on the event thread, then asserts it. */
  public static void waitFor(java.util.function.BooleanSupplier condition) {
    for (int i = 0; i < 300 && !onEdt(condition::getAsBoolean); i++) pause(50);
    if (!onEdt(condition::getAsBoolean)) throw new AssertionError("condition not met in time");
  }

  /** The MainFrame's (or any object's) private field. */
  @SuppressWarnings("unchecked")
  public static <T> T field(Object owner, String name) {
    for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalArgumentException(name);
  }

  public static <T> T onEdt(Callable<T> task) {
    AtomicReference<T> result = new AtomicReference<>();
    AtomicReference<Exception> failure = new AtomicReference<>();
    try {
      SwingUtilities.invokeAndWait(() -> {
        try {
          result.set(task.call());
        } catch (Exception e) {
          failure.set(e);
        }
      });
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    if (failure.get() != null) throw new IllegalStateException(failure.get());
    return result.get();
  }

  public static void onEdt(Runnable task) {
    onEdt(() -> {
      task.run();
      return null;
    });
  }

  /** Posts a task that may open a modal dialog; returns at once. */
  public static void later(Runnable task) {
    SwingUtilities.invokeLater(task);
  }

  public static Window waitForWindow(Predicate<Window> match) {
    long end = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < end) {
      Window found = onEdt(() -> {
        for (Window w : Window.getWindows()) {
          if (w.isShowing() && match.test(w)) return w;
        }
        return null;
      });
      if (found != null) return found;
      pause(50);
    }
    throw new AssertionError("no such window showing");
  }

  /** Waits for a showing dialog whose title or text contains the given text. */
  public static JDialog waitForDialog(String text) {
    return (JDialog) waitForWindow(w -> w instanceof JDialog && (String.valueOf(((JDialog) w).getTitle()).contains(text)
        || !find(w, Component.class, c -> c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).contains(text)
            || c instanceof javax.swing.text.JTextComponent && String.valueOf(((javax.swing.text.JTextComponent) c).getText()).contains(text)).isEmpty()));
  }

  public static <T extends Component> List<T> find(Container root, Class<T> type, Predicate<? super T> match) {
    List<T> found = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c) && match.test(type.cast(c))) found.add(type.cast(c));
      if (c instanceof Container) found.addAll(find((Container) c, type, match));
    }
    return found;
  }

  public static AbstractButton button(Container root, String text) {
    List<AbstractButton> buttons = onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
    if (buttons.isEmpty()) throw new AssertionError("no button " + text);
    return buttons.get(0);
  }

  /** Clicks a button of a showing dialog; the click runs later, so a modal dialog may open from it. */
  public static void click(Container root, String text) {
    AbstractButton button = button(root, text);
    later(button::doClick);
  }

  public static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Clicks the item of a menu bar menu; the click runs later, so a modal dialog may open from it. */
  public static void menu(JFrame frame, String menu, String item) {
    AbstractButton found = onEdt(() -> {
      javax.swing.JMenuBar bar = frame.getJMenuBar();
      for (int i = 0; i < bar.getMenuCount(); i++) {
        if (menu.equals(bar.getMenu(i).getText())) {
          for (AbstractButton b : find(bar.getMenu(i).getPopupMenu(), AbstractButton.class, x -> item.equals(x.getText()))) return b;
        }
      }
      throw new AssertionError("no menu item " + menu + " > " + item);
    });
    later(found::doClick);
  }

  /** Types the text into the field key by key, as a user does. */
  public static void type(javax.swing.text.JTextComponent field, String text) {
    onEdt(() -> {
      for (char c : text.toCharArray()) {
        field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_UNDEFINED, c));
      }
    });
  }

  /** Answers the showing file chooser as a user does: picks the file and approves, or cancels when file is null. */
  public static void chooseFile(java.io.File file) {
    Window dialog = waitForWindow(w -> w instanceof JDialog && !find(w, javax.swing.JFileChooser.class, c -> true).isEmpty());
    onEdt(() -> {
      javax.swing.JFileChooser chooser = find(dialog, javax.swing.JFileChooser.class, c -> true).get(0);
      if (file == null) {
        chooser.cancelSelection();
      } else {
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      }
    });
  }
}
