/*
 * Shows a SpreadSheetTableModel as a table whose rows can be inserted and removed from a popup
 * menu, and lets the model pick a renderer for each cell. Insert and remove hand the current
 * selection to the model's addRows and removeRows, and any text they return is shown to the user
 * in an HTML dialog. Auto-resize is off, so columns keep the widths they are given. The popup
 * exists only after enableRowInsertRemove has been called.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The table of the pages: asks its SpreadSheetTableModel for cell renderers
 * and can insert and remove rows from a popup menu.
 *
 */
public class SpreadSheet extends JTable {
    /**
     * Made on the first call to getScrollPane and reused after that, so every caller gets the same
     * pane.
     */
    JScrollPane scrollPane = null;

    public SpreadSheet(SpreadSheetTableModel model) {
        super(model);
        setAutoResizeMode(AUTO_RESIZE_OFF);
    }

    public JScrollPane getScrollPane() {
        if (scrollPane == null)
            scrollPane = new JScrollPane(this);
        return scrollPane;
    }

    public void setDataModel(SpreadSheetTableModel model) {
        setModel(model);
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        // The model is asked by model column, so a moved view column still gets its own renderer;
        // a null answer falls back to JTable's default for the column class.
        TableCellRenderer rend = ((SpreadSheetTableModel)getModel()).getTableCellRenderer(row, convertColumnIndexToModel(column));
        if (rend != null)
            return rend;
        return super.getCellRenderer(row, column);
    }

    // inserts as many rows as are selected (at least one) before the selection
    public void insertRows() {
        int start = getSelectedRow();
        if (start < 0)
            return;
        // getSelectedRow is the first selected row, so with rows 1 and 2 selected this calls
        // addRows(2, 1), which places two new rows before row 1.
        showMessage(((SpreadSheetTableModel)getModel()).addRows(Math.max(1, getSelectedRowCount()), start));
    }

    public void removeRows() {
        int[] rows = getSelectedRows();
        if (rows.length == 0)
            return;
        showMessage(((SpreadSheetTableModel)getModel()).removeRows(rows));
    }

    void showMessage(String message) {
        // A null return means the model had nothing to report, so no dialog opens.
        if (message != null)
            JOptionPane.showMessageDialog(this, "<html>" + message + "</html>");
    }

    public void enableRowInsertRemove() {
        final JPopupMenu popup = new JPopupMenu();
        JMenuItem insert = new JMenuItem("Insert rows");
        insert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                insertRows();
            }
        });
        popup.add(insert);
        JMenuItem remove = new JMenuItem("Remove rows");
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeRows();
            }
        });
        popup.add(remove);

        addMouseListener(new MouseAdapter() {
            // Depending on the platform, the popup trigger comes on press or on release, so both
            // events are checked.
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
            void showPopup(MouseEvent e) {
                if (!e.isPopupTrigger())
                    return;
                int row = rowAtPoint(e.getPoint());
                // A popup over an unselected row first selects just that row, so the menu acts on
                // the row under the pointer; over a selected row the whole selection is kept.
                if (row >= 0 && !isRowSelected(row))
                    setRowSelectionInterval(row, row);
                popup.show(SpreadSheet.this, e.getX(), e.getY());
            }
        });
    }
}
