package app.define.fetch;

/**
 * Adds only its own tag name and inherits fetchRawDefinition unchanged.
 */
public class AltDefinitionFetcher extends DefinitionFetcher
{
	public static String TAG2 = AltDefinitionFetcher.class.getName();
	
}
