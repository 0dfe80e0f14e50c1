/*
 * Builds the Wiktionary extracts query: one page, plain text, at most 175 characters, with @WORD@
 * left for fetchRawDefinition to fill.
 */
package app.define.fetch;

public class WiktionaryFetcher extends DefinitionFetcher
{
	public static String TAG = WiktionaryFetcher.class.getName();
	
	private static int extractCount=1;
	private static int extractChars=175;
	/**
	 * Built once at class load from the two fields above, so changing them later leaves the
	 * template unchanged.
	 */
	public static String urlTemplate =
			   "https://fr.wiktionary.org/w/api.php?action=query&prop=extracts&exlimit="
					 +extractCount
					 +"&explaintext=true&exsectionformat=plain&exchars="+extractChars+"&titles="+"@WORD@&format=json";
	
}
