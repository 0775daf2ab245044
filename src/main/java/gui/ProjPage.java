/*
 * Panel that stores the shared Document passed to it and adds no components of its own.
 */
package gui;

import javax.swing.JPanel;

public class ProjPage extends JPanel {

    Document doc;

    public ProjPage(Document doc) {
        this.doc = doc;
    }
}
