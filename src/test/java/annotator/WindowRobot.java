/*
 * Answers the Swing dialogs of the annotator from a daemon thread that runs a scan on the event
 * dispatch thread every 50 milliseconds. The scan accepts and counts a suggestion dialog, and
 * passes a font chooser to fontAction. It gives a file chooser nextFile and approves it, and
 * records a message box's message before closing the box. Tests set nextFile or fontAction before
 * the action that opens a dialog, and read messages or suggestions afterwards. waitForWindow polls
 * for another shown main window, onEdt runs a task on the event thread and hands back its value or
 * exception, and button and find search a component tree depth-first.
 */
package annotator;

import annotator.view.FontChooser;
import annotator.view.MainView;
import annotator.view.PopCB;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the annotator window as a person would: answers the dialogs it opens (the file chooser,
 * the font chooser, the suggestion dialog and the message boxes) from a background thread.
 */
public class WindowRobot {

	/** The file the next file chooser opens. */
	public static volatile File nextFile;

	/** What the next font chooser does before it is closed. */
	public static volatile Consumer<FontChooser> fontAction = f -> button(f, "Mégse").doClick();

	/** The messages of the message boxes shown so far. */
	public static final List<String> messages = new CopyOnWriteArrayList<String>();

	/** How many suggestion dialogs were accepted. */
	public static volatile int suggestions = 0;

	static {
		// Started once, when the class is loaded; an exception in one pass is printed and the loop
		// goes on, so a dialog still showing is met again on the next pass.
		Thread answering = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(50);
					// invokeAndWait runs the scan on the event thread and blocks until it ends, so
					// the next sleep starts only afterwards and two scans never overlap.
					SwingUtilities.invokeAndWait(WindowRobot::answer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// As a daemon, the endless loop does not keep the JVM alive once the tests finish.
		answering.setDaemon(true);
		answering.start();
	}

	private static void answer() {
		for (Window window : Window.getWindows()) {
			// Only visible dialogs are handled; frames, such as the main window, are passed over.
			if (!(window instanceof Dialog) || !window.isShowing()) {
				continue;
			}
			if (window instanceof PopCB) {
				suggestions++;
				((PopCB) window).getOKButton().doClick();
			} else if (window instanceof FontChooser) {
				fontAction.accept((FontChooser) window);
			} else if (find(window, JFileChooser.class) != null) {
				JFileChooser chooser = find(window, JFileChooser.class);
				chooser.setSelectedFile(nextFile);
				chooser.approveSelection();
			} else if (find(window, JOptionPane.class) != null) {
				JOptionPane pane = find(window, JOptionPane.class);
				messages.add(String.valueOf(pane.getMessage()));
				System.err.println("message box: " + pane.getMessage());
				// CLOSED_OPTION makes the pane report the result of closing its window, and
				// dispose stops it showing, so the next pass does not record the same message
				// again.
				pane.setValue(JOptionPane.CLOSED_OPTION);
				window.dispose();
			}
		}
	}

	/**
	 * The shown annotator window other than the one given.
	 */
	public static MainView waitForWindow(MainView other) throws Exception {
		// 600 rounds of 50 ms give the window about 30 seconds to appear before the
		// AssertionError.
		for (int i = 0; i < 600; i++) {
			for (Frame frame : Frame.getFrames()) {
				// Passing the current window as other yields the one opened after it; passing null
				// yields any shown main window.
				if (frame instanceof MainView && frame.isShowing() && frame != other) {
					return (MainView) frame;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window");
	}

	/**
	 * Runs task on the event thread and waits; an exception thrown by the task is stored in error
	 * and rethrown on the calling thread, otherwise the task's value, possibly null, is returned.
	 */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/**
	 * Returns the first button, in depth-first order, whose text equals text exactly, or null when
	 * there is none; text itself must not be null.
	 */
	public static AbstractButton button(Container container, String text) {
		for (AbstractButton button : findAll(container, AbstractButton.class, new CopyOnWriteArrayList<AbstractButton>())) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		return null;
	}

	/**
	 * First component of the given type in depth-first order, a parent before its children, or
	 * null when there is none.
	 */
	public static <T extends Component> T find(Container container, Class<T> type) {
		List<T> found = findAll(container, type, new CopyOnWriteArrayList<T>());
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Adds each matching descendant to found, testing a component before descending into it; the
	 * container passed in is not itself tested.
	 */
	private static <T extends Component> List<T> findAll(Container container, Class<T> type, List<T> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				findAll((Container) c, type, found);
			}
		}
		return found;
	}
}
