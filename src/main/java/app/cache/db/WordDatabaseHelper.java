package app.cache.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table creation and upgrade both read the static schema, so it must be set before the database is
 * first opened.
 */
public class WordDatabaseHelper extends SQLiteOpenHelper 
{
	public static Schema schema;
	public static Schema defaultSchema;
	public static String TAG = WordDatabaseHelper.class.getName();
	
	@SuppressWarnings("serial")
	public static class Schema implements Serializable   {  
    public String name = "LETTRISDB";
    public int version=1;
    public Map<String,Table> tables = new HashMap<String, Table>();
    
    /**
     * A second table with the same name replaces the first in the map.
     */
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
    
    
    /**
     * Table and Column are inner classes, so each instance holds its enclosing Schema, which is
     * serialized with it.
     */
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
		// All statements are built before any runs, so a column error stops the loop before any
		// SQL executes.
		List<String> reqestStrings = new ArrayList<String>() ;
	    for ( Map.Entry<String, Schema.Table> tableEntry: schema.tables.entrySet() )
	    {
	    	// Columns follow the table name in list order, each as name then type.
	    	String reqestString = "CREATE TABLE IF NOT EXISTS " + tableEntry.getKey() +" " ;
	    	for( Schema.Column column : tableEntry.getValue().columns )
	    	{
	    		reqestString += " "+column.name +" "+ column.type;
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
	    // Drops every table named in the schema, then rebuilds them, so all stored rows are lost
	    // on any version change.
	    for ( Map.Entry<String, Schema.Table> tableEntry: schema.tables.entrySet() )
	    {
	    	db.execSQL("DROP TABLE IF EXISTS " + tableEntry.getValue().name );
	    }
	    this.onCreate(db);
	  }
	  
	  // Constructeur personnalisé discutable 
	  protected WordDatabaseHelper() 
	  {
		super( null, null,0, null);
	  }
  
}
