/*
 * Runs DefinitionLoader's background task against the stub definition servers started from
 * stubs/server/definitions.txt. The fetchers' static URL templates are pointed at those servers
 * before each test, and the servers are stopped after it. The first test checks what each source's
 * parser makes of one known word, and that an unknown word gives null. The second test checks that
 * only a found definition reaches GameOptions.soundEntries, and that an unreachable URL also gives
 * null.
 */
package app.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.define.fetch.AltDefinitionFetcher;
import app.define.fetch.WikipediaFetcher;
import app.define.fetch.WiktionaryFetcher;
import app.game2.GameOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.DefinitionSources;

@RunWith(RobolectricTestRunner.class)
public class DefinitionLoaderTest {

    DefinitionSources sources;

    @Before
    public void startSources() throws Exception {
        // Set again before each test, because the second test overwrites two of the templates.
        sources = new DefinitionSources(new File("stubs/server/definitions.txt"));
        WikipediaFetcher.urlTemplate = sources.wikipediaTemplate();
        WiktionaryFetcher.urlTemplate = sources.wiktionaryTemplate();
        AltDefinitionFetcher.urlTemplate = sources.dictionaryTemplate();
    }

    @After
    public void stopSources() {
        sources.stop();
    }

    @Test
    public void eachSourceParserReadsItsDefinition() {
        DefinitionLoader loader = new DefinitionLoader(RuntimeEnvironment.getApplication(), null);
        String definition = "Grande plante dont la tige ligneuse porte des branches et des feuilles.";

        // doInBackground is called directly on the test thread, so no executor or looper is
        // involved.
        assertEquals(definition, loader.new DefinitionTask().doInBackground("wikipedia", "arbre"));
        // the extract's line breaks become full stops
        assertEquals("Français.nom.arbre." + definition + ".Un arbre pousse au fond du jardin.",
                loader.new DefinitionTask().doInBackground("wiktionnary", "arbre"));
        // The dictionary source joins its parts with no separator after the definition and ends
        // the example with an extra full stop.
        assertEquals("nom." + definition + "exemple :Un arbre pousse au fond du jardin..",
                loader.new DefinitionTask().doInBackground("googledictionnary", "arbre"));

        // An unknown word gives null from each of the three sources.
        assertNull(loader.new DefinitionTask().doInBackground("wikipedia", "zzz"));
        assertNull(loader.new DefinitionTask().doInBackground("wiktionnary", "zzz"));
        assertNull(loader.new DefinitionTask().doInBackground("googledictionnary", "zzz"));
    }

    @Test
    public void aFailedLookupGivesNoDefinition() {
        DefinitionLoader loader = new DefinitionLoader(RuntimeEnvironment.getApplication(), null);
        // a word without a definition, after one with a definition from the same source
        GameOptions.soundEntries.clear();
        for (String word : new String[]{"arbre", "zzz"}) {
            DefinitionLoader.DefinitionTask task = loader.new DefinitionTask();
            // onPostExecute is fed the result of the same task, as the executor would do. For
            // "zzz" that result is null.
            task.onPostExecute(task.doInBackground("googledictionnary", word));
        }
        // Only "arbre" adds an entry. The null result for "zzz" adds nothing, even after a success
        // from the same source.
        assertEquals(1, GameOptions.soundEntries.size());
        assertEquals("arbre", GameOptions.soundEntries.get(0).options.get("word"));
        GameOptions.soundEntries.clear();

        // a request that fails
        WikipediaFetcher.urlTemplate = WiktionaryFetcher.urlTemplate = "http://127.0.0.1:1/@WORD@";
        // Port 1 on the loopback address refuses the connection, so the failed request gives null
        // rather than an exception.
        assertNull(loader.new DefinitionTask().doInBackground("wikipedia", "arbre"));
        assertNull(loader.new DefinitionTask().doInBackground("wiktionnary", "arbre"));
    }
}
