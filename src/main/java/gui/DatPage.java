/*
 * Panel that shows one section's sample data in an editable spreadsheet under a title label. It
 * keeps the abundance editor and renderer in line with that data's abundance type. setDat swaps
 * the shown model and passes it to the cross-referencer, and updatedAbundanceType re-applies the
 * editor and renderer for the current type.
 */
package gui;

import java.awt.BorderLayout;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DatPage extends JPanel
    {
    SpreadSheet spread;
    Document doc; // document we operate on
    CrossReferencer crossRef;
    
    DatData showData; // the data we are showing here
    
    JLabel titleLabel;
    
    public DatPage(Document doc)
        {
        this.doc = doc;
        
        setLayout(new BorderLayout());
        
        // table where fossil #'s are put
        spread = new SpreadSheet(doc.sec.getFirstDat());
        
        // The abundance editor starts as the relative combo box; updatedAbundanceType swaps in the
        // number editor in absolute mode.
        spread.setDefaultEditor(DatData.Abundance.class, new DefaultCellEditor(DatData.Abundance.getCombo()));
        spread.setDefaultEditor(DatData.Type.class, new DefaultCellEditor(DatData.Type.getComboBox()));
        
        add(spread.getScrollPane(), BorderLayout.CENTER);

        JPanel topPanel = new JPanel();
        titleLabel = new JLabel();
        topPanel.add(titleLabel);
        
        add(topPanel, BorderLayout.NORTH);
        
        spread.enableRowInsertRemove();
        }
    
    public void setCrossRef(CrossReferencer cr)
        {
        crossRef = cr;
        }
    
    public void updatedAbundanceType()
        {
        // Nothing to do until setDat has supplied a model.
        if (showData == null)
            return;

        // we need to update things since abundance type has changed
        spread.editingStopped(null);

        // Any edit in progress has been committed through the old editor before the editor is
        // replaced.
        if (showData.getAbundanceType() == DatData.RELATIVE)
            {
            // change combo box to be relative
            spread.setDefaultEditor(DatData.Abundance.class, new DefaultCellEditor(DatData.Abundance.getCombo()));
            }
        else
            {
            // use the number editor for absolute abundances
            spread.setDefaultEditor(DatData.Abundance.class, DatData.absoluteAbundEditor);
            }

        showData.abundanceRend.setType(showData.getAbundanceType());

        showData.fireTableDataChanged(); // messy
        }
    
    public void setDat(DatData d)
    // change which sample data we are displaying   
        {
        showData = d;

        if (d != null)
            {
            titleLabel.setText(d.secData.getName() + ":");
            spread.setDataModel(showData);
            // The renderer comes from the new model, since each DatData owns its own.
            spread.setDefaultRenderer(DatData.Abundance.class, showData.abundanceRend);
            }
        else
            {
            titleLabel.setText(":");
            spread.setDataModel(new SpreadSheetTableModel());
            }
        // The cross-referencer then works on the shown table; a null model makes its valueChanged
        // drop every event.
        if (crossRef != null)
            crossRef.datData = d;
        }
    
    public int getTableWidth()
    {
    return spread.getWidth();
    }
    }
