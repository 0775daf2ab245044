/*
 * Holds the shared state of one open project: the fossil dictionary, section data built from the
 * QSCreator, a project table model, and cutoff and indicator settings. modify and clear keep the
 * modified and empty flags in step, and deleteReferences removes a fossil from every section's
 * data.
 */
package gui;

import java.util.Iterator;

/**
 * Document is a data holder for all other data.
 *
 */
public class Document {
    public QSCreator qsc;
    public DictionaryData dic = new DictionaryData();
    public SecData sec;
    public SpreadSheetTableModel proj = new SpreadSheetTableModel();
    public int wellCutoff = 6;
    public int indicator1 = 1;
    public int indicator2 = 1;
    public int indicator3 = 1;
    public int pairCutoff = 3;



    boolean modified = false;
    boolean empty = true;

    public Document(QSCreator creator) {
        sec = new SecData(creator);
         qsc = creator;
    }

    public void setDatPage(DatPage datPage) {
        sec.setDatPage(datPage);
    }


    public void modify() {
        modified = true;
        empty = false;
    }


    /**
     * Resets only the dictionary and the section data; proj and the numeric settings keep their
     * values.
     */
    public void clear() {
        dic.clear();
        sec.clear();
        modified = false;
        empty = true;
    }


    /**
     * Removes every data row whose ID is fossilID from each section. When a removed row is not a
     * buddy, the next surviving row takes its depth if that row is a buddy. Example: rows (id 5,
     * depth 10.0) then (buddy, id 7); deleting 5 leaves the buddy at depth 10.0.
     */
    public void deleteReferences(int fossilID) {
        for (Iterator secIter = sec.iterator(); secIter.hasNext();) {
            SecData.SectionRow section = (SecData.SectionRow)secIter.next();
            boolean deletedWithDepth = false;
            float deletedDepth = 0;
            for(Iterator dataIter = section.datData.iterator(); dataIter.hasNext();) {
                DatData.DataRow data = (DatData.DataRow)dataIter.next();
                if (data.getID() == fossilID)
                {
                    dataIter.remove();
                    if (!data.getBuddy()) {
                        deletedWithDepth = true;
                        deletedDepth = data.getDepth();
                    }
                    else
                        deletedWithDepth = false;
                }
                else {
                    // a following buddy row takes over the depth of the deleted row
                    if (deletedWithDepth) {
                        if (data.getBuddy())
                            data.setDepth(deletedDepth);
                        // Only the first surviving row after a deletion is checked; the flag is
                        // cleared whether or not that row was a buddy.
                        deletedWithDepth = false;
                    }
                }

            }
        }



    }


}
