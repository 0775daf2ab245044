/*
 * A table model for wells, where each row holds twelve cells: an edit toggle, nickname, section
 * name, unit, water depth, rotary-table height, abundance type and five action buttons. The nested
 * renderer/editor classes read the cell object from the model by row and column and wire its
 * listener into a Swing component. selectedRow and datPage are shared state: displayDat switches
 * the DatData shown in the DatPage and notifies both the table and QSCreator's ATUpdated action.
 * displayDat dereferences datPage, so setDatPage must run before createNewWell, clear or any row
 * button is used.
 */
package gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SecData extends SpreadSheetTableModel {

	public static final int RELATIVE = 1;
	public static final int ABSOLUTE = 2;

	/**
	 * Holds a unit as lowercase 'm' or 'f'. Upper case is folded, and any other character, e.g.
	 * 'x', becomes 'm'.
	 */
	public static class Unit {
		char unit;
		public Unit(char u) {
			setUnit(u);
		}
		public void setUnit(char u) {
			if (u == 'M')
				u = 'm';
			if (u == 'F')
				u = 'f';
			if ((u != 'm') && (u != 'f'))
				u = 'm';
			unit = u;
		}
		public char getUnit() { return unit; }
		public String toString() {
			if (unit == 'm') return "meters"; 
			return "feet"; 
		}
		/**
		 * The combo holds plain strings, not Unit objects, so an edit reaches setValueAt for
		 * column 3 as a String.
		 */
		public static JComboBox getCombo() {
			JComboBox c = new JComboBox();
			c.addItem("meters");
			c.addItem("feet");
			return c;
		}
	}

	/**
	 * Stores ABSOLUTE or RELATIVE. The char form maps only 'a' to ABSOLUTE, and the int form maps
	 * anything outside {1, 2} to RELATIVE.
	 */
	public static class AbundanceType {
		int val;
		public AbundanceType(int at) {
			setAT(at);
		}
		public AbundanceType(char u) {
			setAT(u);
		}
		public void setAT(char u) {
			if ( (u != 'a') && (u != 'r') )
				u = 'r';
			if (u == 'a')
				val = ABSOLUTE;
			else
				val = RELATIVE;
		}
		public void setAT(int at) {
			if ( (at != ABSOLUTE) && (at != RELATIVE) )
				at = RELATIVE;
			val = at;
		}
		public int getAT() { return val; }
		public String toString() {
			if (val == ABSOLUTE)
				return "absolute";
			return "relative";
		}
		/**
		 * Like Unit's combo, this yields strings that setValueAt parses for column 6.
		 */
		public static JComboBox getCombo() {
			JComboBox c = new JComboBox();
			c.addItem("absolute");
			c.addItem("relative");
			return c;
		}
	}

	/**
	 * Cell layout: 0 DisplayMe, 1 nickname, 2 name, 3 Unit, 4 water depth, 5 rotary-table height,
	 * 6 AbundanceType, 7–11 Buttons. This matches the column names and getColumnClass.
	 */
	public class SectionRow extends Row {

		public DatData datData;

		public SectionRow() {
			// Cells are sized to twelve first, because set on an index past the size throws.
			cells.setSize(12);
			// datData must exist before setAT, which calls datData.fireAbundanceTypeChanged.
			datData = new DatData(this);
			setAT('r');
			setUnit("m");
			setName("unknown name");
			// This runs after setName, so the "unk" nickname setName derives is cleared and the
			// row starts with no nickname.
			setNickname(null);
			setWaterDepth(0.0f);
			setHeightRotTabl(0.0f);
			createDisplayMe();
			createButtons();
		}

		public void createDisplayMe() {
			cells.set(0, new DisplayMe());
		}

		public void setNickname(String name) {
			cells.set(1, name);
		}

		public String getNickname() {
			if (cells.get(1) == null)
				return null;
			return cells.get(1).toString();
		}

		/**
		 * With no nickname set, the nickname becomes the first three characters of the name: "Well
		 * A" gives "Wel" and "AB" stays "AB".
		 */
		public void setName(String name) {
			cells.set(2, name);
			if (getNickname() == null)
				setNickname(name.substring(0,Math.min(3,name.length())));
		}

		public String getName() {
			return cells.get(2).toString();
		}

		/**
		 * Only the first character after trimming is used, so "feet" gives 'f' and a blank string
		 * gives 'm'.
		 */
		public void setUnit(String unit) {
			unit = unit.trim();
			if (unit.length() == 0)
				unit = "m";
			cells.set(3, new Unit(unit.charAt(0)));
		}

		/**
		 * Returns a one-character string, "m" or "f", and "m" when the cell is empty.
		 */
		public String getUnit() {
			Object o = cells.get(3);
			if (o == null) return "m";
			return (((Unit)o).getUnit()) + "";
		}

		public void setWaterDepth(float d) {
			cells.set(4, new Float(d));
		}

		public float getWaterDepth() {
			Object o = cells.get(4);
			if (o == null) return 0.0f;
			return ((Float)o).floatValue();
		}


		public void setHeightRotTabl(float d) {
			cells.set(5, new Float(d));
		}

		public float getHeightRotTabl() {
			Object o = cells.get(5);
			if (o == null) return 0.0f;
			return ((Float)o).floatValue();
		}

		public void setAT(char at) {
			cells.set(6, new AbundanceType(at));
			datData.fireAbundanceTypeChanged();
		}

		public AbundanceType getAT() {
			return (AbundanceType)cells.get(6);
		}

		/**
		 * Falls back to RELATIVE when no AbundanceType has been stored.
		 */
		public int getATint() {
			AbundanceType at = (AbundanceType)cells.get(6);
			if (at == null) return RELATIVE;
			return at.val;
		}

		/**
		 * The disabled flags are read by Button.isEnabled when the button columns are rendered or
		 * edited.
		 */
		public void createButtons() {
			Button sortASC = new Button("ASC");
			Button sortDESC = new Button("DESC");
			Button up = new Button("UP");
			Button down = new Button("DOWN");
			Button del = new Button("delete");
			cells.set(7,sortASC);
			cells.set(8,sortDESC);
			cells.set(9,up);
			cells.set(10,down);
			cells.set(11,del);
			up.disabledFirst = true;
			down.disabledLast = true;
			del.disabledOnly = true;

			sortASC.setActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					datData.sortDepths(DatData.ASCENDING);
				}
			});
			sortDESC.setActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					datData.sortDepths(DatData.DESCENDING);
				}
			});
			up.setActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Finds the row's current index on each press, because rows can be reordered
					// or deleted after the listener is made.
					int myIndex = data.indexOf(SectionRow.this);
					if (myIndex == 0) return;
					// Swaps with the row above by removing and reinserting one place earlier, e.g.
					// index 3 moves to 2 and the old row 2 moves to 3.
					data.insertElementAt(data.remove(myIndex), myIndex-1);
					fireTableRowsUpdated(myIndex-1, myIndex);
				}
			});
			down.setActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// There is no bound check here; on the last row the DOWN button is rendered
					// disabled through disabledLast.
					int myIndex = data.indexOf(SectionRow.this);
					data.insertElementAt(data.remove(myIndex), myIndex+1);
					fireTableRowsUpdated(myIndex, myIndex+1);
				}
			});
			del.setActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int myIndex = data.indexOf(SectionRow.this);
					data.remove(myIndex);
					fireTableDataChanged();
					// Selection moves to the row that took the deleted row's place, or to the new
					// last row. Deleting index 2 of three rows selects index 1, and an emptied
					// table shows no dat.
					if (myIndex >= data.size())
						myIndex = data.size()-1;
					if (myIndex >= 0) {
						selectedRow = (SectionRow)data.get(myIndex);
						displayDat(selectedRow);
					} else {
						displayDat(null);
					}
				}
			});
		}

		/**
		 * Object for column 0. Its listener shows this row's dat, and isSelected compares this row
		 * by identity with the current selection.
		 */
		public class DisplayMe {
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					displayDat(SectionRow.this);
				}
			};
			public ActionListener getActionListener() {
				return listener;
			}
			public boolean isSelected() {
				if (SectionRow.this == getSelectedRow())
					return true;
				return false;
			}
		}

		/**
		 * Model behind a button cell. Its listener does nothing until setActionListener replaces
		 * it.
		 */
		public class Button {
			public String label;
			public boolean disabledFirst = false;
			public boolean disabledLast = false;
			public boolean disabledOnly = false;
			public Button(String label) {
				this.label = label;
			}
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {}
			};
			/**
			 * row is the view row index. For example, DELETE is disabled whenever the table has
			 * exactly one row.
			 */
			public boolean isEnabled(JTable table, int row, int col) {
				if (disabledFirst && row == 0) return false;
				if (disabledLast && row == table.getRowCount()-1) return false;
				if (disabledOnly && table.getRowCount() == 1) return false;
				return true;
			}
			public void setActionListener(ActionListener l) {
				listener = l;
			}
			public ActionListener getActionListener() {
				return listener;
			}
		}

	}

	/**
	 * Rendering shares one toggle, while editing builds a fresh one each time so the row's
	 * listener is not added again and again to a shared component. Cells that are not DisplayMe
	 * get an empty panel.
	 */
	public static class DisplayMeTableCellRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
		JToggleButton toggle;
		Object editedObj; // the current found object
		final SecData sec;
		public DisplayMeTableCellRenderer(SecData data) {
			sec = data;
			editedObj = null;
			toggle = new JToggleButton("<< Edit");
		}
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Looks the cell up by row and column in the model, not through the value argument.
			Object o = sec.getRow(row).getCol(column);
			if (o instanceof SectionRow.DisplayMe) {
				toggle.setSelected(((SectionRow.DisplayMe)o).isSelected());
				return toggle;
			}

			return new JPanel();
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
			JToggleButton toggle = new JToggleButton("<< Edit");
			Object o = sec.getRow(row).getCol(column);
			// Kept so getCellEditorValue hands back the same cell object.
			editedObj = o;
			if (o instanceof SectionRow.DisplayMe) {
				toggle.setSelected(((SectionRow.DisplayMe)o).isSelected());
				toggle.addActionListener( ((SectionRow.DisplayMe)o).getActionListener() );
				return toggle;
			}

			return new JPanel();
		}

		public Object getCellEditorValue() {
			return editedObj;
		}
	}

	/**
	 * The renderer reuses one JButton and sets its label and enabled state per cell. The editor
	 * builds a live button whose press ends editing and runs the row's action.
	 */
	public static class ButtonTableCellRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
		JButton button;
		Object editedObj; // the current found button
		final SecData sec;
		public ButtonTableCellRenderer(SecData data) {
			sec = data;
			button = new JButton();
			editedObj = null;
		}
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Object o = sec.getRow(row).getCol(column);
			if (o instanceof SectionRow.Button) {
				SectionRow.Button b = (SectionRow.Button)o;
				button.setText(b.label);
				button.setEnabled(b.isEnabled(table,row,column));
				return button;
			}

			return new JPanel();
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
			// The placeholder text remains only when the cell holds no Button.
			JButton button = new JButton("haha");

			// end editing as soon as the button is pressed
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireEditingStopped();
				}
			});
			Object o = sec.getRow(row).getCol(column);
			editedObj = o;
			if (o instanceof SectionRow.Button) {
				SectionRow.Button b = (SectionRow.Button)o;
				button.setText(b.label);
				button.setEnabled(b.isEnabled(table,row,column));
				button.addActionListener(b.getActionListener());
			}

			return button;
		}

		public Object getCellEditorValue() {
			return editedObj;
		}
	}

	/**
	 * One shared instance of each, registered by SecPage as the default renderer and editor for
	 * their column classes.
	 */
	DisplayMeTableCellRenderer dispMeRend = new DisplayMeTableCellRenderer(this);
	ButtonTableCellRenderer buttonRend = new ButtonTableCellRenderer(this);

	public SectionRow selectedRow;
	public DatPage datPage;
	QSCreator qsc;

	/**
	 * The twelve column names line up with SectionRow's cell indices. The first row is added
	 * without displayDat, since datPage is still unset.
	 */
	public SecData(QSCreator creator) {
		qsc = creator;
		columnNames.add("Edit");
		columnNames.add("Nickname");
		columnNames.add("Section Name");
		columnNames.add("Unit");
		columnNames.add("WD");
		columnNames.add("Height RT");
		columnNames.add("Abundance");
		columnNames.add("Sort Depth");
		columnNames.add("Sort Depth");
		columnNames.add("Reorder");
		columnNames.add("Reorder");
		columnNames.add("");
		selectedRow = new SectionRow();
		data.add(selectedRow);
		// Replaces the DatData made in the row constructor with a fresh one, then fills it with
		// empty rows.
		selectedRow.datData = new DatData(selectedRow);
		selectedRow.datData.makeEmptyRows();
	}

	/**
	 * Appends a row, makes it the selection and shows it. emptyRows chooses whether its DatData
	 * starts with empty rows.
	 */
	public SectionRow createNewWell(boolean emptyRows) {
		selectedRow = new SectionRow();
		data.add(selectedRow);
		selectedRow.datData = new DatData(selectedRow);
		if (emptyRows)
			selectedRow.datData.makeEmptyRows();
		displayDat(selectedRow);
		return selectedRow;
	}

	/**
	 * displayDat(null) also sets selectedRow to null.
	 */
	public void clear() {
		data.removeAllElements();
		fireTableDataChanged();
		displayDat(null);
	}

	public void setDatPage(DatPage datPage) {
		this.datPage = datPage;
		displayDat(selectedRow);
	}

	/**
	 * JTable picks default renderers and editors by these classes, which is how SecPage binds the
	 * combos, toggle and buttons to columns 3, 6, 0 and 7–11.
	 */
	public Class getColumnClass(int column) {
		switch (column) {
			case 0:
				return SectionRow.DisplayMe.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				return Unit.class;
			case 4:
				return Float.class;
			case 5:
				return Float.class;
			case 6:
				return AbundanceType.class;
			case 7:
				return SectionRow.Button.class;
			case 8:
				return SectionRow.Button.class;
			case 9:
				return SectionRow.Button.class;
			case 10:
				return SectionRow.Button.class;
			case 11:
				return SectionRow.Button.class;
		}
		return Object.class;
	}

	protected void displayDat(SectionRow row) {
		selectedRow = row;
		if (row != null) datPage.setDat(row.datData);
		else datPage.setDat(null);
		fireAbundanceTypeChanged();
		// A full data change repaints every row, so the toggle in column 0 reflects the new
		// selection.
		fireTableDataChanged();
	}

	/**
	 * Expects at least one row.
	 */
	public DatData getFirstDat() {
		return ((SectionRow)data.get(0)).datData;
	}

	public SectionRow getSelectedRow() { return selectedRow; }

	public void fireAbundanceTypeChanged() {
		qsc.ATUpdated.doAction();
	}

	public SectionRow getRow(String name, boolean create) {
		Iterator iter = data.iterator();
		while (iter.hasNext()) {
			SectionRow row = (SectionRow)iter.next();
			// Matching ignores case and trims the query but not the stored name, so "  well a "
			// finds "Well A".
			if (row.getName().compareToIgnoreCase(name.trim()) == 0) return row;
		}

		if (create) {
			SectionRow row = new SectionRow();
			row.setName(name);
			data.add(row);
			return row;
		}

		return null;
	}

	/**
	 * Column 3 takes the combo string: "feet" means feet and anything else means meters. When the
	 * unit changes, the row's depths are rescaled, e.g. 100 feet becomes 30.48 meters, or 10
	 * meters becomes 32.8084 feet.
	 */
	public void setValueAt(Object value, int row, int col) {
		if (col == 3 && value instanceof String) {
			String s = value.toString();
			Unit newU;
			if (s.compareToIgnoreCase("feet") == 0)
				newU = new Unit('f');
			else
				newU = new Unit('m');
			value = newU;
			if (newU.getUnit() != ((SectionRow)getRow(row)).getUnit().charAt(0)) {
				if (newU.getUnit() == 'm') {
					((SectionRow)getRow(row)).datData.multiplyDepths(0.3048f);
				} else {
					((SectionRow)getRow(row)).datData.multiplyDepths(3.28084f);
				}
			}
		}

		// Any text other than "absolute" becomes RELATIVE. The value is stored, then both the
		// row's DatData and QSCreator are notified.
		if (col == 6) {
			DatData datData = ((SectionRow)getRow(row)).datData;
			if (value.toString().compareToIgnoreCase("absolute") == 0)
				value = new AbundanceType(SecData.ABSOLUTE);
			else
				value = new AbundanceType(SecData.RELATIVE);
			super.setValueAt(value, row, col);
			datData.fireAbundanceTypeChanged();
			fireAbundanceTypeChanged();
			return;
		}

		// Edits on the toggle and button columns are dropped, so their cell objects stay in place.
		if (col == 0 || col >= 7) return;

		super.setValueAt(value, row, col);
	}
	
}
