/*
 * Table model for one section's sample data. Each row holds a dictionary ID, a depth, an abundance
 * and a sample type, and an empty depth marks a buddy row whose depth comes from the row above.
 * Nested helpers convert abundances between numbers and named levels, supply combo editors and
 * renderers, and order rows by depth. setValueAt and removeRows normalise values and then top the
 * table up to five ID-less rows at the end. The owning section row decides whether abundances show
 * as names or numbers.
 */
package gui;

import java.util.Collections;
import java.util.Comparator;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class DatData extends SpreadSheetTableModel
    {
    // this class holds the 'sample data'

    public static class Abundance
        {
        float abund;

        /**
         * Upper bounds of the named levels; fromString maps each name back to its bound, so 3
         * shows as "rare" and reads back as 5.
         */
        public static final float NONE = 0;
        public static final float RARE = 5;
        public static final float COMMON = 20;
        public static final float FREQUENT = 50;
        public static final float ABUNDANT = 100;
        public static final float FLOOD = 101;

        public Abundance(float abundance)
            {
            setAbundance(abundance);
            }

        public void setAbundance(float abundance)
            {
            abund = abundance;
            }

        public float getAbundance()
            {
            return abund;
            }

        public String toString()
            {
            // Checks run from the lowest bound up, so 35 (above 20, at most 50) shows "frequent",
            // anything above 100 "flood", and a negative value "rare".
            if (abund == NONE)
                return "";

            if (abund <= RARE)
                return "rare";

            if (abund <= COMMON)
                return "common";

            if (abund <= FREQUENT)
                return "frequent";

            if (abund <= ABUNDANT)
                return "abundant";

            if (abund > ABUNDANT)
                return "flood";

            else
                return "";
            }

        /**
         * A number is parsed first: 0 gives null, any other number is kept. Other text goes by
         * name, ignoring case, and an empty or unknown string gives an Abundance of NONE, not
         * null. A null s is not caught, since Float.parseFloat throws NullPointerException for it.
         */
        public static Abundance fromString(String s)
            {
            try
                {
                float f = Float.parseFloat(s);

                if (f == 0)
                    return null;
                else
                    return new Abundance(f);
                }

            catch (NumberFormatException e)
                {
                if (s.length() == 0)
                    return new Abundance(NONE);
                
                if (s.compareToIgnoreCase("rare") == 0)
                    return new Abundance(RARE);
                
                if (s.compareToIgnoreCase("common") == 0)
                    return new Abundance(COMMON);
                
                if (s.compareToIgnoreCase("frequent") == 0)
                    return new Abundance(FREQUENT);
                
                if (s.compareToIgnoreCase("abundant") == 0)
                    return new Abundance(ABUNDANT);
                
                if (s.compareToIgnoreCase("flood") == 0)
                    return new Abundance(FLOOD);
                
                else
                    return new Abundance(NONE);
                }
            }

        public static  // make a jcombobox with the abundance options
        JComboBox getCombo()
            {
            // Items are exactly the strings toString produces, so a choice read back through
            // fromString lands on that level's bound.
            JComboBox c = new JComboBox();

            c.addItem("");
            c.addItem("rare");
            c.addItem("common");
            c.addItem("frequent");
            c.addItem("abundant");
            c.addItem("flood");

            return c;
            }
        }

    /**
     * Cell 0 holds the ID as Integer, 1 the depth as Float, 2 an Abundance, 3 the type string;
     * null in 0 means no ID, null in 1 means the depth comes from above.
     */
    public static class DataRow extends SpreadSheetTableModel.Row
        // row for the things in the 'sample data' window        
        {
        public float tempDepth; // used for temporarily storing depth stuff during the depth sort

        public DataRow()
            {
            cells.setSize(4);
            cells.set(0, null);
            }

        public void setID(int id)
            {
            // Only -1 is stored as null; other negative IDs are stored as given and still make the
            // row incomplete.
            if (id == -1)
                cells.set(0, null);
            else
                cells.set(0, new Integer(id));
            }

        public void setBuddy()
            {
            cells.set(1, null);
            }

        public void setDepth(float depth)
            {
            // A depth of 0 is stored as null, which makes the row a buddy row; forceDepth keeps an
            // explicit 0.
            if (depth == 0)
                cells.set(1, null);
            else
                cells.set(1, new Float(depth));
            }

        public void forceDepth(float depth) // sets the depth even when it is 0
            {
            cells.set(1, new Float(depth));
            }

        public float getDepth()
            {
            Object o = getCol(1);
            if (o == null)
                return 0;
            else
                return ((Float) o).floatValue();
            }

        /**
         * Incomplete rows sort last in a depth sort and are skipped by dictionary counting.
         */
        public boolean isIncomplete()
            {
            if (getID() < 0)
                return true;
            return false;
            }

        public int getID()
            {
            Object o = getCol(0);
            if (o == null)
                return -1;
            else
                return ((Integer) o).intValue();
            }

        public boolean getBuddy()
            {
            Object o = getCol(1);
            // A blank string in the depth cell also counts as from above.
            if (o == null || o.toString().trim().length() == 0)
                return true;

            return false;
            }

        public void setAbundanceFloat(float f)
        // set actual data to a number
            {
            if (f == 0)
                cells.set(2, null);
            else
                cells.set(2, new Abundance(f));
            }

        public float getAbundanceFloat()
        // get actual data from a number
            {
            Abundance a = (Abundance) getCol(2);

            if (a == null)
                return 0;
            else
                return a.abund;
            }

        public String getType()
            {
            Object o = cells.get(3);
            if (o == null)
                return null;
            else
                return o.toString();
            }

        public void setType(String s)
            {
            cells.set(3, s);
            }

        }
        
        public static class Type
        {
        /**
         * Type texts are a short code, a space, then a description; "SWC site wall core" gives
         * "SWC", text without a space comes back whole, null or empty gives "".
         */
        public static String getShort(String text)
            {
            if (text == null || text.length() == 0)
                return "";
            
            int i = text.indexOf(' ');
            if (i < 0)
                return text;
            
            return text.substring(0, i);
            }

        public static JComboBox getComboBox()
            {
            JComboBox cb = new JComboBox();
            
            cb.addItem("");
            cb.addItem("CTS cutting's sample");
            cb.addItem("SWC site wall core");
            cb.addItem("C core");
            cb.addItem("O other");
            
            return cb;
            }
        }


        public static class FromAboveTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer
            // the renderer for the depth column, which displays arrows for stuff that
            // is 'from above'
            {
            public FromAboveTableCellRenderer()
                {
                super();
                setHorizontalAlignment(SwingConstants.CENTER);
                }

            public void setValue(Object value)
                {
                // The value is ignored; this renderer is only handed out for buddy depth cells.
                setText("\u2191\u2191\u2191"); // three up arrows
                }
            }

        public static FromAboveTableCellRenderer fromAboveRend = new FromAboveTableCellRenderer(); // constant
        public static class AbundanceTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer
            // the renderer for the abundance column, showing either relative
            // names or absolute numbers
            {
            public int type = RELATIVE; // absolute or relative?
            public void setType(int t)
                {
                type = t;
                }

            public void setValue(Object value)
                {
                // Null or zero shows blank in both modes; otherwise 35 shows as "frequent" in
                // relative mode and "35.0" in absolute mode.
                Abundance ab = (Abundance) value;
                if (ab == null || ab.getAbundance() == 0)
                    setText("");
                else
                    {
                    if (type == RELATIVE)
                        setText(ab.toString());
                    else
                        setText("" + ab.getAbundance());
                    }
                }
            }

        /**
         * Each table has its own renderer, whose type DatPage sets from this table's abundance
         * type.
         */
        public AbundanceTableCellRenderer abundanceRend = new AbundanceTableCellRenderer();
        /**
         * Shared number editor that DatPage installs for abundances in absolute mode.
         */
        public static NumberTableCellEditor absoluteAbundEditor = new NumberTableCellEditor(5, 2, false); // constant
        /**
         * Owning section row; gives the abundance type and the name DatPage shows as title.
         */
        public SecData.SectionRow secData;
        public boolean noEmptyRows = false; // when true, makeEmptyRows does nothing

        // abundance types
        public static final int RELATIVE = 1;
        public static final int ABSOLUTE = 2;

        // sort directions
        public static final int ASCENDING = 1;
        public static final int DESCENDING = 2;


        public DatData(SecData.SectionRow sd)
            {
            super();
            columnNames.add("Fossil #");
            columnNames.add("Depth");
            columnNames.add("Abundance");
            columnNames.add("Type");

            secData = sd;
            }

        public void fireAbundanceTypeChanged()
        // this is when we change between the relative and absolute abundance types
            {
            fireTableDataChanged(); // !!!SLOW!!!
            }

        public int getAbundanceType()
            {
            if (secData != null)
                return secData.getATint();
            else
                return RELATIVE;
            }

        /**
         * These classes select the per-class editors and renderer DatPage registers for the
         * Abundance and Type columns.
         */
        public Class getColumnClass(int c)
            {
            switch (c)
                {
                case 0 :
                    return Integer.class;

                case 1 :
                    return Float.class;

                case 2 :
                    return Abundance.class;

                case 3 :
                    return Type.class;

                default:
                    return Object.class;
                }
            }

        public void addWellData(boolean buddy, int wellID, float depth)
        // add one row of data (!!!SLOW!!!)
            {
            DataRow row = new DataRow();
            row.setID(wellID);

            // A buddy row gets no depth; otherwise the depth is forced, so addWellData(false, 12,
            // 0) keeps a visible 0 rather than making the row from above.
            if (buddy)
                {
                row.setBuddy();
                }
            else
                row.forceDepth(depth);

            data.add(row);
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
            }

        public void addRow(DataRow row)
        // add one row of data
            {
            // No table event is fired, so the table only learns of the row through a later change
            // event.
            data.add(row);
            }

        public void multiplyDepths(float factor)
        // scales every explicitly given depth by factor
            {
            for (int i = 0; i < data.size(); i++)
                {
                DataRow row = (DataRow) data.get(i);

                // Buddy rows are skipped so they keep following the row above. setDepth turns a
                // product of 0 into a buddy row, so a forced 0 depth becomes from above; 12.5 with
                // factor 2 becomes 25.
                if (!row.getBuddy())
                    row.setDepth(row.getDepth() * factor);
                }

            fireTableDataChanged();
            }

        /**
         * which is a zero-based index counted only over rows with an ID and an explicit depth.
         * With rows (ID 3, depth 10), (ID 4, from above), (ID 5, depth 20), which = 1 lands on the
         * third row, whose depth is replaced without any table event.
         */
        public void modifyWellData(int which, float depth, boolean noZeroes)
        // add or modify a fossil depth (!!!SLOW!!!)
            {
            boolean failed = true;

            int sampleCount = -1;
            int i = 0;

            while (sampleCount < which && i < data.size())
                {
                DataRow row = (DataRow) data.get(i);

                if (!row.isIncomplete() && !row.getBuddy())
                    {
                    sampleCount++;

                    if (sampleCount == which)
                        {
                        failed = false;
                        break;
                        }
                    }

                i++;
                }

            // Not found means the scan ran off the end, so the new row, with ID 0, is appended
            // after every existing row, trailing empty rows included. A negative which leaves i at
            // 0 and inserts at the top. With noZeroes, a depth of 0 creates nothing.
            if (failed)
                {
                if (noZeroes && depth == 0)
                    return;

                // didn't find it, add it

                DataRow row = new DataRow();

                row.setID(0);
                row.setDepth(depth);

                data.insertElementAt(row, i); // add / insert at first matching place

                fireTableRowsInserted(i, i);
                }

            else // found it, modify it
                {
                DataRow row = (DataRow) data.get(i);

                row.setDepth(depth);
                }
            }

        // append numRows empty rows at the end
        public void addRows(int numRows)
            {
            int start = data.size();
            if (start < 0)
                start = 0;

            addRows(numRows, start);
            }

        public String addRows(int numRows, int startRow)
            {
            // All blanks go in at the same index and stack from startRow; null is returned in
            // every case.
            for (int i = 0; i < numRows; i++)
                data.insertElementAt(new DataRow(), startRow);

            fireTableRowsInserted(startRow, startRow + numRows - 1);
            return null;
            }

        public String removeRows(int indices[])
            {
            super.removeRows(indices);
            makeEmptyRows();
            return null;
            }

        public TableCellRenderer getTableCellRenderer(int row, int column)
        // return the appropriate renderer for different stuff (!!!SLOW!!!)
            {
            DataRow r = (DataRow) getRow(row);

            // Only buddy depth cells get a special renderer; every other cell, absolute abundances
            // included, uses the inherited one.
            if (column == 1 && r.getBuddy()) // 'from above'
                return fromAboveRend;

            if (column == 2 && getAbundanceType() == ABSOLUTE)
                // absolute abundance numbers
                return super.getTableCellRenderer(row, column);

            // otherwise, use the default
            return super.getTableCellRenderer(row, column);
            }

        public void makeEmptyRows()
        // keep five empty rows at the end of the table
            {
            if (noEmptyRows)
                return;

            int numEmpties = 0;

            for (int i = 0; i < data.size() && i < 5; i++)
            // just check the last five rows
                {
                DataRow row = (DataRow) getRow(data.size() - i - 1);

                // Only rows with no ID count as empty, and counting stops at the first row with
                // one. A table ending in two such rows gets three more; an empty table gets five.
                if (row.getID() == -1)
                    numEmpties++;
                else
                    break;
                }

            if (numEmpties < 5)
                addRows(5 - numEmpties);
            }

        public static class DepthComparator implements Comparator
        // comparator for sorting rows by depth
            {
            int mul = 1; // 1 for ascending, -1 for descending

            public DepthComparator(int mul)
                {
                this.mul = mul;
                }

            public int compare(Object arg0, Object arg1)
                {
                DataRow l = (DataRow) arg0;
                DataRow r = (DataRow) arg1;

                // Incomplete rows compare as larger whatever mul is, so they end up at the bottom
                // in both directions.
                if (l.isIncomplete() && r.isIncomplete())
                    {
                    return 0;
                    }

                if (l.isIncomplete()) // ensure the blank rows appear at the bottom
                    {
                    return 1;
                    }
                if (r.isIncomplete()) // ensure the blank rows appear at the bottom
                    {
                    return -1;
                    }

                // tempDepth must already be filled by sortDepths. With mul -1, depths 10 and 20
                // give (10 - 20) * -1 = 10, so the 10 row sorts after the 20 row.
                float ret = (l.tempDepth - r.tempDepth) * mul;

                if (ret > 0)
                    return 1;
                else
                    if (ret < 0)
                        return -1;
                    else
                        return 0;
                }
            }

        public void sortDepths(int dir)
        // sorts the depths into ascending or descending order
        // dir is ascending or descending (above)
            {
            // Buddy rows take the last explicit depth above them (0 before any), so rows at 10,
            // from above, 30 sort as 10, 10, 30.
            float lastDepth = 0;
            for (int i = 0; i < data.size(); i++)
            // first stick the correct depths into
            // all the fill down rows
                {
                DataRow row = (DataRow) getRow(i);

                if (!row.getBuddy())
                    lastDepth = row.getDepth();

                row.tempDepth = lastDepth;
                }

            // Collections.sort is stable, so a buddy row and the row it follows, having equal
            // depths, keep their order in either direction.
            Collections.sort(data, new DepthComparator(dir == ASCENDING ? 1 : -1));

            fireTableDataChanged();
            }

        public void setValueAt(Object value, int row, int col)
            {
            if (col == 1 && value != null)
            // make depth 0 or a non-number into null (so it displays as 'from above')
                {
                try
                    {
                    float d = Float.parseFloat(value.toString());
                    if (d == 0)
                        value = null;
                    }
                catch (NumberFormatException e)
                    {
                    value = null;
                    }
                }

            if (col == 2 && value instanceof String)
                {
                // "rare" becomes an Abundance of 5, "" an Abundance of 0, and "0" null.
                value = Abundance.fromString(value.toString());
                }

            super.setValueAt(value, row, col);

            // Giving an ID to the first of five trailing blanks leaves four, so one more is added.
            makeEmptyRows();
            }
        }
