package app.define.fetch;

import android.util.Log;

import app.board.DefinitionLoader.DefinitionSource;

import org.json.JSONArray;
import org.json.JSONException;

public class WikipediaFetcher extends DefinitionFetcher
{
	public static String TAG = WikipediaFetcher.class.getName( );
	public static String urlTemplate = "https://fr.wikipedia.org/w/api.php?action=opensearch&search=@WORD@&limit=1&namespace=0&format=json";
	

	/**
	 * Opensearch returns [query, [titles], [descriptions], [links]]; index 1 gives the matched
	 * title and index 2 its descriptions.
	 */
	public static String getDefinition( String word )
	{
		String originalWord = word;
		String rawApiDefinition = fetchRawDefinition( urlTemplate, word );
		String definition = "";
		boolean valid = false;
		// A failed request gives no text to parse.
		if( rawApiDefinition == null ) return null;
		
		/*
		But une locution (Elles épuisèrent toutes leurs cartouches pour les fleurs) apparait dans wikipédia comme faisant l'objet d'une définition originale...
		Il convient de vérifier que le mot original soit exactement le meme que celui trouvé en index dans la définition 
		afin d'invalider des définitons pioute comme [..] "title":"Constraite" [..] 
		*/
		try 
		{
			JSONArray array = new JSONArray(rawApiDefinition);
			String definitionWord = array.getJSONArray(1).getString(0).trim().toLowerCase();
			Log.d(TAG,"original word : "+originalWord+ " definition word : "+definitionWord);
			// Valid only when the first title equals the requested word after trimming and
			// lower-casing; otherwise null is returned.
			valid = originalWord.toLowerCase().trim().equals(definitionWord);	
			JSONArray defs = array.getJSONArray(2);
			for( int i=0; i < defs.length() ;i++)
			{
				try 
				{
					// Descriptions are joined with no separator, and unreadable entries are
					// skipped.
					definition += defs.getString(i);
				} catch (JSONException e) {}
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		Log.d(TAG, "Wikipedia definition as string ("+DefinitionSource.wikipedia+") = "+definition);
		Log.d(TAG, "Wikipedia definition brute ("+DefinitionSource.wikipedia+") = "+rawApiDefinition );
		
		// Can return an empty string when the title matches but no descriptions came back.
		return valid ? definition: null;
	}

}
