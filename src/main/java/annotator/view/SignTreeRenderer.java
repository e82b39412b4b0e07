/*
 * Paints tree cells as a reused panel with a checkbox before a label, taking the text, colour,
 * tooltip and turned-on state from SignTreeModel nodes. Any other node type is drawn by a fresh
 * DefaultTreeCellRenderer. Because the same panel serves every row, each call resets the
 * properties that differ between rows. While the tree is disabled, the sign colours and tooltips
 * are replaced by the plain tree background.
 */
package annotator.view;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class SignTreeRenderer extends JPanel implements TreeCellRenderer {
	private static final long serialVersionUID = -5184915383534250960L;
	private JLabel label;
	private JCheckBox check;
	
	/**
	 * Both borders are 2 pixels wide, in the look-and-feel's tree background and selection
	 * colours, and are read once when the renderer is built.
	 */
	private Border unSelectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, UIManager.getColor("Tree.textBackground"));
	private Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, UIManager.getColor("Tree.selectionBackground"));

	public SignTreeRenderer() {
		check = new JCheckBox();
        check.setBorder(unSelectedBorder);
		label = new JLabel();
        label.setBorder(unSelectedBorder);
                            
        setLayout(new BorderLayout());
        add(check, BorderLayout.BEFORE_LINE_BEGINS);
        add(label, BorderLayout.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object signObject,
			boolean isSelected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		if(signObject instanceof SignTreeModel)
		{
			SignTreeModel sign = (SignTreeModel) signObject;
			
			label.setEnabled(tree.isEnabled());
			label.setText(sign.getName());
			
			
			// Leaves get the leaf icon, and other nodes get the open or closed folder icon
			// depending on whether they are expanded.
			if (leaf)
				label.setIcon(UIManager.getIcon("Tree.leafIcon"));
			else if (expanded)
				label.setIcon(UIManager.getIcon("Tree.openIcon"));
			else
				label.setIcon(UIManager.getIcon("Tree.closedIcon"));
			
			
			check.setEnabled(tree.isEnabled());
			// The checkbox mirrors the sign's turned-on flag on every paint.
			check.setSelected(sign.isTurnedOn());
			
			// Set before the isEnabled check below, so that check reflects the tree's current
			// state.
			setEnabled(tree.isEnabled());
			
			// The sign's color, tooltip and selection border are used only while the tree is
			// enabled. A disabled tree paints everything in the plain tree background.
			if(isEnabled())
			{
		        setBackground(sign.getColor());
		        setToolTipText(sign.getTag());
		        
		        if (isSelected){
		            check.setBorder(selectedBorder);
		            label.setBorder(selectedBorder);
		        }
		        else
		        {
		        	check.setBorder(unSelectedBorder);
			        label.setBorder(unSelectedBorder);
		        }
			}
			else
			{
				label.setBackground(UIManager.getColor("Tree.textBackground"));
				check.setBackground(UIManager.getColor("Tree.textBackground"));
				setBackground(UIManager.getColor("Tree.textBackground"));
				setToolTipText(null);
				check.setBorder(unSelectedBorder);
				label.setBorder(unSelectedBorder);
			}
			return this;
		}
		else
		{
			// Non-SignTreeModel values, such as plain tree nodes, fall back to a standard renderer
			// made anew on each call.
			DefaultTreeCellRenderer def = new DefaultTreeCellRenderer();
			
			Component comp =  def.getTreeCellRendererComponent(tree, signObject, isSelected, expanded, leaf, row, hasFocus);
			
			comp.setEnabled(tree.isEnabled());
			
			return comp;
		}
	}
}
