/*
 * DocumentFilter that upper-cases text before it is inserted or replaces a selection, so both
 * typed and pasted characters end up in capitals. Null text is passed on unchanged.
 */
package cl.sst.qcm.utl;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class UpcaseFilter extends DocumentFilter {

    @Override
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        super.insertString(fb, offset, text == null ? null : text.toUpperCase(), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        super.replace(fb, offset, length, text == null ? null : text.toUpperCase(), attrs);
    }
}
