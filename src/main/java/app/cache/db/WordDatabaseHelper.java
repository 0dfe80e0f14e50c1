/*
 * Opens a word database whose file, named after the schema, is copied once from the app's assets
 * into the databases folder, while Schema describes tables and their columns as serializable
 * objects. When SQLiteOpenHelper calls onCreate, each table in the static schema becomes a CREATE
 * TABLE IF NOT EXISTS statement, and onUpgrade drops those tables and rebuilds them empty. The
 * static schema field must be set before a database is first opened, because both callbacks read
 * it rather than the schema given to the constructor.
 */
package app.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordDatabaseHelper extends SQLiteOpenHelper 
{
	public static Schema schema;
	public static Schema fullSchema;
	public static String TAG = WordDatabaseHelper.class.getName();
	
	@SuppressWarnings("serial")
	public static class Schema implements Serializable   {  
    public String name = "LETTRISDB";
    public int version=1;
    /**
     * Keyed by table name, so adding a name twice replaces the earlier Table. HashMap order is
     * unspecified, which means onCreate creates the tables in no fixed order.
     */
    public Map<String,Table> tables = new HashMap<String, Table>();
    
    public Table addTable( String tableName )
    {
    	Table table = new Table( tableName );
    	this.tables.put( tableName, table ); // référence la table par son nom
    	return table;
    }
    
    public Schema( String name, int version, String description ) 
    {
    	this.version = version;
    	this.name = name;
    }
    
    
    public class Table implements Serializable
    {
    	public String name;
    	public List<Column> columns = new ArrayList<Column>();
    	
    	public Table( String name )
    	{
    		this.name = name;
    	}
    }
    
    public class Column implements Serializable
    {
    	public String name;
    	public String type;
    	
    	public Column( String name, String type )
    	{
    		this.name = name;
    		this.type = type;
    	}
    }
    
	}
	
	  @Override
	  public void onCreate(SQLiteDatabase db) 
	  {
		List<String> reqestStrings = new ArrayList<String>() ;
	    for ( Map.Entry<String, Schema.Table> tableEntry: schema.tables.entrySet() )
	    {
	    	// Columns follow the table name in list order, each as name then type, comma separated.
	    	String reqestString = "CREATE TABLE IF NOT EXISTS " + tableEntry.getKey() +" ( " ;
	    	String separator = "";
	    	for( Schema.Column column : tableEntry.getValue().columns )
	    	{
	    		// Example: a WORDS table with columns n_word typed TEXT and length typed INTEGER
	    		// gives "CREATE TABLE IF NOT EXISTS WORDS (  n_word TEXT, length INTEGER ); ".
	    		reqestString += separator + " "+column.name +" "+ column.type;
	    		separator = ",";
	    	}	    	
	    	reqestString +=" ); " ;
	    	reqestStrings.add(reqestString);
	    }
	    for( String reqest: reqestStrings )    db.execSQL(reqest);
	  }
	
	 
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	  {
	    Log.w(TAG,	"Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data" );
	    for ( Map.Entry<String, Schema.Table> tableEntry: schema.tables.entrySet() )
	    {
	    	// Drops by Table.name rather than the map key; the two agree for tables added through
	    	// addTable. All rows are lost, since onCreate only recreates empty tables.
	    	db.execSQL("DROP TABLE IF EXISTS " + tableEntry.getValue().name );
	    }
	    this.onCreate(db);
	  }
	  
	  /**
	   * The word databases ship prebuilt in assets: the one named by the schema is copied to the
	   * databases folder on first use.
	   */
	  public WordDatabaseHelper(Context context, Schema schema)
	  {
		super(context, schema.name, null, schema.version);
		File target = context.getDatabasePath(schema.name);
		// Copies only when no file exists, so a file already in place, copied or upgraded, is
		// kept. The asset must carry exactly the schema name.
		if (!target.exists()) {
			target.getParentFile().mkdirs();
			try (InputStream in = context.getAssets().open(schema.name);
				 OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				Log.d(TAG, "database copied from assets : " + schema.name);
			} catch (IOException e) {
				Log.e(TAG, "no prebuilt database " + schema.name + " : " + e);
				// Removes a partly written file so that the next construction retries the copy.
				target.delete();
			}
		}
	  }

	  // Constructeur personnalisé discutable 
	  protected WordDatabaseHelper() 
	  {
		super( null, null,0, null);
	  }
  
}
