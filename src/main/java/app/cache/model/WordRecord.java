package app.cache.model;

import java.io.Serializable;

/**
 * Serializable record of a definition and its source; word keeps its null default.
 */
public class WordRecord implements Serializable
{
	public String word=null;
	public String definition;
	public String source;
	
	public WordRecord( String word,String definition, String source )
	{
		this.definition = definition;
		this.source = source;
	}

}
