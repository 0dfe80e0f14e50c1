/*
 * Opens a word database through WordDatabaseHelper, which first copies a prebuilt file from assets
 * when none exists, then answers lookups on its WORDS table by word text or by the length column.
 * The constructor opens the file, logs the row count and one sample word for each length, and only
 * then sets preloaded. The three query methods all read the shared database field opened there.
 */
package app.cache.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.cache.db.WordDatabaseHelper.Schema;

import java.util.ArrayList;
import java.util.List;

public class WordDatabase 
{
	public static final String TAG = WordDatabase.class.getName();

	public SQLiteDatabase database;
	public Context context;
	public Schema baseInfo;
	public boolean preloaded = false;
	public List<List<String>> wordCache = new ArrayList<List<String>>();	   // une liste des listes de mots de chaque taille	
	
	public WordDatabase( Context context, Schema baseInfo )
	{	
		this.context = context;
		this.baseInfo = baseInfo;
		if(baseInfo == null)
			Log.e(TAG, "baseInfo null !!!");
		
		 try 
		 {
		         WordDatabaseHelper helper = new WordDatabaseHelper(this.context, baseInfo );
		         // Opening here is what makes the helper run onCreate or onUpgrade when needed,
		         // and those read the helper's static schema field rather than baseInfo.
		         database = helper.getReadableDatabase();
		         if(database!=null)
		         {	
			         Log.d(TAG, "Base correctement preloade OK : "+baseInfo.name );
			         Log.d(TAG, "Nombre de mots : "+DatabaseUtils.queryNumEntries(database, "WORDS"));
		         
			         // Covers lengths 3 to 11 inclusive, which is nine queries. An empty length
			         // only logs a warning and does not stop preloading.
			         for(int i=3; i< 12 ; i++ )   // écrit un échantillon de mots pour chaque taille
			         {
			        	 List<String> words =  getWordsByLength(i);
			        	 if(words.size()>0)
			        		 Log.d(TAG, "echantillon lenght "+i+" = "+words.get(0));
			        	 else Log.w(TAG,"preloadDatabase : empty list for length = "+i);
			         }
			         // Reached only when every sample query has returned, so any exception before
			         // this point leaves preloaded false.
			         preloaded = true;
		         } 
		        else preloaded = false;
		        
		 }catch(Exception e)
		 {
			 Log.d(TAG, "Base not preloade  : "+baseInfo.name +" "+e);
		 }
	 }
	
	/**
	 * Returns 1 when a row's n_word equals word and is non-null, otherwise -1 (for example, -1 on
	 * an empty table). Only the first matching row is read.
	 */
	public int containsWord( int wordSize, String word )
	{
		String[] columns =  new String[]{"n_word" };
		String[] args =  new String[]{word};
		
		Cursor cur = database.query( "WORDS", columns, "n_word=?", args, null, null, null );
		
		String ret=null;
		if( cur !=null && cur.moveToFirst() )
		{
			Log.d( TAG, "getWord : word found: "+word );
			if( cur.getString(0) != null )  ret = cur.getString(0);
		}
		if( cur != null) cur.close();
		
		return  ret == null ? -1 : 1 ;
	}
	
	// L'accès à la base sqlite passe par une query java
	public List<String> getWordsByLength( int wordSize )
	{
		ArrayList<String> wordsArray = new ArrayList<String>();
		String[] columns =  new String[]{"n_word" };
		String[] args =  new String[]{""+wordSize};
		
		// wordSize is bound as text, for example "5". Each row's n_word is added, nulls included,
		// and no rows gives an empty list, never null. Query errors are not caught here.
		Cursor cur = database.query( "WORDS", columns, "length= ?", args, null, null, null );
		
		if( cur !=null && cur.moveToFirst() )
		{
			while( true )
			{ 
				String word = null;
				if( cur.getString(0) != null )
					word = cur.getString(0)  ;
				wordsArray.add( word );
				if(!cur.moveToNext() )
					break;
			}
		}
		else Log.w(TAG, "getWord : words not found for length = "+wordSize ); 
		if( cur != null) cur.close();
		
		return wordsArray;
	}

	
	/**
	 * Runs the same length query as getWordsByLength, but catches and logs a SQLiteException, so
	 * the caller gets whatever list was built: empty if the query itself failed.
	 */
	public List<String> getWordList( int wordSize)  
	{
		
		List<String> list = new ArrayList<String>();
		try 
		{
			Cursor cursor = database.query( "WORDS", new String[]{"n_word" }, "length =?", new String[]{""+wordSize},null, null, null);
			if( cursor != null) 
			{	
				if(cursor.moveToFirst() ) 
				{
						 do 
						 {
							 String word = cursor.getString(0) ;
							 list.add(word);
						 } while (cursor.moveToNext());
						 
				} else Log.w(TAG,"can't get list for word legth = "+wordSize );
				cursor.close();
				
			}
		} catch (SQLiteException e) 
		{  Log.e(TAG,"DB reading problem getting WORDLIST from data base : "+baseInfo.name+" with exception :"+e.getLocalizedMessage() );
		}
		return list;
	}

}
