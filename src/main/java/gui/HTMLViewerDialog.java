/*
 * Frame that shows a file in a read-only JEditorPane, resolving its name through QSCreator.getURL
 * and sizing the window to the given width and height through pack. The four-argument constructor
 * uses text/html. A missing file or any other load failure replaces the content with an error
 * message and sets an error title.
 */
package gui;

import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class HTMLViewerDialog extends JFrame {
    public HTMLViewerDialog(String title, String file, int width, int height) {
        this(title, file, width, height, "text/html");
    }
    public HTMLViewerDialog(String title, String file, int width, int height, String contentType) {
        super();

        final JEditorPane htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.setContentType(contentType);
        this.setTitle(title);
        htmlPane.setPreferredSize(new Dimension(width, height));
        URL url = null;
        try {
            url = QSCreator.getURL(file);
            System.out.println("loading URL: "+url.toString()+"\r\n");
            htmlPane.setPage(url);
        } catch (FileNotFoundException e) {
             htmlPane.setText(file+": NOT FOUND\r\n"+"URL: "+url.toString()+"\r\n"+e.getMessage());
             this.setTitle("Error loading help file");
        }
        catch (Exception e) {
            this.setTitle("Error loading help file");
            System.out.println(file+": ERROR LOADING FILE\r\n"+e.getMessage());
            htmlPane.setText(file+": ERROR LOADING FILE\r\n"+e.getMessage());
        }

        JScrollPane scrollPane = new JScrollPane(htmlPane);
        getContentPane().add(scrollPane);
        // pack sizes the frame from the pane's preferred size set above; the frame is not made
        // visible here.
        pack();
    }
}
