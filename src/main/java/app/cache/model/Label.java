package app.cache.model;

/**
 * Holds one display text; the key argument is not kept.
 */
public class Label
{
	public String text;
	
	public Label( String key, String text )
	{
		this.text = text;
	}

}
