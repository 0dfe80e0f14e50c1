/*
 * Holds the game's settings in one Java-serializable object that saveOptions writes to the private
 * file "options.ser" and load reads back. The main constructor sets the defaults and then builds a
 * transient list of Option entries. Each entry pairs an OptionKey with its current value and a map
 * from display labels to the values that can be chosen. The speed choice is stored as gridState,
 * which applySpeed rebuilds from a fresh PersistableMarker. Voice and music state is copied to and
 * from static members of app.game2.GameOptions.
 */
package app.render;

import android.content.Context;
import android.util.Log;

import app.cache.db.WordDatabaseHelper;
import app.render.scene.BoardGeometry.DecorType;
import app.speech.VoiceInfo;
import app.state.OptionKey;
import app.state.SpeechMode;
import app.state.SpeedMode;
import app.state.WordListMode;
import app.tao.text.PersistableMarker;
import common.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import maya.org.lettris.R;

public  class GameOptions implements Serializable {
	
	
	public static final String TAG = GameOptions.class.getName();

	public WordListMode letterOrigin;
	public SpeedMode speed;

	
	/**
	 * The value -1 means unset; fixDefaults replaces it with 3.
	 */
	public int minWordSize = -1;
	
	public String playerName = "";
	public boolean needsVoiceRefresh = true;

	/**
	 * Being transient, this list is not written by saveOptions, so a deserialized instance has
	 * null here and findOption would throw until initOptions runs.
	 */
	public transient List<Option> options = new ArrayList<Option>();
	
	public boolean displayFps = true;
	public boolean useReflections = true;
	

	public DecorType decorType = DecorType.ile;



	/**
	 * Both defaults are read from the shared statics of app.game2.GameOptions when the object is
	 * constructed.
	 */
	public SpeechMode readDefinition = app.game2.GameOptions.loadMode ;
	public VoiceInfo voiceInfo = app.game2.GameOptions.getDefaultVoice();
	public int voiceIndex ;
	
	public boolean dirty = false;
	public boolean dataSource;
	public boolean useHints;
	
	public boolean useMusic = true;

	/**
	 * Transient, so null after load; getString and saveOptions both need it.
	 */
	public transient Context context;
	

	/**
	 * Chosen from letterOrigin by updateDictionnaryMode and fixDefaults.
	 */
	public WordDatabaseHelper.Schema dictionaryLoader; // loader de dictionnaire en fonction du mode de choix de lettres


	/**
	 * Inner class, so each Option holds a reference to its GameOptions. choices is a HashMap, so
	 * labels are not kept in insertion order.
	 */
	public class Option<T> {
		public OptionKey key;
		public T value = null;
		public boolean changed = false;
		public String title;
		public Map<String, Object> choices = new HashMap<String, Object>();
		
		
		public Option( OptionKey key,  String title,  T  value) {
			this.key = key;
			this.title = title;			
			if( value != null) {
				this.value = value;
			}
		}
		
	}

	/**
	 * Only the two dictionary modes set a loader; lomRandom leaves dictionaryLoader as it was, and
	 * a null letterOrigin throws NullPointerException at the switch.
	 */
	public void updateDictionnaryMode() {
		switch (letterOrigin) {
            case lomFullDictionnary:
                dictionaryLoader = WordDatabaseHelper.fullSchema;
                break;
            case lomSimpleDictionnary:
                dictionaryLoader = WordDatabaseHelper.schema;
                break;
        }
	}
	
	/**
	 * Replaces each -1 or null sentinel with its default, so a partly filled instance becomes
	 * usable.
	 */
	public void fixDefaults() {
		if( gridSize == -1) gridSize = 8;
        // speed is set before applySpeed runs, because applySpeed switches on speed.
        if( speed == null) { speed = SpeedMode.smNormal ; applySpeed(); }
        if( minWordSize == -1) minWordSize = 3;
        if( soundIndex == -1) soundIndex = 0;
        if( decorType == null) decorType = DecorType.ile;
        if( cellSize == -1) cellSize = 9;
        if( readDefinition == null) readDefinition = SpeechMode.onDemand ;
        if( dictionaryLoader == null) dictionaryLoader = WordDatabaseHelper.schema ;
        if( letterOrigin == null) letterOrigin = WordListMode.lomSimpleDictionnary ;
        if( speed == null) speed = SpeedMode.smNormal;
		// By this point speed is non-null, so applySpeed can rebuild the new marker with the
		// current speed scaling.
		if( gridState == null) { gridState = new PersistableMarker(); applySpeed(); }
		
		if( playerName == null) {
			Log.d(TAG, "playerName null  " +Thread.currentThread().getStackTrace() );
			// Uses the localized label when a context is present and the literal fallback
			// otherwise.
			playerName =	(context != null)?  context.getString(R.string.l_anonymous):"anonymous";
		}


		if( voiceInfo == null) {

			VoiceInfo voice = null;
			// The stored voiceIndex is used only when the shared list exists and the index is
			// below its size; otherwise the default voice is taken.
			if(app.game2.GameOptions.availableVoices != null && voiceIndex < app.game2.GameOptions.availableVoices.size()) {
				voice = app.game2.GameOptions.getVoice(voiceIndex);
			}

			if(voice == null) voiceInfo = app.game2.GameOptions.getDefaultVoice();
			else {
				voiceInfo = voice;
				// A found voice also becomes the shared current voice.
				app.game2.GameOptions.currentVoice = voice;
			}


		}
	}
	
	
	/**
	 * Linear scan comparing keys by identity; returns the first match or null.
	 */
	public Option findOption( OptionKey key) {
		for( Option option : options) {
			if( option.key == key) return option;
		}
		return null;
	}
	
	
    /**
     * Field initializers run before this body; the option list is built once the fields below are
     * set.
     */
    public GameOptions(Context context, String font) {
      super();      
      this.context = context;
      
      gridSize = 8;

      speed = SpeedMode.smNormal;
       // Builds gridState from the speed set on the line above.
       applySpeed(); 

      minWordSize = 3;
      loaded = false;
      
      letterOrigin = WordListMode.lomSimpleDictionnary;

      soundIndex = 0;
      decorType = DecorType.ile ;
      cellSize = 9;
      useReflections = true;
      dirty = false;
      readDefinition = SpeechMode.onDemand ;
      dictionaryLoader = WordDatabaseHelper.schema ;
      letterOrigin = WordListMode.lomSimpleDictionnary ;
      voiceInfo = app.game2.GameOptions.getDefaultVoice();
      voiceIndex = 0;
      displayFps = false;
      useMusic = false;

      // Must come after the fields above, because each Option copies the field's value at this
      // moment, and getString needs a non-null context.
      initOptions();
      
      // An unknown font falls back to the first key of the system font map; an empty map makes
      // next() throw NoSuchElementException.
      if( AppUtils.findSystemFonts().get(font) != null)   fontName = font;
      else
      {
         font = AppUtils.findSystemFonts().keySet().iterator().next();
        fontName = font;
      }
	}

	
	public boolean saveOptions() {
		boolean saved = true;
		FileOutputStream fop = null;
		
		try {
			// MODE_PRIVATE replaces any earlier file.
			fop = context.openFileOutput("options.ser", Context.MODE_PRIVATE);    
			ObjectOutputStream oos = new ObjectOutputStream(fop);
			 if( app.game2.GameOptions.onlineEnabled) {
				 Log.d(TAG,  "playername to save : " + playerName);
				 	
				 Log.d(TAG,  "voice choice when saving : voiceIndex " +voiceIndex
						 + " vocieOption : " + this.voiceInfo.name);
			 }
		      // Transient fields are skipped, and every other field type must be serializable, or
		      // writeObject throws and the method returns false.
		      oos.writeObject(this);
		      oos.close();		        	 
			
			} catch(Exception exc) { 
				Log.e(TAG, "error saving options"  + exc );
				Log.e(TAG, "context = " + context);
				saved = false;
				try {
					if(fop != null) fop.close();
				} catch(Exception e) { }
			}

		return saved;
	}


	/**
	 * Returns null when the file is absent or reading fails. Transient fields (options, context)
	 * come back null, so the caller must supply them before using getString or saveOptions.
	 */
	public static GameOptions load(Context context) {
		GameOptions gameOptions = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {

			File file = new File(context.getFilesDir(), "options.ser");
			if(!file.exists()) return null;

			fis = context.openFileInput("options.ser");    
			ois = new ObjectInputStream(fis);
			gameOptions = (GameOptions)ois.readObject();

			try {
				ois.close();
				fis.close();
				// The saved speed is applied again to a fresh marker, so the stored scaling does not
				// add up.
				gameOptions.applySpeed();

				Log.d(TAG,"playername from save : " + gameOptions.playerName);
				Log.d(TAG,"ViewInfo.updateCurrentVoice : " + gameOptions.voiceIndex);

				// Pushes the loaded voice and music choices to the shared statics. A failure in
				// this inner block is swallowed, and the loaded object is still returned.
				app.game2.GameOptions.setVoiceIndex(gameOptions.voiceIndex);

				app.game2.GameOptions.soundEnabled = gameOptions.useMusic;


			} catch(Exception exc) {
			}

		} catch(Exception exc) { 
			Log.e(TAG, String.valueOf(exc.getLocalizedMessage()));
			try {
				if(ois != null){
				ois.close();
				fis.close();
			}
			} catch(Exception e) { }

		}
		return gameOptions;
	}
	
	/**
	 * Each call scales a fresh, unscaled marker, so calls do not compound: smSlow turns maxSpeed 10
	 * into 15, smNormal keeps 10, and smFast turns 10 into 8 (7.5 rounded).
	 */
	public void applySpeed() {
		gridState = new PersistableMarker();
		// A null speed throws NullPointerException here, so callers set speed first.
		switch(speed) {
		
		case smSlow : gridState = new PersistableMarker(Math.round(gridState.maxSpeed * 1.5f), gridState.speedRatio * 1.5f,   Math.round(gridState.animationOffset*1.5f)); break;
		case smNormal : break;
		case smFast : gridState = new PersistableMarker(Math.round(gridState.maxSpeed * 0.75f), gridState.speedRatio *0.75f ,   Math.round(gridState.animationOffset *0.75f) ); break;
		}
	}
	
	public PersistableMarker gridState = new PersistableMarker();




	/**
	 * The -1 values are sentinels that fixDefaults replaces: 8 for gridSize, 0 for soundIndex and
	 * 9 for cellSize.
	 */
	public int gridSize = -1;
	public int soundIndex = - 1;
	public String fontName = "Arial";
	public int cellSize = -1;

	public boolean loaded;
	/**
	 * Rebuilds the list from scratch, so calling it again drops earlier entries and their changed
	 * flags.
	 */
	public void initOptions() {
		
		Log.d(TAG,  "initOptions..");
		this.options = new ArrayList<Option>();
		
		// The local named gridSize shadows the field, which is why the field is read as
		// this.gridSize below.
		Option<Integer> gridSize = new Option<Integer>( OptionKey.moGridSize, getString(R.string.gridSize), this.gridSize);
		
		int gridWidth = 4;
		// Adds nine choices, from "4 x 4" to "12 x 12", each mapped to its width.
		for(; gridWidth <=12; gridWidth++) {
			String s = gridWidth + " x " +gridWidth;
		gridSize.choices.put( s, gridWidth);
		}
		options.add(gridSize);


		Option<SpeedMode> speed = new Option<SpeedMode>( OptionKey.moSpeed, getString(R.string.speed), this.speed);
		speed.choices.put( getString(R.string.slow), SpeedMode.smSlow);
		speed.choices.put( getString(R.string.normal), SpeedMode.smNormal);
		speed.choices.put( getString(R.string.fast), SpeedMode.smFast);
		options.add(speed);


		// MIN WORD SIZE
		Option<Integer> minWordSize = new Option<Integer>( OptionKey.moResultFilter, getString(R.string.minWordSize), this.minWordSize);
		// Choices run from 3 up to the current grid size: with gridSize 8 that gives "3" to "8",
		// six entries. A grid below 3 leaves no choices.
		for(gridWidth = 3; gridWidth <=  this.gridSize ; gridWidth++) {
			String s =  "" + gridWidth;
		minWordSize.choices.put( s, gridWidth);
		}
		options.add(minWordSize);

		Option<WordListMode> letterMode  = new Option<WordListMode>( OptionKey.moDataFilter, getString(R.string.letterOrigin), letterOrigin);

		letterMode.choices.put( getString(R.string.lom_random), WordListMode.lomRandom);
		letterMode.choices.put( getString(R.string.lom_simple_dic), WordListMode.lomSimpleDictionnary);
		letterMode.choices.put( getString(R.string.lom_full_dic), WordListMode.lomFullDictionnary);
		options.add(letterMode);





		// DISPLAY FPS
		
		Option<Boolean> displayFPS = new Option<Boolean>( OptionKey.moDisplayFPS, getString(R.string.moDisplayFPS), displayFps);
		displayFPS.choices.put( getString(R.string.fpsTrue), true);
		displayFPS.choices.put( getString(R.string.fpsFalse), false);
		options.add(displayFPS);


		// USE REFLECTIONS

		Option<Boolean> useReflections = new Option<Boolean>( OptionKey.moUseReflections, getString(R.string.moUserReflections), this.useReflections);
		useReflections.choices.put( getString(R.string.fpsTrue), true);
		useReflections.choices.put( getString(R.string.fpsFalse), false);
		options.add(useReflections);
		
		
		// DECOR
	
		Option<DecorType> decorType = new Option<DecorType>( OptionKey.moDecorChange, getString(R.string.moDecorChange), this.decorType);
		// These decor labels are literal strings, not resources.
		decorType.choices.put( "volcan", DecorType.volcan);
		decorType.choices.put( "archipel", DecorType.archipel);
		decorType.choices.put( "ile", DecorType.ile);
		decorType.choices.put( "montagnes", DecorType.montagnes);
		options.add(decorType);

		// READ DEFINITION
		Option<SpeechMode> dict = new Option<SpeechMode>( OptionKey.mReadDefinition, getString(R.string.moReadDefinition), readDefinition);
		dict.choices.put( getString(R.string.dmAlways),  SpeechMode.always);
		dict.choices.put( getString( R.string.dmOnDemand), SpeechMode.onDemand);
		dict.choices.put( getString( R.string.dmNever), SpeechMode.never);
		options.add(dict);

		
		
		// VOICE OPTION ( optionnelle si la synthèse vocale ne charge pas ..
		
		initVoiceOptions();
		

		Option<Boolean> useMusic = new Option<Boolean>( OptionKey.moUseMusic, getString(R.string.moUseMusic), this.useMusic);
		useMusic.choices.put( getString(R.string.umNo), false);
		useMusic.choices.put( getString(R.string.umYes), true);
		options.add(useMusic);
	}

	/**
	 * The voice option is added only when the shared voice list exists. Its "none" label maps to a
	 * null value. needsVoiceRefresh ends true exactly when the list was missing.
	 */
	public void initVoiceOptions() {
		Option<VoiceInfo> voice = new 	Option<VoiceInfo>( OptionKey.moUseVoice, getString(R.string.moUseVoice), app.game2.GameOptions.currentVoice);
		boolean failed = false;
		if( app.game2.GameOptions.availableVoices != null) {
			voice.choices.put( getString(R.string.moUseVoiceNone),		  null); 
			for( VoiceInfo v : app.game2.GameOptions.availableVoices) {
						
				Log.d(TAG,  "Voice value : added " + v.name);
				voice.choices.put(  v.name, v); 
			}

			options.add(voice);
			// Re-applies this instance's voiceIndex to the shared voice state after the choices
			// are built.
			app.game2.GameOptions.setVoiceIndex(this.voiceIndex);
			Log.d(TAG, "Voice options : added " + voice.choices.size() + "voices");
		} else {
			failed = true;
			Log.w(TAG, "WARN : ViewInfo.availablesOptionVoiceInfos is NULL ! voice options not initialized ! ");
		}
		needsVoiceRefresh = failed;
	}
	
	/**
	 * Throws NullPointerException when context is null, for example on a loaded instance or one
	 * built with the no-arg constructor.
	 */
	public String getString(int s)  {
		return context.getResources().getString(s);	
	}




	/**
	 * Builds no option list and has no context. fixDefaults fills the sentinels, and because speed
	 * starts null it calls applySpeed, giving a normal-speed marker. playerName stays "" because
	 * only null is replaced.
	 */
	public GameOptions() {
        this.gridState = new PersistableMarker();
        this.fixDefaults();
    }
}
