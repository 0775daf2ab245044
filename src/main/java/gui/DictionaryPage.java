/*
 * Panel that shows the document's dictionary in a SpreadSheet. It links the dictionary model to
 * the table header so header clicks sort, registers editors by the marker column classes (a combo
 * box for the microfossil group, the three-digit number editor for IDs), sets column widths, and
 * enables row insertion and removal.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;

public class DictionaryPage extends JPanel {
    SpreadSheet spread;
    Document doc;


    public DictionaryPage(Document doc) {
        this.doc = doc;
        setLayout(new BorderLayout());
        spread = new SpreadSheet(doc.dic);

        doc.dic.setTableHeader(spread.getTableHeader());

       spread.setDefaultEditor(DictionaryData.MicroFossilGroup.class, new DefaultCellEditor(DictionaryData.MicroFossilGroup.getComboBox()));
        spread.setDefaultEditor(DictionaryData.FossilID.class, DictionaryData.idEditor);


        // These indices are view positions, which at construction still match model columns 0 to
        // 8.
        spread.getColumnModel().getColumn(0).setPreferredWidth(40);
        spread.getColumnModel().getColumn(1).setPreferredWidth(300);
         spread.getColumnModel().getColumn(2).setPreferredWidth(40);
        spread.getColumnModel().getColumn(3).setPreferredWidth(40);
          spread.getColumnModel().getColumn(4).setPreferredWidth(40);
         spread.getColumnModel().getColumn(5).setPreferredWidth(40);
               spread.getColumnModel().getColumn(6).setPreferredWidth(150);
                 spread.getColumnModel().getColumn(7).setPreferredWidth(10);
                   spread.getColumnModel().getColumn(8).setPreferredWidth(10);



        add(spread.getScrollPane(), BorderLayout.CENTER);
        
        this.setPreferredSize(new Dimension(300,600));
        
       spread.enableRowInsertRemove();
    }


}
