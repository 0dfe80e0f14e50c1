package app.define;

import android.content.Context;

import app.speech.VoiceManager;
import app.game2.GameScene;

import java.util.ArrayList;

/**
 * Keeps the voice manager obtained for this context and verbosity, and the game scene.
 */
public class DefinitionLoader 
{
	public static final String TAG = DefinitionLoader.class.getName();

	public VoiceManager store;
	public GameScene settings;

	
	public DefinitionLoader( Context context, GameScene settings, int verbosity)
	{
		new ArrayList<>();
		
		store = VoiceManager.getInstance(context, verbosity);
		this.settings= settings;
	}

}
