package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.logging.Handler;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import model.App;
import model.Card;
import model.Family;
import model.FontType;
import model.Word;

/**
 * Starts the program as its users do, through App.main, and works its windows: clicks go to the
 * window at the place of the component, dialogs are answered where they open.
 */
public class ProgramDriver {

	/**
	 * Starts the program on an empty library, as on a machine where it never ran.
	 */
	public static BasicWindow freshStart() throws Exception {
		stop();
		deleteTree(App.BASE_PATH);
		new File(System.getProperty("user.home")).mkdirs();
		return startAnew();
	}

	/**
	 * Starts the program over the library on disk as a new JVM does, numbering families from 1.
	 */
	public static BasicWindow startAnew() throws Exception {
		Field familyId = Family.class.getDeclaredField("currentId");
		familyId.setAccessible(true);
		familyId.setInt(null, 1);
		Family.rootFamily = null;
		return restart();
	}

	/**
	 * Closes the program's windows and starts it again over the library on disk.
	 */
	public static BasicWindow restart() throws Exception {
		stop();
		App.main(new String[0]);
		return mainWindow();
	}

	public static BasicWindow mainWindow() throws Exception {
		return onEdt(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof BasicWindow && f.isShowing()) {
					return (BasicWindow) f;
				}
			}
			throw new AssertionError("no main window");
		});
	}

	public static void stop() throws Exception {
		for (Handler h : App.LOGGER.getHandlers()) {
			App.LOGGER.removeHandler(h);
		}
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Waits until the events queued so far, and what they started, are handled.
	 */
	public static void settle() throws Exception {
		onEdt(() -> null);
	}

	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container) c, type, test));
			}
		}
		return found;
	}

	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		List<T> found = findAll(root, type, test);
		if (found.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " found");
		}
		return found.get(0);
	}

	/**
	 * Clicks the middle of the component through its window, which hands the events to the
	 * component that listens at that place. Clicks that open a modal dialog must not wait.
	 */
	public static void click(Component c, int clickCount, boolean wait) throws Exception {
		Runnable click = () -> {
			Window w = SwingUtilities.getWindowAncestor(c);
			// Lays out what was added since the last paint, as the paint before a user's click does.
			w.validate();
			Point p = SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, w);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				int buttonDown = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
				w.dispatchEvent(new MouseEvent(w, id, System.currentTimeMillis(), buttonDown, p.x, p.y, clickCount, false, MouseEvent.BUTTON1));
			}
		};
		if (wait) {
			SwingUtilities.invokeAndWait(click);
		} else {
			SwingUtilities.invokeLater(click);
		}
	}

	public static void click(Component c) throws Exception {
		click(c, 1, true);
	}

	public static void doubleClick(Component c) throws Exception {
		click(c, 1, true);
		click(c, 2, true);
	}

	/**
	 * Waits for a modal dialog holding a component of the given type.
	 */
	public static <T extends Component> T dialogWith(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			T found = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && !findAll((JDialog) w, type, t -> true).isEmpty()) {
						return findAll((JDialog) w, type, t -> true).get(0);
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName());
	}

	/**
	 * Answers the next message, confirm or input dialog and returns its message.
	 */
	public static String answer(Object value, String input) throws Exception {
		JOptionPane pane = dialogWith(JOptionPane.class);
		return onEdt(() -> {
			String message = String.valueOf(pane.getMessage());
			if (input != null) {
				pane.setInputValue(input);
			}
			pane.setValue(value);
			return message;
		});
	}

	public static String answer(Object value) throws Exception {
		return answer(value, null);
	}

	/**
	 * Approves the next file chooser with the given file.
	 */
	public static void choose(File file) throws Exception {
		JFileChooser chooser = dialogWith(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/**
	 * Writes a card as the creation window does, into the given families.
	 */
	public static Card saveCard(String word1, String word2, Family... families) throws Exception {
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(50, 50, 100, 50);
		Card card = new Card(new Word(word1, FontType.LOWER_CASE), new Word(word2, FontType.UPPER_CASE), image, List.of(families));
		card.save();
		for (Family f : families) {
			f.addChildCard(card);
			f.save();
		}
		return card;
	}

	public static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
