/*
 * An SQLException carrying a message and its underlying cause.
 */
package app.define;

import android.database.SQLException;

public class DefinitionException extends SQLException 
{
	  public DefinitionException( String error, Throwable cause )
	  {
		 super( error, cause); 
	  }
	
}
