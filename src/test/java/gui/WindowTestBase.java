package gui;

import org.junit.After;
import org.junit.Before;

/**
 * Opens a real QSCreator window (under Xvfb) for each test, and types into its pages.
 */
public abstract class WindowTestBase {
    QSCreator qsc;
    Document doc;

    @Before
    public void start() {
        qsc = new QSCreator();
        doc = qsc.doc;
    }

    @After
    public void close() {
        // Each test opens a new window, so dispose it here to avoid piling them up.
        qsc.dispose();
    }

    // types fossil #s and depths (null: left blank, 'from above') into the sample page from row 0 on
    void typeSamples(int[] ids, Float[] depths) {
        // depths needs at least ids.length entries, otherwise the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ids.length; i++) {
            qsc.pageDat.spread.setValueAt(new Integer(ids[i]), i, 0);
            qsc.pageDat.spread.setValueAt(depths[i], i, 1);
        }
    }
}
