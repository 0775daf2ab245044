/*
 * Keeps a default-locale NumberFormat capped at maxFraction fraction digits, together with the
 * digit limit it was built with; the rendering itself is inherited from DefaultTableCellRenderer.
 */
package gui;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A table renderer for data that has an equivalent numeric value.
 *
 */
public class NumberTableCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
    NumberFormat nf;
    int numDigits;
    int maxFraction;

    public NumberTableCellRenderer(int numDigits, int maxFraction) {
        this.numDigits = numDigits;
        this.maxFraction = maxFraction;
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(maxFraction);
    }
}
