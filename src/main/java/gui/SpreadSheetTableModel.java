package gui;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * The table model behind every SpreadSheet: a Vector of rows, each a Vector of cells.
 *
 */
public class SpreadSheetTableModel extends AbstractTableModel {

    // draws an empty cell whatever the value
    public static TableCellRenderer emptyRend = new DefaultTableCellRenderer() {
        public void setValue(Object value) {
            setText("");
        }
    };

    /**
     * Cells are indexed by model column. addRows sizes new rows to the column count, filled with
     * null.
     */
    public static class Row {
        public Vector cells = new Vector();

        public Object getCol(int col) {
            return cells.get(col);
        }
    }

    /**
     * Every element must be a Row, since getRow casts.
     */
    protected Vector data = new Vector();
    protected Vector columnNames = new Vector();

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int col) {
        return columnNames.get(col).toString();
    }

    public Object getValueAt(int row, int col) {
        return getRow(row).getCol(col);
    }

    public void setValueAt(Object value, int row, int col) {
        getRow(row).cells.set(col, value);
        fireTableCellUpdated(row, col);
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public Row getRow(int row) {
        return (Row)data.get(row);
    }

    public Iterator iterator() {
        return data.iterator();
    }

    // inserts numRows empty rows before startRow; a returned String is a message for the user
    public String addRows(int numRows, int startRow) {
        for (int i = 0; i < numRows; i++) {
            Row row = new Row();
            row.cells.setSize(getColumnCount());
            // Each new row is inserted at startRow, pushing the earlier ones down. All of them end
            // up at startRow..startRow+numRows-1, so 2 rows at 5 occupy 5 and 6.
            data.insertElementAt(row, startRow);
        }
        fireTableRowsInserted(startRow, startRow + numRows - 1);
        return null;
    }

    // removes the rows at the given (ascending) indices; a returned String is a message for the user
    public String removeRows(int[] indices) {
        // Rows are removed from the highest index down so the lower indices still point at their
        // rows. Each deletion is fired with the index it had at that moment.
        for (int i = indices.length - 1; i >= 0; i--) {
            data.removeElementAt(indices[i]);
            fireTableRowsDeleted(indices[i], indices[i]);
        }
        return null;
    }

    // null means the table's own default renderer
    public TableCellRenderer getTableCellRenderer(int row, int column) {
        return null;
    }
}
