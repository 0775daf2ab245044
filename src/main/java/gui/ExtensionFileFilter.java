/*
 * Filters a Swing file chooser so that directories always pass and a file passes when its name
 * ends with one of the added extensions, each compared with or without case as it was added.
 */
package gui;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and files with one of the added extensions.
 *
 */
public class ExtensionFileFilter extends FileFilter {
    String description = "";
    /**
     * Parallel to caseSensitive: entry i of one list belongs with entry i of the other, and
     * addExtension keeps them aligned by adding to both.
     */
    Vector extensions = new Vector();
    Vector caseSensitive = new Vector();

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void addExtension(String ext, boolean caseSensitive) {
        extensions.add("." + ext);
        this.caseSensitive.add(new Boolean(caseSensitive));
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        for (int i = 0; i < extensions.size(); i++) {
            String ext = extensions.get(i).toString();
            boolean ignoreCase = !((Boolean)caseSensitive.get(i)).booleanValue();
            // A name shorter than the extension gives a negative offset, and regionMatches then
            // returns false rather than throwing.
            if (name.regionMatches(ignoreCase, name.length() - ext.length(), ext, 0, ext.length()))
                return true;
        }
        return false;
    }
}
