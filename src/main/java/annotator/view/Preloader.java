/*
 * Shows a splash window holding a label and an indeterminate progress bar, built on the event
 * dispatch thread. Meanwhile the thread running run blocks until another thread calls stopRun.
 * stopRun clears running under the same lock and wakes the waiter, after which run posts the
 * window's disposal.
 */
package annotator.view;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Splash window shown while the configuration and the main window load; it runs on its own thread
 * until stopRun() closes it.
 */
public class Preloader implements Runnable {

	private JWindow window;

	private boolean running = true;

	public void run() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				window = new JWindow();
				JPanel panel = new JPanel(new BorderLayout(10, 10));
				panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
				JLabel label = new JLabel("TextAnnotator betöltése...");
				label.setFont(new Font("Dialog", Font.BOLD, 14));
				panel.add(label, BorderLayout.CENTER);
				JProgressBar progressBar = new JProgressBar();
				progressBar.setIndeterminate(true);
				panel.add(progressBar, BorderLayout.SOUTH);
				window.setContentPane(panel);
				window.pack();
				window.setLocationRelativeTo(null);
				window.setVisible(true);
			}
		});
		synchronized (this) {
			// The flag is checked before each wait, so a stopRun that comes before the wait, or a
			// spurious wakeup, cannot leave the thread stuck.
			while (running) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		// This task is queued after the creation task, so the event queue runs it only once window
		// has been set.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				window.dispose();
			}
		});
	}

	public synchronized void stopRun() {
		running = false;
		notifyAll();
	}
}
