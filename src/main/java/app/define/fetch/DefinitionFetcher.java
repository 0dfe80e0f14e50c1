/*
 * Fetches a definition as raw text. @WORD@ in a URL template is replaced by the encoded word and
 * the response body is read line by line. The text is returned, or null when the URL is malformed
 * or any I/O step fails.
 */
package app.define.fetch;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DefinitionFetcher 
{
	public static String TAG = DefinitionFetcher.class.getName();
	
	public static String fetchRawDefinition( String urlString, String word )
	{
			// The word goes in percent-encoded (UTF-8), so it holds no character that the regex
			// replacement would interpret.
			urlString = urlString.replaceAll( "@WORD@", Uri.encode( word ) );
			Log.e(TAG, "getRawDefinition : query = "+urlString );
	        HttpURLConnection con = null ;
	        BufferedReader br = null;
	        
	        try
	        {
	                // An HTTP error status makes getInputStream throw an IOException, so a missing
	                // page also yields null.
	                con = (HttpURLConnection) (new URL(urlString)).openConnection();
	                con.connect();
	                InputStream is = con.getInputStream();
	                br = new BufferedReader(new InputStreamReader(is)) ;
	                StringBuffer buf = new StringBuffer();
	                String line = null;
	                
	                while (( line = br.readLine()) != null )
	                {
	                        // Each line is followed by a newline, so a two-line body separated by
	                        // CR LF comes back as two lines each ending in LF only.
	                        buf.append( line + "\n" );
	                        Log.d(TAG,"> "+line);
	                }
	                return( buf.toString());
	        } catch(MalformedURLException e)
	        { e.printStackTrace();
	        }
	        catch( IOException e) 
		            {
		              e.printStackTrace();
		            } finally {
		              // Runs after the return as well, disconnecting before the reader is closed.
		              if (con != null) {
		                con.disconnect();
		              }
		              try {
		                if (br != null) {
		                  br.close();
		                }
		              } catch (IOException e) {
		                e.printStackTrace();
		              }
		            }
	        return null;
	}
	
	
}
