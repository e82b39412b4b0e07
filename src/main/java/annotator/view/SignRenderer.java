package annotator.view;

import annotator.Sign;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Creates a class to renderer the cells of the {@link javax.swing.JTable} that stores the labels.
 * The renderer will use the color stored in the label object.
 * 
 */
public class SignRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 957227979423954209L;
	
	/**
	 * Border if not selected.
	 */
    private Border unSelectedBorder;
    
    /**
     * Border if selected.
     */
    private Border selectedBorder;

	/**
	 * @param table the table whose colors are used for the borders
	 */
	public SignRenderer(JTable table)
	{
		super();
		
        // The renderer is opaque so that the sign's color set with setBackground is actually
        // painted.
        setOpaque(true);
        // Both borders have the same 2-pixel width, so switching between them on selection does
        // not move the cell. They use colors read from the table at construction time.
        unSelectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, table.getBackground());
        selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, table.getSelectionBackground());
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object labelObject, boolean isSelected, boolean hasFocus, int row, int col)
	{
        // Only Sign values can reach this renderer. Column 1 of SignTableModel returns the Sign
        // itself.
        Sign label = (Sign) labelObject;
        setText(label.getName());
        setBackground(label.getColor());
        setToolTipText(label.getTag());
        
        if (isSelected)
            setBorder(selectedBorder);
        else 
        	setBorder(unSelectedBorder);
        
        return this;
	}
}
