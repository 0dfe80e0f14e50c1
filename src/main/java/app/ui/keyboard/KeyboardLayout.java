/*
 * Holds keyboard rows as strings, one key per character; maxRowLength scans them for the longest
 * and returns 0 when there are none.
 */
package app.ui.keyboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyboardLayout {
    public List<String> rows = new ArrayList();

    public int maxRowLength() {
        Iterator<String> it = this.rows.iterator();
        int result = 0;
        while (it.hasNext()) {
            String row = it.next();
            if (row.length() > result) {
                result = row.length();
            }
        }
        return result;
    }
}
