package app.define;

import android.content.Context;

import app.speech.VoiceManager;
import app.game2.GameScene;

import java.util.ArrayList;

/**
 * Keeps the voice manager obtained for this context and voice index, and the game scene.
 */
public class DefinitionLoader 
{
	public static final String TAG = DefinitionLoader.class.getName();

	public VoiceManager voiceManager;
	public GameScene scene;

	
	public DefinitionLoader( Context context, GameScene scene, int voiceIndex)
	{
		new ArrayList<>();
		
		voiceManager = VoiceManager.getInstance(context, voiceIndex);
		this.scene= scene;
	}

}
