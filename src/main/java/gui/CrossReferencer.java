/*
 * Keeps the selections of a sample-data sheet and a dictionary sheet in step. When enabled, it
 * listens to both selection models. A change on one side selects every row on the other side whose
 * ID matches a selected row, then scrolls to the topmost match. The block flag is up while one
 * side's selection is being rewritten, so the events that rewrite fires are ignored. The thread
 * side waits on syncObj; after each wake-up it either exits on killThread or runs whichever
 * selection pass has its request flag set, then clears that flag.
 */
package gui;

import java.awt.Rectangle;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CrossReferencer extends Thread implements ListSelectionListener
    {
    /**
     * datSheet and dicSheet must be set before setEnabled is called, and a null datData makes
     * valueChanged drop every event.
     */
    public SpreadSheet datSheet = null;
    public DatData datData = null;
    public SpreadSheet dicSheet = null;
    public DictionaryData dicData = null;
    
    boolean enabled = false;
    /**
     * True while selectDat or selectDic is rewriting a selection.
     */
    boolean block = false;
    
    boolean selectDic = false;
    boolean selectDat = false;
    
    boolean threadRunning = false;
    boolean killThread = false;
    
    public Object syncObj = new Object();
    
    public boolean isEnabled()
        {
        return enabled;
        }
    
    /**
     * Adds or removes this listener on both selection models; clearing block here lets the next
     * selection change be handled.
     */
    public void setEnabled(boolean enable)
        {
        if (enable)
            {
            datSheet.getSelectionModel().addListSelectionListener(this);
            dicSheet.getSelectionModel().addListSelectionListener(this);
            }
        
        else
            {
            datSheet.getSelectionModel().removeListSelectionListener(this);
            dicSheet.getSelectionModel().removeListSelectionListener(this);
            }
        
        enabled = enable;
        block = false;
        }
    
    public void killThread()
        {
        // The flag is set before notify so the woken run loop sees it and returns instead of
        // running a selection pass.
        killThread = true;
        synchronized (syncObj)
            {
            syncObj.notify();
            }
        }
    
    public void run()
        {
        threadRunning = true;
        
        while (true)
            {
            try
                {
                synchronized (syncObj)
                    {
                    // A wake-up by notify and one by interrupt (swallowed below) lead to the same
                    // flag checks.
                    syncObj.wait();
                    }
                }
            
            catch (InterruptedException e)
                {
                }
            
            if (killThread)
                {
                threadRunning = false;
                return;
                }
            
            if (selectDic)
                {
                selectDic();
                selectDic = false;
                }
            
            if (selectDat)
                {
                selectDat();
                selectDat = false;
                }
            }
        }
    
    public void valueChanged(ListSelectionEvent e)
        {
        // Events raised by a pass's own selection changes arrive with block set and stop here, so
        // the two sheets do not re-trigger each other.
        if (!enabled || block || datData == null)
            return;
        
        // Any source other than the sample sheet's selection model is taken to be the dictionary
        // sheet.
        if (e.getSource() == datSheet.getSelectionModel())
            {
            selectDic();
            }
        
        else
            {
            selectDat();
            }
        }
    
    public void selectDat()
        {
        // Row selection only, starting from an empty selection, so the result is exactly the
        // matching rows. Example: dictionary rows with IDs 7 and 9 selected, sample rows 3 and 10
        // holding 7 and none holding 9, selects rows 3 and 10 and scrolls to row 3.
        block = true;
        datSheet.setColumnSelectionAllowed(false);
        datSheet.setRowSelectionAllowed(true);
        datSheet.clearSelection();
        
        int selDicRows[] = dicSheet.getSelectedRows();
        
        int showRow = -1;
        
        for (int i = 0; i < selDicRows.length; i++)
            {
            DictionaryData.DicRow dicRow = (DictionaryData.DicRow) dicData.getRow(selDicRows[i]);
            
            int id = dicRow.getID();
            
            if (id == DictionaryData.NULL)
                continue;
            
            for (int datCount = 0; datCount < datData.getRowCount(); datCount++)
                {
                DatData.DataRow datRow = (DatData.DataRow) datData.getRow(datCount);
                
                if (datRow.getID() == id)
                    {
                    datSheet.addRowSelectionInterval(datCount,datCount);
                    
                    // showRow keeps the smallest matching index, the row scrolled into view.
                    if (showRow == -1 || datCount < showRow)
                        showRow = datCount;
                    }
                }
            }
        
        if (showRow != -1)
            {
            Rectangle rect = datSheet.getCellRect(showRow,0,false);
            datSheet.scrollRectToVisible(rect);
            }
        
        block = false;
        }
    
    public void selectDic()
        {
        // Mirror of selectDat: sample rows with no ID (getID gives -1) are skipped, and every
        // dictionary row sharing a selected row's ID is selected.
        block = true;
        dicSheet.setColumnSelectionAllowed(false);
        dicSheet.setRowSelectionAllowed(true);
        dicSheet.clearSelection();
        
        int selDatRows[] = datSheet.getSelectedRows();
        
        int showRow = -1;
        
        for (int i = 0; i < selDatRows.length; i++)
            {
            DatData.DataRow datRow = (DatData.DataRow) datData.getRow(selDatRows[i]);
            
            int id = datRow.getID();
            
            if (id == -1)
                continue;
            
            for (int dicCount = 0; dicCount < dicData.getRowCount(); dicCount++)
                {
                DictionaryData.DicRow dicRow = (DictionaryData.DicRow) dicData.getRow(dicCount);
                
                if (dicRow.getID() == id)
                    {
                    dicSheet.addRowSelectionInterval(dicCount,dicCount);
                    
                    if (showRow == -1 || dicCount < showRow)
                        showRow = dicCount;
                    }
                }
            }
        
        if (showRow != -1)
            {
            Rectangle rect = dicSheet.getCellRect(showRow,0,false);
            dicSheet.scrollRectToVisible(rect);
            }
        
        block = false;
        }
    }
