/*
 * Tests the file formats end to end. A document is typed into the live window's pages and saved as
 * QSCreator XML, RASC, CONOP or list files in a temporary folder. The files are then either
 * compared with exact expected text or loaded back and compared through describe. Each round trip
 * clears the document, loads the file, resets the views and expects the same description as
 * before. The RASC parsers are also given broken input and must name the line or the section that
 * is wrong. Two tests switch to a German default locale and restore the old one in finally, so
 * later tests keep theirs.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import loader.DatLoader;
import loader.DepLoader;
import loader.LoaderQSC;
import loader.LoaderRASC;
import loader.ParseException;
import loader.SaveCONOP;
import loader.SaveLST;
import loader.SaveQSC;
import loader.SaveRASC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * What the File menu does, through a real QSCreator window (run under Xvfb), and the rules of its files.
 */
public class FilesTest extends WindowTestBase {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so saved files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    void typeFossil(int row, String id, String name) {
        // Goes through the SpreadSheet, so the model parses the typed text just as it would for a
        // user.
        qsc.pageDic.spread.setValueAt(id, row, 0);
        qsc.pageDic.spread.setValueAt(name, row, 1);
    }

    void newWell(String name) {
        // Add New appends the well as the last section row and shows its samples, so the
        // typeSamples calls that follow fill this well.
        qsc.pageSec.addNew.doClick();
        qsc.pageSec.spread.setValueAt(name, doc.sec.getRowCount() - 1, 2);
    }

    // three fossils, Well A in meters with a first 'from above' row, Well B in feet and absolute, Well C empty
    void typeDocument() {
        typeFossil(0, "1", "Alpha");
        typeFossil(1, "2", "Beta");
        typeFossil(2, "3", "Gamma");
        qsc.pageDic.spread.setValueAt("Alp", 0, 2);
        qsc.pageDic.spread.setValueAt(Boolean.TRUE, 0, 4);
        qsc.pageDic.spread.setValueAt(Boolean.TRUE, 1, 5);
        qsc.pageDic.spread.setValueAt("DI Diatoms", 0, 6);
        qsc.pageDic.spread.setValueAt("first", 0, 7);
        qsc.pageDic.spread.setValueAt("second", 0, 8);
        // The RASC files carry this value: openRASCBringsBackWhatWasSaved loads into a cutoff of 6
        // and expects 2 back.
        doc.wellCutoff = 2;

        qsc.pageSec.spread.setValueAt("Well A", 0, 2);
        qsc.pageSec.spread.setValueAt(new Float(50), 0, 4);
        qsc.pageSec.spread.setValueAt(new Float(25.5f), 0, 5);
        // The first sample has no depth and no row above it, so it is saved at depth 0; the third,
        // also without depth, takes the depth of the one above it.
        typeSamples(new int[] { 1, 2, 3, 1 }, new Float[] { null, new Float(100), null, new Float(120) });
        // Column 2 is abundance and column 3 sample type; the list file later shows this sample as
        // 5.0 with type C.
        qsc.pageDat.spread.setValueAt("rare", 1, 2);
        qsc.pageDat.spread.setValueAt("C core", 1, 3);

        newWell("Well B");
        qsc.pageSec.spread.setValueAt("WB", 1, 1);
        qsc.pageSec.spread.setValueAt("feet", 1, 3);
        qsc.pageSec.spread.setValueAt("absolute", 1, 6);
        typeSamples(new int[] { 3 }, new Float[] { new Float(200) });
        // Well B's abundance is absolute, so the column takes a plain number, which the XML writes
        // as 42.0.
        qsc.pageDat.spread.setValueAt("42", 0, 2);

        newWell("Well C");
    }

    // what the pages hold; full adds what only the QSC file keeps
    String describe(boolean full) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < doc.dic.getRowCount(); i++) {
            DictionaryData.DicRow row = (DictionaryData.DicRow)doc.dic.getRow(i);
            // Rows whose ID is -1 are skipped, so the many blank dictionary rows stay out of the
            // description.
            if (row.getID() == -1)
                continue;
            s.append(row.getID()).append(' ').append(row.getName()).append(" UE=").append(row.getUE()).append(" MH=").append(row.getMH());
            if (full)
                s.append(' ').append(row.getNickname()).append(' ').append(row.getMFG()).append(' ').append(row.getOpt1()).append(' ').append(row.getOpt2());
            s.append('\n');
        }
        for (int i = 0; i < doc.sec.getRowCount(); i++) {
            SecData.SectionRow section = (SecData.SectionRow)doc.sec.getRow(i);
            s.append(section.getName()).append(' ').append(section.getUnit()).append(' ').append(section.getWaterDepth()).append(' ').append(section.getHeightRotTabl());
            if (full)
                s.append(' ').append(section.getNickname()).append(' ').append(section.getAT());
            s.append(':');
            for (int j = 0; j < section.datData.getRowCount(); j++) {
                DatData.DataRow data = (DatData.DataRow)section.datData.getRow(j);
                // Skipping incomplete rows lets two documents compare equal however many
                // unfinished sample rows each holds.
                if (data.isIncomplete())
                    continue;
                // A row that takes its depth from above prints ^ instead of a depth; Well A's
                // third sample, for example, appears as " 3@^".
                s.append(' ').append(data.getID()).append('@').append(data.getBuddy() ? "^" : "" + data.getDepth());
                if (full)
                    s.append('/').append(data.getAbundanceFloat()).append('/').append(DatData.Type.getShort(data.getType()));
            }
            s.append('\n');
        }
        return s.toString();
    }

    String read(File f) throws Exception {
        // Decodes with the platform charset, like stream below; every expected text is plain
        // ASCII.
        return new String(Files.readAllBytes(f.toPath()));
    }

    InputStream stream(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void saveQSCreatorWritesTheXml() throws Exception {
        typeDocument();
        File file = new File(folder.getRoot(), "wells.qsc");
        SaveQSC.saveQSC(doc, file.getPath());

        // Parsed with a plain JAXP factory rather than LoaderQSC, so the XML itself is checked and
        // not just a round trip.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        assertEquals("qscreator", root.getTagName());
        assertEquals(3, root.getElementsByTagName("entry").getLength());
        Element alpha = (Element)root.getElementsByTagName("entry").item(0);
        assertEquals("1 Alpha Alp true false DI Diatoms", alpha.getAttribute("id") + " " + alpha.getAttribute("name") + " "
            + alpha.getAttribute("nickname") + " " + alpha.getAttribute("UE") + " " + alpha.getAttribute("MH") + " " + alpha.getAttribute("microfossilgroup"));
        assertEquals(3, root.getElementsByTagName("section").getLength());
        Element wellB = (Element)root.getElementsByTagName("section").item(1);
        // The table was given "feet", but the file stores the unit as the letter "f".
        assertEquals("Well B WB f absolute", wellB.getAttribute("name") + " " + wellB.getAttribute("nickname") + " "
            + wellB.getAttribute("unit") + " " + wellB.getAttribute("abundancetype"));
        Element event = (Element)wellB.getElementsByTagName("event").item(0);
        assertEquals("3 200.0 42.0", event.getAttribute("id") + " " + event.getAttribute("depth") + " " + event.getAttribute("abundance"));
    }

    @Test
    public void openQSCreatorBringsBackWhatWasSaved() throws Exception {
        typeDocument();
        String typed = describe(true);
        File file = new File(folder.getRoot(), "wells.qsc");
        SaveQSC.saveQSC(doc, file.getPath());

        // The document is emptied first, so everything checked after the load can only have come
        // from the file.
        doc.clear();
        LoaderQSC.load(doc, file.getPath());
        qsc.resetViews();
        assertEquals(typed, describe(true));
        // After loading, the sample page shows the last well, Well C, with its title and 5 rows,
        // even though none of its samples were typed.
        assertSame(((SecData.SectionRow)doc.sec.getRow(2)).datData, qsc.pageDat.showData);
        assertEquals("Well C:", qsc.pageDat.titleLabel.getText());
        assertEquals(5, qsc.pageDat.spread.getRowCount());
    }

    @Test
    public void openQSCreatorRefusesAFileThatIsNotQSCreatorXml() {
        String[] files = { "not xml at all", "<?xml version=\"1.0\"?><other/>" };
        for (int i = 0; i < files.length; i++) {
            try {
                // read is called directly because load would catch the exception and show it in a
                // dialog; plain text and XML with another root must both throw.
                LoaderQSC.read(doc, stream(files[i]));
                fail(files[i]);
            } catch (Exception e) {
            }
        }
    }

    @Test
    public void saveRASCWritesDatDepDicAndInp() throws Exception {
        typeDocument();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma-decimal locale changes nothing in the files
        try {
            SaveRASC.saveRASC(doc, new File(folder.getRoot(), "WELLS").getPath() + ".DAT");
            // a depth that is, or rounds up to, the next power of ten keeps its leading digit
            assertEquals("10000.0", SaveRASC.formatFloat(10000f, 7, 2, true));
            // At two decimals 10000.00 would need 8 characters, so the result keeps one decimal to
            // fit the width of 7.
            assertEquals("10000.0", SaveRASC.formatFloat(9999.996f, 7, 2, true));
        } finally {
            Locale.setDefault(locale);
        }

        // Each event takes a 4-character field and -999 closes each well, so the empty Well C is
        // just -999; Well A's third sample, which takes its depth from above, is written as -3.
        assertEquals("Well A\r\n   1   2  -3   1-999\r\nWell B\r\n   3-999\r\nWell C\r\n-999\r\nLAST\r\n",
            read(new File(folder.getRoot(), "WELLS.DAT")));
        // The first line marks the file as decimal, which DepLoader looks for. Well A lists no
        // depth for its from-above sample and writes 0.00 for the first one. Well C, with no
        // samples, gets 0000.00.
        assertEquals("DECIMAL DEPTH FILE\r\nWell A\r\nm 50.0   25.5\r\nAUTHOR none\r\n   0.00, 100.00, 120.00,\r\n"
            + "Well B\r\nf  0.0    0.0\r\nAUTHOR none\r\n 200.00,\r\n"
            + "Well C\r\nm  0.0    0.0\r\nAUTHOR none\r\n0000.00,\r\nLAST\r\n", read(new File(folder.getRoot(), "WELLS.DEP")));
        // Only the three numbered fossils are written, in dictionary order, and LAST follows them.
        assertEquals("Alpha                                    1\r\nBeta                                     2\r\n"
            + "Gamma                                    3\r\nLAST\r\n", read(new File(folder.getRoot(), "WELLS.DIC")));
        assertEquals(" 3 2 1 1 1 3\r\n   1\r\n   2\r\n", read(new File(folder.getRoot(), "WELLS.INP")));
    }

    @Test
    public void openRASCBringsBackWhatWasSaved() throws Exception {
        typeDocument();
        String typed = describe(false);
        String dat = new File(folder.getRoot(), "WELLS").getPath() + ".DAT";
        SaveRASC.saveRASC(doc, dat);

        doc.clear();
        // Set to another value first, so the 2 expected below can only come from the RASC files.
        doc.wellCutoff = 6;
        LoaderRASC.load(doc, dat);
        qsc.resetViews();
        assertEquals(typed, describe(false));
        assertEquals(2, doc.wellCutoff);
        assertEquals(3, qsc.pageSec.spread.getRowCount());
        ((SecData.SectionRow.DisplayMe)doc.sec.getValueAt(0, 0)).getActionListener().actionPerformed(null);
        assertSame(((SecData.SectionRow)doc.sec.getRow(0)).datData, qsc.pageDat.showData);
        assertEquals(1, ((DatData.DataRow)qsc.pageDat.showData.getRow(0)).getID());
    }

    @Test
    public void rascParsersRefuseBrokenFiles() throws Exception {
        doc.clear();
        try {
            new DatLoader(stream("Well A\r\n   1  x2-999\r\nLAST\r\n")).parseDat(doc.sec);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Line 2"));
        }
        try {
            // The file ends before any -999, so the message must name the well it ended in.
            new DatLoader(stream("Well B\r\n   1   2\r\n")).parseDat(doc.sec);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Well B"));
        }
        try {
            new DepLoader(stream("DECIMAL DEPTH FILE\r\nWell X\r\nm  0.0    0.0\r\n")).parseDep(doc.sec);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Line 2"));
        }
    }

    @Test
    public void depSectionWithNineDepthsIsFollowedByTheNextSection() throws Exception {
        qsc.pageSec.spread.setValueAt("Nine", 0, 2);
        int[] ids = new int[9];
        Float[] depths = new Float[9];
        for (int i = 0; i < 9; i++) {
            ids[i] = i + 1;
            depths[i] = new Float(10 * (i + 1));
        }
        typeSamples(ids, depths);
        newWell("Next");
        typeSamples(new int[] { 5 }, new Float[] { new Float(7) });
        String typed = describe(false);
        StringWriter dat = new StringWriter();
        StringWriter dep = new StringWriter();
        SaveRASC.saveDAT(doc, dat);
        SaveRASC.saveDEP(doc, dep);
        // After the ninth depth, the next section's name follows straight away with no closing
        // line; the reload below checks that DepLoader takes that line as the next title.
        assertTrue(dep.toString().contains(" 90.00\r\nNext\r\n"));

        doc.clear();
        // The DAT file must be parsed first, because DepLoader only fills sections that already
        // exist and refuses any other name.
        new DatLoader(stream(dat.toString())).parseDat(doc.sec);
        new DepLoader(stream(dep.toString())).parseDep(doc.sec);
        assertEquals(typed, describe(false));
    }

    @Test
    public void saveCONOPWritesDatSctAndEvt() throws Exception {
        typeDocument();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma-decimal locale changes nothing in the files
        try {
            SaveCONOP.saveCONOP(doc, new File(folder.getRoot(), "C").getPath() + ".DAT");
            assertEquals("-12.5", SaveCONOP.formatFloat(-12.5f, 1));
        } finally {
            Locale.setDefault(locale);
        }

        // Beta is used once and is not a unique event: under the well cutoff of 2, so left out
        assertEquals("1 -3 1 -120 1 3 1 1\r\n1 -3 1 -0 3 3 1 1\r\n2 -3 1 -100 2 3 1 1\r\n2 -3 2 -200 1 3 1 1\r\n",
            read(new File(folder.getRoot(), "C.DAT")));
        // A missing nickname is written as ' ', and no line break follows the last well.
        assertEquals(" 1 ' '  1 'Well A' 1\r\n 2 'WB'  2 'Well B' 1\r\n 3 ' '  3 'Well C' 1", read(new File(folder.getRoot(), "C.SCT")));
        // Events are renumbered 1 and 2 in the order they are written; Gamma has no nickname, so
        // its new number padded to three digits, '002', takes that place.
        assertEquals("  1 'Alp' 'Alpha'\r\n  2 '002' 'Gamma'\r\n", read(new File(folder.getRoot(), "C.EVT")));
    }

    @Test
    public void conopKeepsUniqueEventsUnderTheCutoffAndSignsDepthsByDirection() throws Exception {
        typeFossil(0, "4", "Delta");
        typeFossil(1, "5", "Epsilon");
        qsc.pageDic.spread.setValueAt(Boolean.TRUE, 1, 4);
        doc.wellCutoff = 2;
        // depths decrease down the section: kept positive
        typeSamples(new int[] { 4, 5, 4 }, new Float[] { new Float(300), new Float(200), null });
        // Brings the dictionary's use counts up to date on this thread before saveDAT is called
        // directly.
        DictionaryCounter.count(doc);
        StringWriter dat = new StringWriter();
        SaveCONOP.IDMap ids = SaveCONOP.saveDAT(doc, dat);
        // Delta, fossil 4, becomes event 1 at 300 and, through its from-above row, at 200; Epsilon
        // becomes event 2 at 200 and is kept under the cutoff of 2 because column 4 marked it
        // unique.
        assertEquals("1 -3 1 200 1 3 1 1\r\n1 -3 1 300 3 3 1 1\r\n2 -3 1 200 2 3 1 1\r\n", dat.toString());
        StringWriter evt = new StringWriter();
        SaveCONOP.saveEVT(doc, evt, ids);
        assertEquals("  1 '001' 'Delta'\r\n  2 '002' 'Epsilon'\r\n", evt.toString());
    }

    @Test
    public void saveListWritesEachSectionWithItsEvents() throws Exception {
        typeDocument();
        File file = new File(folder.getRoot(), "wells.lst");
        SaveLST.saveLST(doc, file.getPath());
        String lst = read(file);
        assertTrue(lst.startsWith("QSCreator List output\r\n\r\n\r\nWell A\r\nRotary table height: 25.5 m\r\nWater depth: 50.0 m\r\n"));
        // Samples are grouped by depth with a blank line between groups; a from-above sample joins
        // the group above it, and the first sample, which has no depth, opens a group with a blank
        // depth.
        assertTrue(lst, lst.contains("                     1/           Alpha\r\n\r\n"
            + "   100.0/C           2/5.0        Beta\r\n                     3/           Gamma\r\n\r\n"
            + "   120.0/            1/           Alpha\r\n"));
        // Well B's table height was never typed, so it shows 0.0, followed by the unit's letter.
        assertTrue(lst.contains("Well B\r\nRotary table height: 0.0 f\r\n"));
    }
}
