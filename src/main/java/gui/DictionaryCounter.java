/*
 * Recounts, about twice a second, how many complete sample rows across all sections refer to each
 * dictionary ID, and stores the totals in the dictionary rows. The thread only sleeps and queues
 * count on the Swing event thread. count clears every tempCount, tallies sample rows by ID, copies
 * the tallies into the rows, and refreshes the dictionary table only when a count changed.
 */
package gui;

import javax.swing.SwingUtilities;

public class DictionaryCounter extends Thread
    {
    Document doc;
    
    public DictionaryCounter(Document doc)
        {
        this.doc = doc;
        }
    
    public void run()
        {
        while (doc != null)
            {
            try
                {
                // An interrupt only ends the wait early, so the next count is queued at once.
                sleep(500);
                }
            
            catch (InterruptedException e)
                {
                }
            
            SwingUtilities.invokeLater(new Runnable() // the tables are Swing's: count on the event thread
                {
                public void run()
                    {
                    count(doc);
                    }
                });
            }
        }
    
    /**
     * Static and synchronized, so calls run one at a time on the class lock. Example: ID 7 in two
     * rows of one section and one row of another gives a count of 3; sample IDs without a
     * dictionary row are ignored.
     */
    public static synchronized void count(Document doc)
        {
        boolean changed = false;
        
        for (int i = 0; i < doc.dic.getRowCount(); i++) // clear counts
            {
            DictionaryData.DicRow dicRow = (DictionaryData.DicRow) doc.dic.getRow(i);
            dicRow.tempCount = 0;
            }
        
        for (int secCount = 0; secCount < doc.sec.getRowCount(); secCount++)
            {
            SecData.SectionRow secRow = (SecData.SectionRow) doc.sec.getRow(secCount);
            
            for (int dataCount = 0; dataCount < secRow.datData.getRowCount(); dataCount++)
                {
                DatData.DataRow dataRow = (DatData.DataRow) secRow.datData.getRow(dataCount);
                
                if (dataRow.isIncomplete())
                    continue;
                
                int id = dataRow.getID();
                
                DictionaryData.DicRow dicRow = doc.dic.getRowByID(id);
                
                if (dicRow != null)
                    dicRow.tempCount++;
                }
            }
        
        for (int i = 0; i < doc.dic.getRowCount(); i++)
            {
            DictionaryData.DicRow dicRow = (DictionaryData.DicRow) doc.dic.getRow(i);
            
            int oldCount = dicRow.getCount();
            
            if (oldCount != dicRow.tempCount)
                changed = true;
            
            dicRow.setCount(dicRow.tempCount);
            }
        
        // Firing only on change avoids redrawing the dictionary table every half second.
        if (changed)
            doc.dic.fireTableDataChanged();
        }
    }
