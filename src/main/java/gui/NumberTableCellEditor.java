/*
 * Table cell editor whose text field accepts only numbers: NumberDocument filters each insertion
 * down to digits, plus a decimal point and a leading minus sign when allowed, and refuses any
 * insert that would break the limits on integer and fraction digits.
 */
package gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberTableCellEditor extends DefaultCellEditor {
    public NumberTableCellEditor(int numDigits, int maxFraction, boolean allowNeg) {
        super(new NumberField(numDigits, maxFraction, allowNeg));

    }

    // an absolute abundance is edited as its number: its toString is the relative name, which holds no digit
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof DatData.Abundance)
            value = "" + ((DatData.Abundance)value).getAbundance();
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public static class NumberField extends JTextField {
        int maxDigits;
        int maxFraction;
        boolean allowNeg;
        public NumberField(int numDigits, int maxFraction, boolean allowNeg) {
            super();
            maxDigits = numDigits;
            this.maxFraction = maxFraction;
            this.allowNeg = allowNeg;
            // JTextField's own constructor already called createDefaultModel before these fields
            // were set, while they were still zero; installing a fresh document now applies the
            // real limits.
            setDocument(createDefaultModel());
        }
        protected javax.swing.text.Document createDefaultModel() {
            return new NumberDocument(maxDigits, maxFraction, allowNeg);
        }

        static class NumberDocument extends PlainDocument {
            int maxDigits;
            int maxFraction;
            boolean allowNeg;
            public NumberDocument(int maxD, int maxF, boolean allowN) {
                maxDigits = maxD;
                maxFraction = maxF;
                allowNeg = allowN;
            }
            // drops every character that is not allowed in the number
            // and refuses an insert that makes it malformed, or longer than maxDigits integer or maxFraction fraction digits
            public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException  {
                if (str == null)
                return;
                // Unwanted characters are dropped silently, so pasting "1a2" inserts "12".
                String filtered = "";
                for (int i = 0; i < str.length(); ++i) {
                    char c = str.charAt(i);
                    if (Character.isDigit(c) || (maxFraction > 0 && c == '.') || (allowNeg && c== '-'))
                        filtered += c;
                }
                String text = getText(0, getLength());
                // The checks run on the text as it would read after the insert, not on the
                // inserted fragment alone.
                text = text.substring(0, offs) + filtered + text.substring(offs);
                int point = text.indexOf('.');
                // Integer digits exclude a leading minus. Example with maxDigits 3 and no
                // fraction: inserting "34" after "12" gives "1234", four digits, so the whole
                // insert is refused rather than cut short.
                int intDigits = (point < 0 ? text.length() : point) - (text.startsWith("-") ? 1 : 0);
                // A minus anywhere but first, or a second decimal point, also refuses the insert.
                if (text.lastIndexOf('-') > 0 || point != text.lastIndexOf('.') || intDigits > maxDigits
                    || (point >= 0 && text.length() - point - 1 > maxFraction))
                    return;
                super.insertString(offs, filtered, attr);
            }
        }
    }

}
