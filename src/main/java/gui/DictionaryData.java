/*
 * Table model for the fossil dictionary: a fixed list of 998 rows, each a DicRow whose cell vector
 * holds ID, name, nickname, count, UE and MH flags, microfossil group and two optional strings at
 * indices 0 through 8. The constructor and clear fill the list with blank rows. addRows and
 * removeRows insert or delete rows while dropping or appending a blank row, so the size never
 * changes. getColumnClass returns the marker classes FossilID and MicroFossilGroup so a table can
 * pick editors by class. Once setTableHeader is called, clicks on the first four column headers
 * reorder the rows through ColumnSorter.
 */
package gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class DictionaryData extends SpreadSheetTableModel  {
    /**
     * Row count the model keeps at all times; clear fills to it, and addRows and removeRows
     * preserve it.
     */
    public final static int NUM_ENTRIES = 998;
    public final static int NULL = -1; // marks a blank fossil ID

    /**
     * Empty marker type that getColumnClass returns for column 0, so a table can register the ID
     * editor for that column by class.
     */
    public static class FossilID {

    };

    /**
     * Shared editor for fossil IDs: at most three integer digits, with no decimal point and no
     * minus sign, so typed IDs range from 0 to 999.
     */
    public static NumberTableCellEditor idEditor = new NumberTableCellEditor(3,0,false);
      /**
       * One dictionary entry; every accessor reads or writes a fixed index in the inherited cells
       * vector, so the vector must hold nine slots first.
       */
      public static class DicRow extends Row {
        int tempCount;

        public DicRow() {
            // Vector.set throws for an index past the current size, so the vector grows to nine
            // slots before any cell is written.
            cells.setSize(9);
            setID(NULL);

            cells.set(1, "");
            cells.set(2, "");
            // A null count cell means zero, matching setCount and getCount.
            cells.set(3, null);
            cells.set(4, new Boolean(false));
            cells.set(5, new Boolean(false));
            cells.set(6, "");
            cells.set(7, "");
            cells.set(8, "");
        };
        public DicRow(DicRow in) {
            // Vector.clone copies the list but not its elements, so the copy shares the same cell
            // objects; tempCount starts at zero.
            cells = (Vector)in.cells.clone();
        };

        /**
         * True when the name is null or whitespace and the ID is NULL; count, flags, group and
         * optional text are ignored, so a row with only those set still counts as empty.
         */
        public boolean isPracticallyEmpty() {
            String name = getName();
            int id = getID();

            if ( (name != null && name.trim().length() != 0) || id != DictionaryData.NULL)
                return false;

            return true;
        }

        public void setName(String name) {
            cells.set(1, name);
        }
        public void setID(int id) {
          if (id == 999)  // 999 is stored as 998
              id = 998;


            // Any negative ID, not only NULL, clears the cell, and getID then reports NULL; for
            // example setID(-5) stores null and getID returns -1.
            if (id < 0)
                cells.set(0, null);
            else
                cells.set(0, new Integer(id));
        }

        public String getName() {

            return getCol(1).toString();
        }
        public int getID() {
            // Any cell value that is not an Integer reads as NULL.
            Object o = getCol(0);
            if (o == null || !(o instanceof Integer))
                return DictionaryData.NULL;
            return  ((Integer)getCol(0)).intValue();
        }

        public void setNickname(String name) {
            cells.set(2, name);
        }
        public String getNickname() {

            return getCol(2).toString();
        }

        public void setCount(int c) {
            // Zero is stored as null, so a blank cell and a zero count are the same value;
            // getCount maps null back to 0.
            if (c == 0)
                cells.set(3, null);
            else
                cells.set(3, new Integer(c));
        }
        public int getCount() {
            Object o = cells.get(3);
            if (o == null)
                return 0;
            return  ((Integer)o).intValue();
        }


        public void setUE(boolean tf) {
            cells.set(4, new Boolean(tf));
        }
        public boolean getUE() {
            // A missing or non-Boolean cell reads as false; getMH below follows the same rule.
            Object o = getCol(4);
            if (o == null || !(o instanceof Boolean))
                return false;
            return  ((Boolean)o).booleanValue();
        }

        public void setMH(boolean tf) {
            cells.set(5, new Boolean(tf));
        }
        public boolean getMH() {
            Object o = getCol(5);
            if (o == null || !(o instanceof Boolean))
                return false;
            return  ((Boolean)o).booleanValue();
        }

        public String getMFG() {
            Object o = cells.get(6);
            // Unlike the name and optional getters, a null group returns null instead of calling
            // toString on it.
            if (o == null)
                return null;
            return o.toString();
        }
        public void setMFG(String s) {
            cells.set(6, s);
        }

        public void setOpt1(String opt) {
              cells.set(7, opt);
        }
        public String getOpt1() {
             return cells.get(7).toString();
        }
        public void setOpt2(String opt) {
              cells.set(8, opt);
        }
        public String getOpt2() {
             return cells.get(8).toString();
        }


    };

    /**
     * Marker type for column 6; its combo box lists each group as a code plus a description, with
     * an empty first item for no group.
     */
    public static class MicroFossilGroup {
        public static JComboBox getComboBox() {
            JComboBox cb = new JComboBox();
            cb.addItem("");
            cb.addItem("AC Acritarchs");
            cb.addItem("DC Dinoflagellate cysts");
            cb.addItem("ABF Agglutinated benthic foraminifers");
            cb.addItem("CBF Calcareous benthic foraminifers");
            cb.addItem("PF Planktonic foraminifers");
            cb.addItem("DI Diatoms");
            cb.addItem("NA Nannofossils");
            cb.addItem("CA Bolboforma and other calcareous algae");
            cb.addItem("OS Ostracods");
            cb.addItem("RA Radiolarians");
            cb.addItem("SP Spores, pollen");
            cb.addItem("MM Miscellaneous (everything else)");
            return cb;
        }
    };

    /**
     * Header that currently carries mouseListener, kept so setTableHeader can detach the listener
     * when the header changes.
     */
    JTableHeader header = null;
    MouseHandler mouseListener = new MouseHandler(this);
    public int numUE = 0;
    public int numMH = 0;



    public boolean UEDisabled = false;
    public boolean MHDisabled = false;

    public DictionaryData() {
        data.ensureCapacity(NUM_ENTRIES); // fixed number of rows (RASC limit)
        columnNames.add("Fossil #");
        columnNames.add("Fossil Name");
        columnNames.add("Nickname");
        columnNames.add("count");
        columnNames.add("UE");
        columnNames.add("MH");
        columnNames.add("Microfossil Group");
        columnNames.add("Optional");
        columnNames.add("Optional");


        clear();
    };

    /**
     * Sets the UE flag on the first row with this ID only; with no match nothing changes, and no
     * table event is fired either way.
     */
    public void setUE(int id, boolean tf) {
          for (Iterator dicIter = data.iterator(); dicIter.hasNext();) {
            DicRow row = (DicRow)dicIter.next();
            if (row.getID() == id) {
                row.setUE(tf);
                break;
            }
        }
    }

     /**
      * Same lookup as setUE, applied to the MH flag.
      */
     public void setMH(int id, boolean tf) {
         for (Iterator dicIter = data.iterator(); dicIter.hasNext();) {
            DicRow row = (DicRow)dicIter.next();
            if (row.getID() == id) {
                row.setMH(tf);
                break;
            }
        }
    }


    /**
     * Replaces every row with a fresh blank DicRow instead of blanking rows in place, so row
     * objects fetched earlier are no longer part of the model; no table event is fired.
     */
    public void clear() {
        data.removeAllElements();
        for(int i = 0; i < DictionaryData.NUM_ENTRIES; i++) {
            DicRow row = new DicRow();
            row.setName("");
            row.setID(DictionaryData.NULL);


            data.add(row);
        }
    };

    /**
     * Columns 0 and 6 return marker classes so a JTable picks their editors through
     * setDefaultEditor; the other columns report the types of their stored values.
     */
    public Class getColumnClass(int column) {
        switch (column) {
            case 0:
                return FossilID.class;
            case 1:
                return String.class;
             case 2:
                 return String.class;
             case 3:
                 return Integer.class;
             case 4:
                 return Boolean.class;
             case 5:
                 return Boolean.class;
             case 6:
                 return MicroFossilGroup.class;
             case 7:
                 return String.class;
             case 8:
                 return String.class;
            default:
                return Object.class;
        }
    };
    /**
     * Only the count column (3) is read-only; all others, the ID included, can be edited.
     */
    public boolean isCellEditable(int row, int col) {
           if (col == 3)
            return false;
        else
            return true;
    }

    /**
     * Writes through the row's setters, so 999 becomes 998 and a negative ID becomes blank.
     */
    public void set(int index, String name, int id) {
        DicRow row = (DicRow)getRow(index);
        row.setName(name);
        row.setID(id);
    }

    /**
     * Replaces the row object in place, which keeps the row count unchanged; no table event is
     * fired.
     */
    public void setRow (int index, DicRow  row) {
            data.set(index, row);
     }

     /**
      * Returns the first row whose ID equals id, or null; passing NULL matches the first row with
      * a blank ID.
      */
     public DicRow getRowByID(int id) {
         synchronized(data) {
             // linear search
             for(Iterator iter = data.iterator(); iter.hasNext();) {
                 DicRow r = (DicRow)iter.next();
                 if (r.getID() == id)
                     return r;

             }
         }
         return null;
     }

    /**
     * Inserts up to numRows blank rows at startRow, each time dropping the last row to keep
     * NUM_ENTRIES rows. It stops before an insert whose dropped row has a name or ID and returns
     * that message, leaving rows already inserted in place. Example: numRows 3 with only the last
     * two rows empty inserts two rows, then returns the message. Returns null on full success.
     */
    public String addRows(int numRows, int startRow) {
        int rowsAdded = 0;
        for (int i = 0; i < numRows; i++) {
            DicRow last = (DicRow)data.lastElement();
            if (!last.isPracticallyEmpty()) {
                fireTableRowsInserted(startRow, startRow+rowsAdded);
                return "Cannot insert another row because the last row would be removed, but it is non empty. Clear the last row to insert. <br>Only 998 rows are allowed (RASC limit).";
            }
            else {
                data.insertElementAt(new DicRow(), startRow);
                data.remove(data.size()-1); // keep the row count fixed
                rowsAdded++;
            }

        }
        fireTableRowsInserted(startRow, startRow+rowsAdded-1);
        return null;
    };


    /**
     * Deletes the given row indices and appends a blank row for each, keeping NUM_ENTRIES rows.
     * The array is walked from its end, which keeps the lower indices valid only when it is in
     * ascending order. Always returns null.
     */
    public String removeRows ( int[] rows ) {

        for(int i = rows.length-1; i >= 0; --i) {
            data.removeElementAt(rows[i]);
            data.add(new DicRow());
            fireTableRowsDeleted(rows[i], rows[i]);
        }
        return null;
    };


 /**
  * A blank ID cell in column 0 uses the inherited emptyRend; every other cell uses the inherited
  * choice.
  */
 public TableCellRenderer getTableCellRenderer(int row, int column) {
        if (column == 0) {
            DicRow r = (DicRow)getRow(row);
            if (r.getID() == DictionaryData.NULL)
                return emptyRend;

        }
        return super.getTableCellRenderer(row, column);
 }

     /**
      * Detaches the listener from any previous header first, so clicks on a replaced header no
      * longer sort this model; passing null only detaches.
      */
     public void setTableHeader(JTableHeader h) {
         if (header != null)
             header.removeMouseListener(mouseListener);
         header = h;
         if (header != null)
            h.addMouseListener(mouseListener);
     }

     /**
      * Collections.sort is stable, so rows that tie in this column keep their current relative
      * order; the whole table is then refreshed.
      */
     public void sortColumn (int which) {
         Collections.sort(data, new ColumnSorter(which));
         fireTableDataChanged();
     }

     /**
      * Orders rows by one column. Blank strings, NULL IDs and nulls all count as blank and go
      * after every other value; strings compare ignoring case, other Comparables by natural order,
      * and mixed or non-comparable types tie. Example: "beta", "", "Alpha" sort to "Alpha",
      * "beta", "".
      */
     private class ColumnSorter implements Comparator {
        int col;
        public int compare(Object leftRow, Object rightRow) {
          Object left = ((Row)leftRow).getCol(col);
          Object right = ((Row)rightRow).getCol(col);


          if (left instanceof String) {
              String l = left.toString();
              if (l.trim().length() == 0)
                  left = null;
          }
          if (right instanceof String) {
              String r = right.toString();
              if (r.trim().length() == 0)
                  right = null;
          }

          // This applies to an Integer -1 in any column, not only the ID column.
          if (left instanceof Integer && (((Integer)left).intValue() == DictionaryData.NULL))
              left = null;
          if (right instanceof Integer && (((Integer)right).intValue() == DictionaryData.NULL)) {


              right = null;
          }

          // blank values sort last
          if (left == null && right == null)
              return 0;
          if (left == null)
              return 1;
          if (right == null)
              return -1;
          if (left instanceof String && right instanceof String)
              return left.toString().compareToIgnoreCase(right.toString());
          if (left instanceof Comparable && right instanceof Comparable)
              return ((Comparable)left).compareTo(right);
          return 0;
        }

        ColumnSorter(int which)
        {
            col = which;
        }
    }

      /**
       * Header click listener bound to the one model it sorts.
       */
      private static class MouseHandler extends MouseAdapter {
          final DictionaryData owner;

          private MouseHandler(DictionaryData data)
          {
              owner = data;
          }
        public void mouseClicked(MouseEvent e) {
          JTableHeader h = (JTableHeader)e.getSource();
            TableColumnModel columnModel = h.getColumnModel();
              // getColumnIndexAtX returns -1 when the click lies past the last column.
              int viewColumn = columnModel.getColumnIndexAtX(e.getX());
              if (viewColumn == -1)
                  return;
              // Converting the view index to the model index keeps sorting right after columns are
              // dragged into a new order; only ID, name, nickname and count (0 to 3) sort.
              int column = columnModel.getColumn(viewColumn).getModelIndex();
            if (column != -1 && column >= 0 && column <= 3) {
                owner.sortColumn(column);
            }
        }

    };

    public void setValueAt(Object value, int row, int col) {
        // ID edits can arrive as editor text; text that does not parse, such as an empty string,
        // becomes null, which getID reads as NULL. Other columns pass through unchanged.
        if (col == 0 && value != null) {
                // IDs are stored as Integer
                try {
                    value = new Integer(value.toString());
                } catch (NumberFormatException e) {
                    value = null;
                }
        }



        super.setValueAt(value, row, col);
    };
    private void dumpData() {
        for (Iterator iter = data.iterator(); iter.hasNext();) {
            DicRow row = (DicRow)iter.next();
            System.out.println(""+row.getID()+"   "+row.getName());
        }
    }

}
