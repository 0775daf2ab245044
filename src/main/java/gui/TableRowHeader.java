/*
 * Shows a list of numbers from 1 up to the table's row count. The size is read from the table each
 * time, and the list is refreshed whenever the table's model reports a change.
 */
package gui;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Row numbers 1..n beside a table, for a scroll pane's row header.
 *
 */
public class TableRowHeader extends JList {

    static class RowNumbers extends AbstractListModel implements TableModelListener {
        final JTable table;

        RowNumbers(JTable table) {
            this.table = table;
            table.getModel().addTableModelListener(this);
        }

        public int getSize() {
            return table.getRowCount();
        }

        public Object getElementAt(int index) {
            return "" + (index + 1);
        }

        public void tableChanged(TableModelEvent e) {
            // Every change, of any kind, marks all entries changed so the list reads its size and
            // labels again after rows are inserted or removed.
            fireContentsChanged(this, 0, getSize());
        }
    }

    public TableRowHeader(JTable table) {
        super(new RowNumbers(table));
        // Each entry is as tall as a table row, so the numbers line up with the rows beside them.
        setFixedCellHeight(table.getRowHeight());
        setFixedCellWidth(30);
        setBackground(table.getTableHeader().getBackground());
    }
}
