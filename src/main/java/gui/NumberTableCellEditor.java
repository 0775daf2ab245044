package gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberTableCellEditor extends DefaultCellEditor {
    public NumberTableCellEditor(int numDigits, int maxFraction, boolean allowNeg) {
        super(new NumberField(numDigits, maxFraction, allowNeg));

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
            public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException  {
                if (str == null)
                return;
                String vexed = "";
                for (int i = 0; i < str.length(); ++i) {
                    char c = str.charAt(i);
                    if (Character.isDigit(c) || (maxFraction > 0 && c == '.') || (allowNeg && c== '-'))
                        vexed += c;
                }
                super.insertString(offs, vexed, attr);
            }
        }
    }

}
