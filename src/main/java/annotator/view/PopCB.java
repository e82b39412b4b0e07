/*
 * Shows a modal dialog that lists the annotations of one sign, one row per start annotation, each
 * with a checkbox and an excerpt of the surrounding text in which the annotated span is bold. The
 * constructor copies the given vector into finalNotations, builds the panel tree lazily through
 * the getters, and then fills the scrolled inner panel row by row with SpringLayout. A single
 * PopupEventListener receives the window, button and checkbox events. Each excerpt reaches back
 * and forward from the annotated span until a sixth space, a newline or the end of the text.
 */
package annotator.view;

import annotator.Annotation;
import annotator.eventListener.PopupEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * It implements the popup window which shown when
 * multiple annotations are appropriate for a part of the text
 *
 */
public class PopCB extends JDialog
{

	private static final long serialVersionUID = -8793901363196362080L;
	private JFrame superFrame = null;
    /**
     * This is the main jPanel.
     */
    private JPanel jPanel = null;
    /**
     * This is the bottom jPanel.
     */
    private JPanel lowerJPanel = null;
    private JButton okButton = null;
    /**
     * Untic all checkboxes.
     */
    private JButton clearButton = null;
    /**
     * This is the scroll pane which contains the jPanel appropriate for the annotations.
     */
    private JScrollPane jScrollPane = null;
    private JPanel innerJPanel = null;
    private Vector<Annotation> notations;
    private Vector<Annotation> finalNotations;
    private Vector<Annotation> missedNotations;
    private String doc;
    private int from;
    private int currentStartPos;
	/**
	 * One listener instance, bound to this dialog, is registered on the window, both buttons and
	 * every row checkbox.
	 */
	private PopupEventListener popupEventListener = new PopupEventListener(this);

    /**
     * Constructs a PopCB.
     *
     * @param frame  JFrame
     * @param doc the annotated text
     * @param notations the annotations to choose from
     * @param currentStartPos start position to highlight, or -1
     */
    public PopCB(JFrame frame, String doc, Vector<Annotation> notations, int currentStartPos)
    {
        // Title is the first annotation's sign name followed by half the vector size, so six
        // annotations give "(3)"; the vector must not be empty.
        super(frame, notations.get(0).getSign().getName() + " (" + (notations.size() / 2) + ")", true);
        
        addWindowListener(popupEventListener);
        
        this.superFrame = frame;
        // Starts as a copy of every annotation, matching the checkboxes, which all start selected;
        // the notations field keeps the caller's own vector.
        this.finalNotations = new Vector<Annotation>(notations);
        this.missedNotations = new Vector<Annotation>();
        this.notations = notations;
        this.doc = doc;
        this.currentStartPos = currentStartPos;

        // Must run before doScrollPaneLayout, which reads the innerJPanel field directly and
        // expects getJPanel to have created it.
        initialize();

        doScrollPaneLayout();
    }

    /**
     * Initializes the dialog
     */
    private void initialize()
    {
        setMinimumSize(new Dimension(400, 150));
        setMaximumSize(new Dimension(400, 600));
        // Height grows 30 pixels per annotation plus 20 and is capped by the parent's height,
        // minus 20; for example, four annotations in a 700-pixel frame give min(140, 700) - 20 =
        // 120.
        setSize(400, Math.min((notations.size() * 30) + 20, superFrame.getHeight()) - 20);
        setContentPane(getJPanel());
        setLocationRelativeTo(superFrame); // center on the parent frame
    }

    /**
     * Creates the main jPanel (center and bottom jPanels to be exact).
     */
    private JPanel getJPanel()
    {
        // Each lazy getter builds its component only once, so repeated calls return the same
        // instance.
        if (jPanel == null)
        {
            jPanel = new JPanel();
            jPanel.setLayout(new BorderLayout());
            jPanel.add(getJScrollPane(), BorderLayout.CENTER);
            jPanel.add(getLowerJPanel(), BorderLayout.SOUTH);
        }
        return jPanel;
    }

    /**
     * Creates a bottom jPanel.
     */
    private JPanel getLowerJPanel()
    {
        if (lowerJPanel == null)
        {
            lowerJPanel = new JPanel();
            lowerJPanel.setLayout(new BoxLayout(lowerJPanel, BoxLayout.X_AXIS));

            lowerJPanel.add(getOKButton());
            lowerJPanel.add(getClearButton());
        }
        return lowerJPanel;
    }

    /**
     * Creates the scroll panel's inner jPanel.
     */
    private JPanel getInnerJPanel()
    {
        if (innerJPanel == null)
        {
            innerJPanel = new JPanel();
            innerJPanel.setLayout(new SpringLayout());
        }
        return innerJPanel;
    }

    /**
     * Creates a scroll panel.
     */
    private JScrollPane getJScrollPane()
    {
        if (jScrollPane == null)
        {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getInnerJPanel());
            jScrollPane.setMinimumSize(new Dimension(400, 50));
            jScrollPane.setMinimumSize(new Dimension(400, 500));
        }
        return jScrollPane;
    }

    /**
     * Creates an Ok button.
     */
    public JButton getOKButton()
    {
        if (okButton == null)
        {
            okButton = new JButton();
            okButton.addActionListener(popupEventListener);
            okButton.setText("OK");
        }
        return okButton;
    }

    /**
     * Creates a clear button.
     */
    public JButton getClearButton()
    {
        if (clearButton == null)
        {
            clearButton = new JButton();
            clearButton.addActionListener(popupEventListener);
            clearButton.setText("Minden jelölés törlése");
        }
        return clearButton;
    }

    /**
     * Fills the scroll pane's inner panel with a checkbox and a text excerpt
     * for each annotation and lays them out.
     */
    private void doScrollPaneLayout()
    {
        SpringLayout layout = (SpringLayout) innerJPanel.getLayout();
        Spring xPad = Spring.constant(5);
        Spring yPad = Spring.constant(5);
        Spring xInitialSpring = Spring.constant(5);
        Spring yInitialSpring = Spring.constant(5);

        SpringLayout.Constraints componentCons = null;
        SpringLayout.Constraints checkboxCons = null;
        SpringLayout.Constraints textPanelCons = null;

        boolean isFirstRow = true;
        
        for(Annotation annot : notations)
        {
            // Only start annotations make rows; each reads its end position from
            // getPairAnnotation.
            if(annot.isStart())
            {
                int beginIndex;                
            	String textPaneText;                
            	beginIndex = getBeginIndex(annot.getPosition());

                // This first excerpt ends exactly at the annotation's end and is used only to
                // locate the annotated text.
                textPaneText = doc.substring(beginIndex, annot.getPairAnnotation().getPosition());
                
                // The annotated text is a suffix of the excerpt, so lastIndexOf yields its offset
                // there; for example, with beginIndex 10 and an annotation from 25 to 30, from is
                // 15.
                this.from = textPaneText.lastIndexOf(doc.substring(annot.getPosition(), annot.getPairAnnotation().getPosition()));

                int endIndex = getEndIndex(annot.getPairAnnotation().getPosition());

                // The final excerpt runs to getEndIndex, so the offset computed above still points
                // at the annotated text.
                textPaneText = doc.substring(beginIndex, endIndex);                
                int length = annot.getPairAnnotation().getPosition() - annot.getPosition();                
                AnnotatorCheckbox checkbox = new AnnotatorCheckbox(annot);                
                checkbox.setSelected(true);
                checkbox.addItemListener(popupEventListener);                
                JTextPane textPane = new JTextPane();
                textPane.setEditable(false);                
                StyledDocument styledDoc = textPane.getStyledDocument();
                textPane.setText(textPaneText);                
                // A value of -1 disables highlighting; otherwise only the row whose start equals
                // currentStartPos gets a cyan background.
                if (currentStartPos != -1 && annot.getPosition() == currentStartPos)
                {
                    textPane.setBackground(Color.cyan);
                }
                else
                {
                    textPane.setBackground(Color.white);     
                }
                Style style = textPane.addStyle("BOLD", null);  
                StyleConstants.setBold(style, true);                                 
                // Runs after setText so the offsets refer to the excerpt; in the example above,
                // characters 15 to 19 become bold.
                styledDoc.setCharacterAttributes(from, length, textPane.getStyle("BOLD"), true);                                  
              
                innerJPanel.add(checkbox);
                innerJPanel.add(textPane);

                // componentCons holds the checkbox constraints here and the text pane constraints
                // below. Rows after the first are placed 5 pixels below the previous text pane's
                // bottom edge.
                componentCons = layout.getConstraints(checkbox);
                checkboxCons = componentCons;
                componentCons.setX(xInitialSpring);
                componentCons.setY(isFirstRow ? yInitialSpring : Spring.sum(yPad, textPanelCons.getConstraint(SpringLayout.SOUTH)));
                
                componentCons = layout.getConstraints(textPane);
                componentCons.setWidth(Spring.constant(300));
                // The text pane sits 5 pixels right of its checkbox's east edge, and both share
                // the same top.
                componentCons.setX(Spring.sum(xPad, checkboxCons.getConstraint(SpringLayout.EAST)));
                componentCons.setY(isFirstRow ? yInitialSpring : Spring.sum(yPad, textPanelCons.getConstraint(SpringLayout.SOUTH)));

                textPanelCons = componentCons;
                
                isFirstRow = false;

            }
        }

        // The inner panel's preferred extent follows the last row's text pane plus 5 pixels of
        // padding; at least one start annotation is required, since componentCons and
        // textPanelCons are only set inside the loop.
        SpringLayout.Constraints pCons = layout.getConstraints(innerJPanel);
        pCons.setConstraint(SpringLayout.SOUTH, Spring.sum(yPad, componentCons.getConstraint(SpringLayout.SOUTH)));
        pCons.setConstraint(SpringLayout.EAST, Spring.sum(xPad, textPanelCons.getConstraint(SpringLayout.EAST)));
    }

    /**
     * Walks left from pos and counts spaces, including one at pos itself. At the sixth space it
     * steps forward one, so the excerpt starts just after that space. At a newline it stops on the
     * newline, which the excerpt then includes. The loop never examines index 0, so reaching it
     * returns 0.
     */
    private int getBeginIndex(int pos)
    {
        int counter = 0;

        int beginIndex = pos;

        while (counter < 6 && beginIndex > 0)
        {
            if ((doc.charAt(beginIndex) + "").equals(" ")) counter++;

            if((doc.charAt(beginIndex) + "").equals("\n"))
                break;

            if (counter == 6)
            {
                beginIndex++;
                break;
            }
            beginIndex--;
        }
        return beginIndex;
    }

    /**
     * Walks right from the annotation's exclusive end and stops on a newline or on the sixth
     * space. Neither is included, because substring excludes the end index; at the text's end it
     * returns doc.length().
     */
    private int getEndIndex(int pos)
    {
        int counter = 0;        
        int endIndex = pos;        
        while (counter < 6 && endIndex < doc.length())
        {
            if ((doc.charAt(endIndex) + "").equals(" "))
                counter++;
            if (((doc.charAt(endIndex) + "").equals("\n")) || counter == 6)
                break;
            endIndex++;        
        }       
        return endIndex;   
    }

    public Vector<Annotation> getFinalNotations()
    {
        return finalNotations;
    }

    /**
     * untick all checkboxes
     */
    public void unsignCheckboxes()
    {
        // Only JCheckBox children are touched. The text panes added beside them are skipped.
        Component[] comps = innerJPanel.getComponents();
        for(Component comp : comps)
        {
            if(comp instanceof JCheckBox)
            {
                ((JCheckBox)comp).setSelected(false);
            }
        }

    }

}
