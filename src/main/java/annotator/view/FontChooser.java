/*
 * Builds a modal dialog from a family list, a style box and a size spinner, each of which calls
 * updatePreview on change, so the preview label carries the font they describe. OK copies the
 * preview's font into selectedFont and disposes the dialog. Cancel only disposes it, so
 * getSelectedFont stays null. The constructor builds and centres the dialog but does not show it;
 * because the dialog is modal, the caller's showing call returns once a button has closed it.
 */
package annotator.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Modal dialog to pick a font family, style and size, with a preview; getSelectedFont() is null
 * unless it was closed with OK.
 */
public class FontChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Each entry's index is passed as the Font style: 0 plain, 1 bold, 2 italic, 3 bold and
	 * italic, matching Font.PLAIN, Font.BOLD, Font.ITALIC and their sum, so the order must stay as
	 * it is.
	 */
	private static final String[] STYLES = { "Normál", "Félkövér", "Dőlt", "Félkövér dőlt" };

	private JList<String> familyList = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

	private JComboBox<String> styleBox = new JComboBox<String>(STYLES);

	/**
	 * Starts at 12 and runs from 6 to 72 in steps of 1; its values are Integers, which the cast in
	 * updatePreview depends on.
	 */
	private JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 6, 72, 1));

	private JLabel preview = new JLabel("Árvíztűrő tükörfúrógép 0123", SwingConstants.CENTER);

	private Font selectedFont = null;

	public FontChooser(Frame owner) {
		super(owner, "Betűtípus", true);
		// When Dialog is not an installed family, the first family is selected instead, so the
		// first preview has a family.
		familyList.setSelectedValue("Dialog", true);
		if (familyList.getSelectedIndex() < 0) {
			familyList.setSelectedIndex(0);
		}
		familyList.addListSelectionListener(e -> updatePreview());
		styleBox.addActionListener(e -> updatePreview());
		sizeSpinner.addChangeListener(e -> updatePreview());

		JPanel choices = new JPanel(new GridLayout(1, 3, 5, 5));
		choices.add(new JScrollPane(familyList));
		choices.add(styleBox);
		choices.add(sizeSpinner);

		preview.setPreferredSize(new Dimension(400, 80));
		preview.setBorder(BorderFactory.createTitledBorder("Előnézet"));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedFont = preview.getFont();
				dispose();
			}
		});
		JButton cancelButton = new JButton("Mégse");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().add(choices, BorderLayout.NORTH);
		getContentPane().add(preview, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// No listener has fired for the initial selection, so the preview font is set once here,
		// before packing.
		updatePreview();
		pack();
		setLocationRelativeTo(owner);
	}

	private void updatePreview() {
		preview.setFont(new Font(familyList.getSelectedValue(), styleBox.getSelectedIndex(), (Integer) sizeSpinner.getValue()));
	}

	public Font getSelectedFont() {
		return selectedFont;
	}
}
