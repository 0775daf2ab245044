/*
 * Drives the main window's pages the way a user would: the intro screen and its Continue buttons,
 * help, exit, and the dictionary, section and sample tables with their popups, buttons, sorting
 * and unit and abundance switches. It also covers the background counter and cross referencing.
 * Most checks call Swing components directly and then read the document's rows. A few dispatch
 * synthetic mouse events, or poll with short sleeps for work done on other threads. Exit is
 * checked in a separate JVM started through main, so ending that process cannot end the test run.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * What the pages do, through a real QSCreator window (run under Xvfb).
 */
public class PagesTest extends WindowTestBase {
    // File > Exit: started in a JVM of its own by exitEndsTheProgram
    public static void main(String[] args) {
        // exitEndsTheProgram expects this JVM to end on its own with exit status 1.
        new QSCreator().exitAction.doAction();
    }

    DictionaryData.DicRow dic(int row) {
        return (DictionaryData.DicRow)doc.dic.getRow(row);
    }

    DatData.DataRow sample(DatData dat, int row) {
        return (DatData.DataRow)dat.getRow(row);
    }

    SecData.SectionRow well(int row) {
        return (SecData.SectionRow)doc.sec.getRow(row);
    }

    void press(int row, int col) {
        ((SecData.SectionRow.Button)doc.sec.getValueAt(row, col)).getActionListener().actionPerformed(null);
    }

    String ids(DatData dat) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < dat.getRowCount(); i++)
            s.append(sample(dat, i).getID()).append(sample(dat, i).getBuddy() ? "^ " : " ");
        return s.toString().trim();
    }

    int trailingEmptyRows(DatData dat) {
        int n = 0;
        // Counts up from the bottom while IDs are -1, stopping at the first filled row or once
        // every row has been counted.
        while (n < dat.getRowCount() && sample(dat, dat.getRowCount() - 1 - n).getID() == -1)
            n++;
        return n;
    }

    void collectContinueButtons(Container c, java.util.List found) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component comp = c.getComponent(i);
            // Recurses through nested containers, because the Continue buttons can sit at any
            // depth of the component tree.
            if (comp instanceof JButton && "Continue".equals(((JButton)comp).getText()))
                found.add(comp);
            else if (comp instanceof Container)
                collectContinueButtons((Container)comp, found);
        }
    }

    @Test
    public void startShowsTheIntroPageThenEitherContinueShowsThePages() throws Exception {
        assertEquals("QSCreator", qsc.getTitle());
        assertTrue(qsc.htmlView.getPage().toString().endsWith("introscreen.html"));
        // The intro page may load in the background, so this waits up to 100 × 50 ms = 5 s for its
        // text to appear.
        for (int i = 0; i < 100 && qsc.htmlView.getDocument().getLength() == 0; i++)
            Thread.sleep(50);
        String intro = qsc.htmlView.getDocument().getText(0, qsc.htmlView.getDocument().getLength());
        assertTrue(intro, intro.contains("Continue"));
        assertFalse(qsc.pageDat.isShowing());

        java.util.List buttons = new java.util.ArrayList();
        collectContinueButtons(qsc.mainView, buttons);
        assertEquals(2, buttons.size());
        for (int i = 0; i < buttons.size(); i++) {
            // Returns to the intro view before each click, so each of the two buttons has to do
            // the switch to the pages by itself.
            qsc.mainViewLayout.show(qsc.mainView, "htmlView");
            ((JButton)buttons.get(i)).doClick();
            assertTrue(qsc.pageDat.isShowing());
        }
        // Expected layout: samples on the left, and the dictionary above the sections on the
        // right.
        JSplitPane split = (JSplitPane)qsc.pageDat.getParent();
        assertSame(qsc.pageDat, split.getLeftComponent());
        JSplitPane right = (JSplitPane)split.getRightComponent();
        assertSame(qsc.pageDic, right.getTopComponent());
        assertSame(qsc.pageSec, right.getBottomComponent());
    }

    @Test
    public void helpShowsTheHelpText() {
        qsc.showHelpfileAction.doAction();
        HTMLViewerDialog viewer = null;
        // The help viewer is found among all open frames; if several are visible, the last one
        // found is used.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i] instanceof HTMLViewerDialog && frames[i].isVisible())
                viewer = (HTMLViewerDialog)frames[i];
        assertEquals("QSCreator help", viewer.getTitle());
        JEditorPane text = (JEditorPane)((JScrollPane)viewer.getContentPane().getComponent(0)).getViewport().getView();
        assertTrue(text.getText().contains("Save RASC"));
        viewer.dispose();
    }

    @Test(timeout = 60000)
    public void exitEndsTheProgram() throws Exception {
        // Runs this class's main in a new JVM from the same Java home and classpath, with its
        // output going to this console.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), PagesTest.class.getName()).inheritIO().start();
        // waitFor returns true only if the process ended within 50 s, which is inside the test's
        // 60 s timeout.
        assertTrue(p.waitFor(50, TimeUnit.SECONDS));
        assertEquals(1, p.exitValue());
    }

    @Test
    public void dictionaryIsEditedInsertedIntoAndSortedByAHeaderClick() {
        SpreadSheet spread = qsc.pageDic.spread;
        // The dictionary always holds 998 rows; inserting and removing rows keep that count.
        assertEquals(998, spread.getRowCount());
        // Column 3, which shows the use count, is the only column that can't be edited.
        for (int col = 0; col < 9; col++)
            assertEquals(col != 3, spread.isCellEditable(0, col));

        String[] names = { "Gamma", "Alpha", "Beta" };
        for (int i = 0; i < 3; i++) {
            spread.setValueAt("" + (i + 1), i, 0);
            spread.setValueAt(names[i], i, 1);
        }
        spread.setValueAt("Alp", 1, 2);
        spread.setValueAt(Boolean.TRUE, 1, 4);
        spread.setValueAt(Boolean.TRUE, 2, 5);
        spread.setValueAt("DI Diatoms", 1, 6);
        spread.setValueAt("note", 1, 7);
        assertEquals(2, dic(1).getID());
        assertEquals("Alp", dic(1).getNickname());
        assertTrue(dic(1).getUE() && dic(2).getMH() && !dic(2).getUE());
        assertEquals("DI Diatoms", dic(1).getMFG());

        // the popup inserts as many rows as are selected before the selection, and removes them
        spread.setRowSelectionInterval(1, 2);
        spread.insertRows();
        assertEquals(4, spread.getSelectedRowCount()); // the new rows and the ones they went before, no more
        assertEquals(998, doc.dic.getRowCount());
        assertEquals("Gamma", dic(0).getName());
        // The new blank rows take places 1 and 2, which moves Alpha from row 1 down to row 3.
        assertTrue(dic(1).isPracticallyEmpty() && dic(2).isPracticallyEmpty());
        assertEquals("Alpha", dic(3).getName());
        spread.setRowSelectionInterval(1, 2);
        // Removing the two blank rows brings Alpha back to row 1 while the count stays at 998.
        spread.removeRows();
        assertEquals("Alpha", dic(1).getName());
        assertEquals(998, doc.dic.getRowCount());

        // a click on the name header sorts by name, blank rows last
        spread.setValueAt("Delta", 5, 1);
        JTableHeader header = spread.getTableHeader();
        Rectangle r = header.getHeaderRect(1);
        // A synthetic single click 5 px inside the name header's corner acts as the user's click.
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
        assertEquals("Alpha", dic(0).getName());
        assertEquals("Beta", dic(1).getName());
        assertEquals("Delta", dic(2).getName());
        assertEquals("Gamma", dic(3).getName());
        assertTrue(dic(4).isPracticallyEmpty());
    }

    @Test
    public void dictionaryRulesRefusedInsertBlankIdAndIdSort() {
        DictionaryData data = doc.dic;
        // The last of the 998 rows now holds a name, so inserting is refused with a message and
        // nothing moves.
        data.setValueAt("Last one", 997, 1);
        String message = data.addRows(1, 0);
        assertTrue(message, message.contains("Only 998 rows are allowed"));
        assertEquals("Last one", dic(997).getName());
        assertEquals(998, data.getRowCount());

        // a fossil # that is not a number is blank, and shows as an empty cell
        data.setValueAt("x", 0, 0);
        assertEquals(DictionaryData.NULL, dic(0).getID());
        assertSame(SpreadSheetTableModel.emptyRend, qsc.pageDic.spread.getCellRenderer(0, 0));
        data.setValueAt("12", 0, 0);
        // Row 0 now has 12 and row 3 has 7, while rows 1 and 2 keep blank IDs.
        data.setValueAt("7", 3, 0);
        // Sorting by ID puts the numbers in order and the blank IDs after them.
        data.sortColumn(0);
        assertEquals(7, dic(0).getID());
        assertEquals(12, dic(1).getID());
        assertEquals(DictionaryData.NULL, dic(2).getID());
    }

    @Test
    public void counterStartedByQSCreatorCountsSamplesOfAllSections() throws Exception {
        // Set if a dictionary change reaches listeners on the counter thread; the test requires
        // that every change arrives somewhere else.
        final boolean[] changedOffTheEventThread = { false };
        doc.dic.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (Thread.currentThread() instanceof DictionaryCounter)
                    changedOffTheEventThread[0] = true;
            }
        });
        doc.dic.setValueAt("7", 0, 0);
        doc.dic.setValueAt("8", 1, 0);
        // Fossil 7 appears twice in this well and once in the next, and fossil 8 once, so the
        // expected counts are 3 and 1.
        typeSamples(new int[] { 7, 7, 8 }, new Float[] { new Float(10), null, new Float(20) });
        qsc.pageSec.addNew.doClick();
        typeSamples(new int[] { 7 }, new Float[] { new Float(5) });
        // The counting runs on another thread, so this waits up to 5 s for it to finish.
        for (int i = 0; i < 100 && dic(0).getCount() != 3; i++)
            Thread.sleep(50);
        assertEquals(3, dic(0).getCount());
        assertEquals(1, dic(1).getCount());
        assertEquals("3", "" + qsc.pageDic.spread.getValueAt(0, 3));
        assertFalse(changedOffTheEventThread[0]);
    }

    @Test
    public void sectionsAreAddedEditedShownReorderedAndDeleted() {
        SpreadSheet spread = qsc.pageSec.spread;
        JList rowHeader = (JList)spread.getScrollPane().getRowHeader().getView();
        assertEquals(300, spread.getColumnModel().getColumn(2).getWidth()); // the width SecPage sets is kept
        SecData.SectionRow first = well(0);
        qsc.pageSec.addNew.doClick();
        assertEquals(2, spread.getRowCount());
        // The row header follows the table, with one number per well.
        assertEquals(2, rowHeader.getModel().getSize());
        SecData.SectionRow second = well(1);
        // Adding a well also shows that well's sample page.
        assertSame(second.datData, qsc.pageDat.showData);

        spread.setValueAt("WB", 1, 1);
        spread.setValueAt("Well B", 1, 2);
        spread.setValueAt(new Float(50), 1, 4);
        spread.setValueAt(new Float(25.5f), 1, 5);
        assertEquals("WB", second.getNickname());
        assertEquals("Well B", second.getName());
        assertEquals(50f, second.getWaterDepth(), 0);
        assertEquals(25.5f, second.getHeightRotTabl(), 0);

        ((SecData.SectionRow.DisplayMe)doc.sec.getValueAt(0, 0)).getActionListener().actionPerformed(null);
        assertSame(first.datData, qsc.pageDat.showData);

        press(1, 9); // UP
        assertSame(second, well(0));
        press(0, 10); // DOWN
        assertSame(second, well(1));
        press(1, 11); // delete
        assertEquals(1, doc.sec.getRowCount());
        assertEquals(1, rowHeader.getModel().getSize());
        // With the second well deleted, the first one is the selected row again.
        assertSame(first, doc.sec.getSelectedRow());
    }

    @Test
    public void sectionRulesUnitSwitchConvertsDepthsAndButtonsAtTheEnds() {
        typeSamples(new int[] { 1, 2 }, new Float[] { new Float(100), null });
        DatData dat = well(0).datData;
        doc.sec.setValueAt("feet", 0, 3);
        assertEquals("f", well(0).getUnit());
        // 100 m × 3.28084 = 328.084 ft; the from-above row has no depth of its own, so it stays
        // from above.
        assertEquals(328.084f, sample(dat, 0).getDepth(), 0.01f);
        assertTrue(sample(dat, 1).getBuddy());
        // Choosing feet a second time must not convert the depths again.
        doc.sec.setValueAt("feet", 0, 3);
        assertEquals(328.084f, sample(dat, 0).getDepth(), 0.01f);
        doc.sec.setValueAt("meters", 0, 3);
        assertEquals(100f, sample(dat, 0).getDepth(), 0.01f);

        SpreadSheet spread = qsc.pageSec.spread;
        SecData.SectionRow.Button up = (SecData.SectionRow.Button)doc.sec.getValueAt(0, 9);
        SecData.SectionRow.Button delete = (SecData.SectionRow.Button)doc.sec.getValueAt(0, 11);
        // With one well, UP at the top and delete are both off; delete turns on as soon as a
        // second well exists.
        assertFalse(up.isEnabled(spread, 0, 9));
        assertFalse(delete.isEnabled(spread, 0, 11));
        qsc.pageSec.addNew.doClick();
        assertTrue(delete.isEnabled(spread, 0, 11));
    }

    @Test
    public void samplesAreTypedWithFromAboveArrowsAbundancesAndInsertedRows() {
        SpreadSheet spread = qsc.pageDat.spread;
        DatData dat = well(0).datData;
        // A depth of 0 counts as from above just like null, so 6 and 7 both take 5's depth of 120.
        typeSamples(new int[] { 5, 6, 7 }, new Float[] { new Float(120), new Float(0), null });
        spread.setValueAt("rare", 0, 2);
        spread.setValueAt("C core", 0, 3);
        assertEquals("5 6^ 7^", ids(dat).substring(0, 7));
        assertEquals(DatData.Abundance.RARE, sample(dat, 0).getAbundanceFloat(), 0);
        assertEquals("C core", sample(dat, 0).getType());
        // Cells whose depth comes from above get their own renderer; row 0, which has a real
        // depth, does not.
        assertSame(DatData.fromAboveRend, spread.getCellRenderer(1, 1));
        assertSame(DatData.fromAboveRend, spread.getCellRenderer(2, 1));
        assertFalse(spread.getCellRenderer(0, 1) == DatData.fromAboveRend);
        // Five blank rows follow the last sample.
        assertEquals(5, trailingEmptyRows(dat));

        // the popup inserts before the selection and removes, keeping five empty rows
        spread.setRowSelectionInterval(1, 1);
        spread.insertRows();
        assertEquals(-1, sample(dat, 1).getID());
        assertEquals(2, spread.getSelectedRowCount()); // the new row and the one it went before, no more
        // Selects everything from row 4 to the end, which is only the blank rows; afterwards five
        // blank rows must still be there.
        spread.setRowSelectionInterval(4, dat.getRowCount() - 1);
        spread.removeRows();
        // The inserted row at index 1 has ID -1 and shows as from above.
        assertEquals("5 -1^ 6^ 7^", ids(dat).substring(0, 11));
        assertEquals(5, trailingEmptyRows(dat));
    }

    @Test
    public void abundanceTypeSwitchChangesEditorAndRenderer() throws Exception {
        SpreadSheet spread = qsc.pageDat.spread;
        DatData dat = well(0).datData;
        typeSamples(new int[] { 5 }, new Float[] { new Float(120) });
        spread.setValueAt("frequent", 0, 2);
        // prepareRenderer runs the cell's renderer so the label text the user would see can be
        // read.
        assertEquals("frequent", ((javax.swing.JLabel)spread.prepareRenderer(spread.getCellRenderer(0, 2), 0, 2)).getText());

        doc.sec.setValueAt("absolute", 0, 6);
        assertEquals(SecData.ABSOLUTE, well(0).getATint());
        assertSame(DatData.absoluteAbundEditor, spread.getDefaultEditor(DatData.Abundance.class));
        spread.editCellAt(0, 2); // typed into the absolute editor's own field: letters dropped, the '.' kept
        ((javax.swing.JTextField)spread.getEditorComponent()).setText("7x.5");
        spread.getCellEditor().stopCellEditing();
        assertEquals(7.5f, sample(dat, 0).getAbundanceFloat(), 0);
        assertEquals("7.5", ((javax.swing.JLabel)spread.prepareRenderer(spread.getCellRenderer(0, 2), 0, 2)).getText());
        spread.editCellAt(0, 2); // edited again from its number; typed on, a second point and a digit past the limits are refused
        javax.swing.text.Document field = ((javax.swing.JTextField)spread.getEditorComponent()).getDocument();
        assertEquals("7.5", field.getText(0, field.getLength()));
        field.remove(0, field.getLength());
        String typed = "123456.7.89";
        for (int i = 0; i < typed.length(); i++)
            field.insertString(field.getLength(), typed.substring(i, i + 1), null);
        // Traced: 12345 is kept and the sixth digit 6 is refused; the first point is kept; 7 and 8
        // fill the two decimals; the second point and the 9 are refused, which gives 12345.78.
        assertEquals("12345.78", field.getText(0, field.getLength()));
        spread.getCellEditor().cancelCellEditing();

        doc.sec.setValueAt("relative", 0, 6);
        assertFalse(spread.getDefaultEditor(DatData.Abundance.class) == DatData.absoluteAbundEditor);
        // Back on relative, the stored 7.5 is shown as "common".
        assertEquals("common", ((javax.swing.JLabel)spread.prepareRenderer(spread.getCellRenderer(0, 2), 0, 2)).getText());
    }

    @Test
    public void ascAndDescSortByDepthKeepingFromAboveRowsAfterTheirDepth() {
        DatData dat = well(0).datData;
        typeSamples(new int[] { 1, 2, 3, 4 }, new Float[] { new Float(200), null, new Float(100), new Float(300) });
        press(0, 7); // ASC
        // Ascending order: 100, then 200 with its from-above row 2 straight after it, then 300.
        assertEquals("3 1 2^ 4", ids(dat).substring(0, 8));
        press(0, 8); // DESC
        // Descending order: 300, then 200 still followed by 2, then 100.
        assertEquals("4 1 2^ 3", ids(dat).substring(0, 8));
        assertEquals(5, trailingEmptyRows(dat));
    }

    @Test
    public void crossReferencingSelectsMatchingRowsBothWays() throws Exception {
        doc.dic.setValueAt("1", 0, 0);
        doc.dic.setValueAt("2", 1, 0);
        typeSamples(new int[] { 2, 1, 2 }, new Float[] { new Float(10), new Float(20), new Float(30) });
        DictionaryCounter.count(doc); // the counter thread then has nothing to change

        qsc.crossRefAction.doAction();
        // The action's name changes to describe what the next press will do.
        assertEquals("Disable Cross Referencing", qsc.crossRefAction.getValue(Action.NAME));
        qsc.pageDat.spread.setRowSelectionInterval(1, 1);
        // Selecting sample row 1, which holds fossil 1, selects dictionary row 0, where fossil 1
        // is.
        assertEquals(1, qsc.pageDic.spread.getSelectedRowCount());
        assertEquals(0, qsc.pageDic.spread.getSelectedRow());

        qsc.pageDic.spread.setRowSelectionInterval(1, 1);
        int[] selected = qsc.pageDat.spread.getSelectedRows();
        // Selecting fossil 2 in the dictionary selects both of its samples, rows 0 and 2.
        assertEquals(2, selected.length);
        assertEquals(0, selected[0]);
        assertEquals(2, selected[1]);

        qsc.crossRefAction.doAction();
        assertEquals("Enable Cross Referencing", qsc.crossRefAction.getValue(Action.NAME));
        qsc.pageDat.spread.setRowSelectionInterval(1, 1);
        // With cross referencing off, the dictionary selection stays on row 1.
        assertEquals(1, qsc.pageDic.spread.getSelectedRow());

        // its thread waits on syncObj until killThread wakes it to end
        qsc.crossRef.start();
        // Polls for up to 5 s until the thread is parked in its wait.
        for (int i = 0; i < 100 && qsc.crossRef.getState() != Thread.State.WAITING; i++)
            Thread.sleep(50);
        qsc.crossRef.killThread();
        qsc.crossRef.join(5000);
        assertFalse(qsc.crossRef.isAlive());
    }

    @Test
    public void fileFilterAcceptsDirectoriesAndExtensions() {
        ExtensionFileFilter filter = new ExtensionFileFilter();
        // dat is matched ignoring case and qsc is matched with case, while a directory passes
        // whatever its name.
        filter.addExtension("dat", false);
        filter.addExtension("qsc", true);
        assertTrue(filter.accept(new java.io.File(System.getProperty("java.io.tmpdir"))));
        assertTrue(filter.accept(new java.io.File("WELLS.DAT")));
        assertTrue(filter.accept(new java.io.File("a.qsc")));
        // a.QSC fails only because qsc was added as case-sensitive.
        assertFalse(filter.accept(new java.io.File("a.QSC")));
        assertFalse(filter.accept(new java.io.File("a.lst")));
    }
}
