/*
 * Lays out the main split pane, with the read-only wrapping text area on the left and a disabled
 * tree of signs on the right. It builds the popup menu of signs and records which item and which
 * key stroke stand for which sign tag. It also paints annotation spans in the text as colored
 * highlights, working from an ordered list of start and end annotations. Every component sends its
 * mouse, key and menu events to the one shared action listener, and each component is created
 * lazily by its getter.
 */
package annotator.view;

import annotator.Annotation;
import annotator.Application;
import annotator.Sign;
import annotator.eventListener.MainActionListener;
import annotator.label.TextLabel;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.io.Serializable;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is a view class of the application.
 * 
 * It extends the functionality of JSplitPane.
 */
public class MainPane extends JSplitPane implements Serializable {

	/**
	 * An id for serializing this class.
	 */
	private static final long serialVersionUID = 5940156482518911391L;

	private Application application;

	/**
	 * This class manages the actions, whether it is a mouse action, a menu click or another action.
	 */
	private MainActionListener actionListener;

	private TextLabel labels;

	/**
	 * It is a jScrollPane in which there's the sign tree.
	 */
	private JScrollPane signScrollPane = null;

	/**
	 * A tree for holding a signtagset.
	 */
	private JTree signTree = null;

	/**
	 * It is a jMenuItem to remove a sign.
	 */
	private JMenuItem removeSignMenuItem = null;

	/**
	 * Filled by getSignMenu, mapping each popup item to its sign's tag, with keys matched by item
	 * text.
	 */
	private TreeMap<JMenuItem, String> menuMarkup;

	/**
	 * Maps key strokes to sign tags; keys match by key code only, so for signs sharing a key code
	 * the later one replaces the earlier value.
	 */
	private TreeMap<KeyStroke, String> keyStrokeMarkup;

	/**
	 * It packages a jTextArea that can scroll the main text.
	 */
	private JScrollPane textScrollPane = null;

	/**
	 * It is a jTextArea which shows the main text, it has a custom getToolTipText() method.
	 */
	private JTextArea mainTextArea = null;

	public MainPane(Application app, MainActionListener listener, TextLabel labels) {

		super();

		application = app;
		actionListener = listener;
		this.labels = labels;

		initialize();
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * This method initializes this Pane.
	 * 
	 * @return void
	 */
	private void initialize() {

		// set size on this pane
		this.setSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(800, 600));

		setLeftComponent(getTextScrollPane());
		setDividerSize(2);
		setDividerLocation(0.7);
		// Gives the text side 70 percent of any width gained or lost on resizing.
		setResizeWeight(0.7);

		setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		this.setContinuousLayout(true);
		this.setLeftComponent(getTextScrollPane());
		this.setRightComponent(getSignScrollPane());
		// Creates the text area if it does not yet exist and starts it empty.
		getMainTextArea().setText("");

		// Called once here only so that menuMarkup and keyStrokeMarkup are non-null before
		// turnOnPopupItems or turnOffPopupItems runs; the returned menu is discarded.
		getSignMenu();
	}

	/**
	 * Each call builds a new popup and new maps that replace the earlier ones, so the toggle
	 * methods act only on the items of the latest menu.
	 */
	public JPopupMenu getSignMenu() {

		JPopupMenu signMenu = new JPopupMenu();

		signMenu.add(getRemoveSignMenuItem());
		signMenu.addSeparator();

		menuMarkup = new TreeMap<JMenuItem, String>(new JMenuItemComparator());
		keyStrokeMarkup = new TreeMap<KeyStroke, String>(
				new KeyStrokeComparator());

		Sign sign;
		// The tags come from the sign set for the listener's current popup position, while each
		// Sign object is looked up by tag in the full set.
		for (String tag : getApplication().getSigns(
				actionListener.getPopupMenuPosition()).keySet()) {
			sign = getApplication().getSigns().get(tag);

			JMenuItem menuItem = new JMenuItem(sign.getName());
			if (sign.getKeyStroke() != null) {
				menuItem.setAccelerator(sign.getKeyStroke());
				// A sign with a key stroke gets it both as the item's accelerator and as a map
				// entry, so key events can be traced back to its tag.
				keyStrokeMarkup.put(sign.getKeyStroke(), sign.getTag());
			}

			menuItem.addActionListener(actionListener);
			menuMarkup.put(menuItem, sign.getTag());

			signMenu.add(menuItem);

		}

		return signMenu;
	}

	/**
	 * This method initializes removeSignMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getRemoveSignMenuItem() {
		if (removeSignMenuItem == null) {
			removeSignMenuItem = new JMenuItem();
			removeSignMenuItem.setText(labels.get("removeSignMenuItem"));
			removeSignMenuItem.addActionListener(actionListener);
		}
		return removeSignMenuItem;
	}

	public TreeMap<JMenuItem, String> getMenuMarkup() {
		return menuMarkup;
	}

	public void setMenuMarkup(TreeMap<JMenuItem, String> menuMarkup) {
		this.menuMarkup = menuMarkup;
	}

	public TreeMap<KeyStroke, String> getKeyStrokeMarkup() {
		return keyStrokeMarkup;
	}

	public void setKeyStrokeMarkup(TreeMap<KeyStroke, String> keyStrokeMarkup) {
		this.keyStrokeMarkup = keyStrokeMarkup;
	}

	public void turnOnPopupItems() {

		// Covers only the sign items of the latest popup; the remove item is not in the map and
		// keeps its state.
		for (JMenuItem menuItem : menuMarkup.keySet()) {
			menuItem.setEnabled(true);
		}

	}

	public void turnOffPopupItems() {

		for (JMenuItem menuItem : menuMarkup.keySet()) {
			menuItem.setEnabled(false);
		}

	}

	/**
	 * This method initializes textScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	public JScrollPane getTextScrollPane() {
		if (textScrollPane == null) {
			textScrollPane = new JScrollPane();
			textScrollPane.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(null,
							labels.get("editorTitle"),
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION, new Font("Dialog",
									Font.BOLD, 12), new Color(51, 51, 51)),
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
			textScrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			textScrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			textScrollPane.setViewportView(getMainTextArea());
		}
		return textScrollPane;
	}

	/**
	 * This method initializes mainTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	public JTextArea getMainTextArea() {
		if (mainTextArea == null) {

			// Uses the custom area so that annotation tooltips appear; the shared listener
			// receives its mouse, motion and key events.
			mainTextArea = new CustomToolTipedTextArea(getApplication());
			mainTextArea.setEditable(false);
			mainTextArea.setLineWrap(true);
			mainTextArea.addMouseListener(actionListener);
			mainTextArea.addMouseMotionListener(actionListener);
			mainTextArea.addKeyListener(actionListener);
			mainTextArea.setFont(new Font("Arial", Font.PLAIN, 12));
		}
		return mainTextArea;
	}

	/**
	 * This method initializes signScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	public JScrollPane getSignScrollPane() {
		if (signScrollPane == null) {
			signScrollPane = new JScrollPane();
			signScrollPane.setPreferredSize(new Dimension(200, 600));
			signScrollPane.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(null,
							labels.get("paletteTitle"),
							TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION, new Font("Dialog",
									Font.BOLD, 12), new Color(51, 51, 51)),
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
			signScrollPane
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			signScrollPane
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			signScrollPane.setEnabled(false);
			signScrollPane.setViewportView(getSignTree());

			signScrollPane.revalidate();
		}
		return signScrollPane;
	}

	public JTree getSignTree() {

		if (signTree == null) {

			DefaultMutableTreeNode virtualNode = new DefaultMutableTreeNode(
					labels.get("virtualRootText"));

			// Top-level sign nodes are hung under one virtual root so they display as a single
			// tree.
			Set<SignTreeModel> roots = SignTreeModel.buildTreeModel(getApplication().getSigns());
			for (SignTreeModel root : roots) {
				// The root whose tag equals this literal is left out of the tree.
				if (root.getTag().equals("torlendo")) {
					continue;
				}
				virtualNode.add(root);
			}

			signTree = new JTree(virtualNode);

			signTree.setCellRenderer(new SignTreeRenderer());
			signTree.addMouseListener(actionListener);
			signTree.setPreferredSize(new Dimension(200, 600));
			signTree.setEnabled(false);
		}

		return signTree;
	}

	public void removeHighLight() {
		// Reads the field directly, so the text area must already exist; initialize creates it at
		// construction.
		Highlighter highlighter = mainTextArea.getHighlighter();

		Highlighter.Highlight[] highlights = highlighter.getHighlights();

		// Removes every highlight on the text area, including any not added by showHighLight.
		for (int i = 0; highlights != null && i < highlights.length; ++i) {
			highlighter.removeHighlight(highlights[i]);
		}

	}

	/**
	 * Expects annotations in document order and properly nested, with each end closing the most
	 * recent open start. An end with no open start makes stack.remove fail, and positions outside
	 * the text make addHighlight throw BadLocationException.
	 */
	public void showHighLight(Vector<Annotation> annotations)
			throws BadLocationException {
		// remove the previous higlights before setting new
		removeHighLight();

		// get highlighter from mainTextArea
		Highlighter highlighter = mainTextArea.getHighlighter();

		// Holds the open start annotations, innermost last.
		Vector<Annotation> stack = new Vector<Annotation>();
		Annotation begin;
		Annotation end;
		Annotation prevBegin;

		Annotation prevEnd = null;

		for (int i = 0; i < annotations.size(); ++i) {

			Annotation annot = annotations.get(i);

			if (annot.isStart()) {
				prevBegin = stack.size() > 0 ? stack.get(stack.size() - 1)
						: null;
				begin = annot;
				stack.add(begin);

				// Paints the stretch of the enclosing span that lies before the new nested start,
				// in the enclosing sign's color, when that sign is on and the stretch is
				// non-empty.
				if (prevBegin != null
						&& begin.getPosition() - prevBegin.getPosition() > 0
						&& prevBegin.getSign().isTurnedOn()) {

					highlighter
							.addHighlight(
									prevBegin.getPosition(),
									begin.getPosition(),
									new DefaultHighlighter.DefaultHighlightPainter(
											prevBegin.getSign().getColor()));
				}

				// After a new start, the next end closes a span opened since the last end, so its
				// highlight must begin at that span's start.
				prevEnd = null;
			} else {
				begin = stack.remove(stack.size() - 1);
				end = annot;

				Sign sign = end.getSign();

				// A switched-off sign paints nothing and leaves prevEnd unchanged.
				if (!sign.isTurnedOn()) {
					continue;
				}

				// Worked case, with outer span 0..10 and inner span 3..6: start 3 paints 0..3 in
				// the outer color, end 6 finds prevEnd null and paints 3..6 in the inner color,
				// and end 10 then paints only 6..10 in the outer color.
				if (prevEnd == null) {
					highlighter.addHighlight(begin.getPosition(),
							end.getPosition(),
							new DefaultHighlighter.DefaultHighlightPainter(sign
									.getColor()));
				} else if (end.getPosition() - prevEnd.getPosition() > 0) {
					// Continues from where the previously closed nested span ended, painting only
					// the remaining tail of this span.
					highlighter
							.addHighlight(
									prevEnd.getPosition(),
									end.getPosition(),
									new DefaultHighlighter.DefaultHighlightPainter(
											sign.getColor()));
				}

				prevEnd = end;
			}
		}

	}
}
