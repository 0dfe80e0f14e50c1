/*
 * Checks that CharGrid.collapse drops the letters above cleared cells, for a word removed from a
 * row and one removed from a column. Grids are built from strings, one per column, and read back
 * the same way. The cells are cleared directly before collapse is called.
 */
package app.board;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharGridTest {

    /**
     * Columns given top to bottom as strings, '.' for an empty cell; cells are [column][row].
     */
    private static CharGrid grid(String... columns) {
        // The grid is square: each string must be at least as long as the number of columns,
        // because rows are read up to columns.length.
        CharGrid grid = new CharGrid(columns.length);
        for (int x = 0; x < columns.length; x++) {
            for (int y = 0; y < columns.length; y++) {
                char c = columns[x].charAt(y);
                grid.cells[x][y] = c == '.' ? 0 : c;
            }
        }
        return grid;
    }

    private static String column(CharGrid grid, int x) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < grid.height; y++) {
            sb.append(grid.cells[x][y] == 0 ? '.' : grid.cells[x][y]);
        }
        return sb.toString();
    }

    /**
     * Removes a found word as GameData does (cells cleared, then collapse).
     */
    private static void removeWord(CharGrid grid, int x, int y, int length, boolean vertical) {
        for (int i = 0; i < length; i++) {
            grid.cells[vertical ? x : x + i][vertical ? y + i : y] = 0;
        }
        grid.collapse();
    }

    @Test
    public void rowWordRemovedDropsLettersAboveByOne() {
        CharGrid grid = grid("..XR", ".YZA", "...T", "...E");
        // Row 3 loses R, A and T. Column 0 "..X." collapses to "...X", column 1 ".YZ." to "..YZ",
        // and column 3 is untouched.
        removeWord(grid, 0, 3, 3, false);
        assertEquals("...X", column(grid, 0));
        assertEquals("..YZ", column(grid, 1));
        assertEquals("....", column(grid, 2));
        assertEquals("...E", column(grid, 3));
    }

    @Test
    public void columnWordRemovedDropsLettersAboveOntoTheRest() {
        CharGrid grid = grid(".....", "QRATS", ".....", ".....", "....L");
        // Column 1 "QRATS" loses R, A and T, giving "Q...S", which collapses to "...QS". Only that
        // column moves.
        removeWord(grid, 1, 1, 3, true);
        assertEquals("...QS", column(grid, 1));
        assertEquals("....L", column(grid, 4));
    }
}
