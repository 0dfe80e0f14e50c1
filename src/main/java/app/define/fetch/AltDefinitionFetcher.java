package app.define.fetch;

/**
 * The dictionary API source: its tag name and address; fetchRawDefinition is inherited unchanged.
 */
public class AltDefinitionFetcher extends DefinitionFetcher
{
	public static String TAG = AltDefinitionFetcher.class.getName();
	public static String urlTemplate = "https://api.dictionaryapi.dev/api/v2/entries/fr/@WORD@";
	
}
