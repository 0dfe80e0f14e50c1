/*
 * Opens the two prebuilt French word databases and checks their lookups. containsWord gives 1 for
 * a word that is there and -1 for one that is not. getWordList returns the words of one length in
 * a plain lowercase form.
 */
package app.cache.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {

    @Test
    public void prebuiltDatabasesAnswerWordLookups() {
        WordDatabase simple = new WordDatabase(RuntimeEnvironment.getApplication(),
                new WordDatabaseHelper.Schema("LETTRISDB_SIMPLE", 1, "FR_fr"));
        // The simple database comes from the prebuilt asset, not from an empty database.
        assertTrue(simple.preloaded);
        assertEquals(1, simple.containsWord(5, "table"));
        assertEquals(-1, simple.containsWord(5, "tablx"));
        List<String> threeLetters = simple.getWordList(3);
        assertTrue(threeLetters.contains("mot"));
        for (String word : threeLetters) {
            // Every three-letter entry is plain a to z, with no accents or capitals.
            assertTrue(word, word.matches("[a-z]{3}"));
        }

        WordDatabase full = new WordDatabase(RuntimeEnvironment.getApplication(),
                new WordDatabaseHelper.Schema("LETTRISDB_FULL", 2, "FR_fr"));
        // accents are stripped from the searchable form
        assertEquals(1, full.containsWord(6, "etoile"));
        assertTrue(full.getWordList(8).size() > threeLetters.size());
    }
}
