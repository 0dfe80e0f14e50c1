/*
 * Holds one definition source's id, its definitionType taken from the options map, and the map
 * itself, kept by reference. The ready and cached flags start false.
 */
package app.define;

import android.util.Log;

import java.util.Map;
import java.util.Set;

public class DefinitionConfig
{
	public static String TAG = DefinitionConfig.class.getName();

	public int sourceId;
	public String definitionType;
	public boolean ready = false;
	public boolean cached = false;
	public Map<String, String> options;
	
	public DefinitionConfig( int sourceId, Map options )	
	{
		this.sourceId = sourceId;
		// Every key and value is cast to String, so a non-String entry throws ClassCastException
		// here.
		for(Map.Entry entry : (Set<Map.Entry>)options.entrySet() )
			Log.e(TAG, "entry : "+((String) entry.getKey())+" = "+((String) entry.getValue()));
		
		this.definitionType = (String) options.get("definitionType");
		this.options = options;
		
	}

}
