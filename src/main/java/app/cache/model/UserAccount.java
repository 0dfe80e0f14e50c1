package app.cache.model;

import java.io.Serializable;

/**
 * A player's account as sent to and read from the server; the field names are its JSON keys:
 * definition holds the player name and source the creation date. word keeps its null default.
 */
public class UserAccount implements Serializable
{
	public String word=null;
	public String definition;
	public String source;
	
	public UserAccount( String word,String definition, String source )
	{
		this.definition = definition;
		this.source = source;
	}

}
