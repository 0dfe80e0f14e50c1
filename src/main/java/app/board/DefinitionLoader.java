/*
 * Looks up a word's meaning from one of three online sources on a background thread and queues any
 * text it finds for speaking. A DefinitionTask is run with a source name and a word. Its
 * doInBackground fetches and parses the reply for that source. Back on the UI thread, its
 * onPostExecute records the text in the outer loader's definitions map. The first time a word gets
 * text, it also adds a DefinitionConfig to GameOptions.soundEntries. Every task of one loader
 * shares these maps.
 */
package app.board;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.define.DefinitionConfig;
import app.define.fetch.AltDefinitionFetcher;
import app.define.fetch.DefinitionFetcher;
import app.define.fetch.WikipediaFetcher;
import app.define.fetch.WiktionaryFetcher;
import app.game.letters.AnimatedText;
import app.game2.GameOptions;
import app.speech.VoiceManager;
import app.tao.text.LetterRenderer;

import util.base.core.helpers.BufferUtil;

import common.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefinitionLoader
{

  public Context context;


  public String tag = DefinitionLoader.class.getName();
  public float posZ;
  public float posX;
  public float posY;
  public float letterSize;
  public LetterRenderer renderer;
  public float letterDepth;
  public float scaleX;
  public float scaleY;

  public VoiceManager voiceManager;
  public List<AnimatedText> scores = new ArrayList<>();

  public List<AnimatedText> pendingScores = new ArrayList<>();

  /**
   * Keyed by source only, not by word: the last good text from each source. A failed lookup queues
   * nothing.
   */
  public Map<DefinitionSource, String> definitions = new HashMap();

  /**
   * Maps each word to the first text kept for it; while a word stays here, later results for it
   * from any source are not queued again.
   */
  public Map<String, String> cachedWords = new HashMap<>();


  public DefinitionLoader(Context context, LetterRenderer renderer)
  {
    this.context = context;
    this.renderer = renderer;
    // The voice is picked once, from the index current when the loader is built.
    this.voiceManager = VoiceManager.getInstance(context, GameOptions.selectedVoiceIndex);
  }


  public int scoreCount()
  {
    return scores.size();
  }

  /**
   * An AsyncTask instance can run only once, so each lookup needs a new task; word and source are
   * filled in by doInBackground and read back by onPostExecute.
   */
  public class DefinitionTask extends AsyncTask<String, Void, String>
  {
    public String word;
    public DefinitionSource source;

    @Override
    public void onPreExecute()
    {
      super.onPreExecute();

    }

    @Override
    public String doInBackground(String... params)
    {


      // Expects params[0] to be a DefinitionSource constant name exactly as declared and params[1]
      // the word; a null result means nothing usable was found.
      String definition = null;
      try
      {
        // An unknown name makes valueOf throw, which ends the lookup with null, so nothing is
        // stored or queued.
        source = DefinitionSource.valueOf(params[0]);
        word = params[1];
      } catch (IllegalArgumentException e)
      {
        Log.e(tag, "definition search aborted : type not found : " + params[1]);
        return definition;
      }

      switch (source)
      {
        case wikipedia:
        {
          // Wikipedia parsing is left to WikipediaFetcher, and its result goes straight to
          // onPostExecute.
          return WikipediaFetcher.getDefinition(word);

        }

        case wiktionnary:
          boolean ok = true;
          try
          {
            definition = DefinitionFetcher.fetchRawDefinition(WiktionaryFetcher.urlTemplate, word);
            // a failed request gives no text to parse
            if (definition == null) return null;

            BufferUtil.log("wiktionnary json definition : ", definition, WiktionaryFetcher.TAG);

            JSONObject jsonObject = new JSONObject(definition);

            // The reply is read as query.pages.<id>.extract, and only the first page key is used,
            // whatever its id.
            JSONObject jsonQueryObject = (JSONObject) jsonObject.get("query");


            JSONObject jsonQueryPagesObject = (JSONObject) jsonQueryObject.get("pages");

            //get first  element
            String firstKey = jsonQueryPagesObject.keys().next();
            JSONObject firstPage = (JSONObject) jsonQueryPagesObject.get(firstKey);
            definition = firstPage.getString("extract");
            // Heading marks are dropped and line breaks become full stops, so "== Noun ==\nA
            // fruit" turns into " Noun .A fruit".
            definition = definition.replaceAll("=", "");
            definition = definition.replaceAll("\n", ".");


          } catch (JSONException e)
          {
            // A malformed reply or a missing key lands here; the break below leaves the switch,
            // and the method returns null.
            ok = false;
            e.printStackTrace();
            definition = "";
          }
          Log.d(WiktionaryFetcher.TAG, "Wiktionnary definition as string (" + DefinitionSource.wiktionnary + ")= " + definition);
          if (ok)
          {
            return definition;
          } else break;
        case googledictionnary:
        {
          // The reply is read as a JSON array of entries, each with a word and its meanings.
          definition = DefinitionFetcher.fetchRawDefinition(AltDefinitionFetcher.urlTemplate, word);
          String out = "";
          boolean wordMatch = false;
          if (definition != null && !definition.trim().isEmpty())
          {
            BufferUtil.log("parsing Google def : ", definition, AltDefinitionFetcher.TAG);
            try
            {

              //parsing def
              JSONArray jsonArray = new JSONArray(definition);

              for (int i = 0; i < jsonArray.length(); i++)
              {
                Object outArrayElement = jsonArray.get(i);
                if (!(outArrayElement instanceof Object))
                {
                  continue;
                }
                JSONObject hit = (JSONObject) outArrayElement;
                String aword = hit.getString("word");
                // Entry words are accent-stripped and lowercased before the comparison, while word
                // is used as given, so a match needs word already in that form.
                aword = AppUtils.stripAccents(aword).toLowerCase().trim();
                Log.d(AltDefinitionFetcher.TAG, "word match  : " + word + " = " + aword);
                wordMatch = aword.equals(word);
                if (!wordMatch)
                {
                  continue;
                }
                JSONArray meaningsArray = (JSONArray) hit.get("meanings");
                // Only the first meaning, and within it only the first definition, feed the
                // output.
                for (int i2 = 0; i2 < 1 && i2 < meaningsArray.length(); i2++)
                {
                  JSONObject meaningObj = (JSONObject) meaningsArray.get(i2);
                  out = out + meaningObj.getString("partOfSpeech") + ".";
                  JSONArray definitionArray = (JSONArray) meaningObj.get("definitions");
                  if (definitionArray.length() > 0)
                  {
                    JSONObject definitionObj = (JSONObject) definitionArray.get(0);
                    String definitionStr = definitionObj.getString("definition");

                    String example = "";
                    String synonyms = "";

                    try
                    {
                      // A missing example or synonyms key throws; it is treated as empty so the
                      // entry still counts.
                      example = definitionObj.getString("example");
                    } catch (JSONException e)
                    {
                      example = "";
                    }


                    try
                    {
                      synonyms = definitionObj.getString("synonyms");
                    } catch (JSONException e)
                    {
                      synonyms = "";
                    }

                    out = out + definitionStr + (example.isEmpty()?"":"exemple :"+example);
                    // drop an empty synonyms list
                    if(synonyms.equals("[]")) {
                      synonyms = "";
                    }
                    // With partOfSpeech "noun", definition "a fruit", no example and synonyms
                    // "[]", out becomes "noun.a fruit.".
                    out = out + synonyms + ".";
                  }
                }

              }

            } catch (JSONException e1)
            {
              // A parse error keeps whatever text out already holds; whether that text is returned
              // still depends on wordMatch.
              e1.printStackTrace();
            }


            Log.d(AltDefinitionFetcher.TAG, "Googledictionnary definition as string (" + DefinitionSource.googledictionnary + ") = " + out);
          } else
          {
            Log.d(AltDefinitionFetcher.TAG, "no definition found (" + DefinitionSource.googledictionnary + ") for word " + word);
          }
          // Text is returned only if wordMatch is still true after the loop; otherwise control
          // falls through to the final null.
          if (wordMatch)
          {
            return out;
          }

        }
      }

      return null;
    }


    @Override
    public void onPostExecute(String definition)
    {

      super.onPostExecute(definition);

      //try cach results
      if (definition != null && definition.trim().length() > 0)
      {
        // This runs on the UI thread, so the shared maps are written here rather than from
        // doInBackground.
        definitions.put(source, definition);
      }


      if (definition == null || definition.trim().isEmpty())
      {
        return;
      }

      HashMap<String, String> params = new HashMap<String, String>();


      // The text is stored under both its source name and the "definition" key.
      params.put(source.name(), definition);
      params.put("definitionType", source.name());
      params.put("word", word);
      params.put("definition", definition);


      // Only the first source to return text for a word gets it spoken; definitions.get(source)
      // here is the text just stored.
      if (cachedWords.get(word) == null)
      {
        Log.d(tag, "Definition for speaking (" + source + ") : " + definitions.get(source));
        cachedWords.put(word, definitions.get(source));
        DefinitionConfig voiceMessage = new DefinitionConfig(1, params);
        GameOptions.soundEntries.add(voiceMessage );

      }

    }

  }//********************        CLASS END **************************************************************************

  /**
   * The constant names double as the first task parameter, so renaming one breaks every caller
   * that passes the string.
   */
  public enum DefinitionSource
  {
    wikipedia, wiktionnary, googledictionnary
  };

}
