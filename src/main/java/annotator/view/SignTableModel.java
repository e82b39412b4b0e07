package annotator.view;

import annotator.Sign;
import annotator.eventListener.MainActionListener;
import annotator.label.TextLabel;

import java.io.Serializable;
import java.util.Collection;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Holds the data between the table model and a {@link java.util.Vector} of {@link annotator.Sign}.
 *
 */
public class SignTableModel extends AbstractTableModel implements Serializable
{

	private static final long serialVersionUID = 6243573114434470873L;
	
	/**
     * The {@link Vector} object with the labels.
     */
    private Vector<Sign> signs;
    
	private TextLabel labels;
    
    /**
     * Creates a {@link SignTableModel} object with the signs given as parameter.
     *
     * @param signSet the signs shown in the table
     */
    public SignTableModel(Collection<Sign> signSet, MainActionListener mainActionListener, TextLabel labels)
    {
        super();
        // Copies the collection, so that row indexes stay stable for the model's own list.
        signs = new Vector<Sign>(signSet);
        this.labels = labels;
        // The listener is told about every cell update, including the on/off toggles fired from
        // setValueAt.
        addTableModelListener(mainActionListener);
    }

    /* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
    public int getColumnCount()
    {
        return 2;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return signs.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col)
    {
        // Column 0 is the sign's on/off flag, shown as a checkbox because of getColumnClass.
        // Column 1 is the Sign itself, drawn by the renderer. Any other cell returns null.
        if (0 <= row && row < signs.size())
            if (col == 0) return signs.get(row).isTurnedOn();
            else if (col == 1) return signs.get(row);
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int row, int col)
    {
        if (col == 0 && 0 <= row && row < signs.size())
        {
            signs.get(row).setTurnedOn((Boolean)value);
        }
        // The update event is fired even when the row or column is out of range and nothing was
        // changed.
        fireTableCellUpdated(row, col);
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class<?> getColumnClass(int c)
    {
        if (c == 0) return Boolean.class;
        else if (c == 1) return Sign.class;
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int col)
    {
        if (col == 1) return labels.get("tableColumn");
        else return "";
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int col)
    {
        // Only the on/off checkbox column can be edited.
        if (col == 0) return true;
        else return false;
    }
}
