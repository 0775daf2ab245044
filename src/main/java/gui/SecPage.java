/*
 * Builds the section editing panel: a SpreadSheet over doc.sec with preset column widths, combo
 * editors for unit and abundance type, and SecData's shared renderers and editors for the toggle
 * and button columns. A "New well" button below the table appends a well with empty rows and moves
 * the table selection to its name cell.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SecPage extends JPanel {
	SpreadSheet spread;
	Document doc;
	JButton addNew;
	public SecPage(Document inDoc) {
		doc = inDoc;
		setLayout(new BorderLayout());

		// PUT A Table
		spread = new SpreadSheet(doc.sec);
		spread.getColumnModel().getColumn(0).setPreferredWidth(80);
		spread.getColumnModel().getColumn(1).setPreferredWidth(40);
		spread.getColumnModel().getColumn(2).setPreferredWidth(300);
		spread.getColumnModel().getColumn(3).setPreferredWidth(40);
		spread.getColumnModel().getColumn(4).setPreferredWidth(40);
		spread.getColumnModel().getColumn(5).setPreferredWidth(40);
		spread.getColumnModel().getColumn(6).setPreferredWidth(40);
		// The combos hand SecData.setValueAt plain strings, which it converts to Unit and
		// AbundanceType.
		spread.setDefaultEditor(SecData.Unit.class, new DefaultCellEditor(
			SecData.Unit.getCombo()));
		spread.setDefaultEditor(SecData.AbundanceType.class, new DefaultCellEditor(
			SecData.AbundanceType.getCombo()));
		spread.setDefaultRenderer(SecData.SectionRow.DisplayMe.class, doc.sec.dispMeRend);
		spread.setDefaultEditor(SecData.SectionRow.DisplayMe.class, doc.sec.dispMeRend);
		spread.setDefaultRenderer(SecData.SectionRow.Button.class, doc.sec.buttonRend);
		spread.setDefaultEditor(SecData.SectionRow.Button.class, doc.sec.buttonRend);

		TableRowHeader trw = new TableRowHeader(spread);
		spread.getScrollPane().setRowHeaderView(trw);

		add(spread.getScrollPane(), BorderLayout.CENTER);
		addNew = new JButton("New well");
		addNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doc.sec.createNewWell(true);
				// The last row is the well just added, and column 2 is its section name.
				spread.changeSelection(spread.getRowCount()-1,2,false,false);
				updateUI();
			}
		});
		JPanel b = new JPanel();
		b.add(addNew);
		add(b,BorderLayout.SOUTH);

		setPreferredSize(new Dimension(400,300));
	}
}
