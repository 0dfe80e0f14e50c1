/*
 * Wraps the Android TextToSpeech engine for speaking game text. A constructor creates the engine
 * with this object as its init listener and sets pitch 0.7 and rate 0.9; onInit later records the
 * device locale and, when autoLoad is on, calls loadVoices. loadVoices keeps the voices matching
 * the current country, labels them behind a leading no-voice entry, publishes them to GameOptions
 * and applies the selected one. speak queues lowercased text only when not silent and ready.
 */
package app.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import app.game2.GameOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import maya.org.lettris.R;

/**
 * facade around TTS functions
 */
public class VoiceManager implements TextToSpeech.OnInitListener {
    /**
     * Set only by getInstance, which uses the two-argument constructor, so on that path autoLoad
     * stays false and loadVoices must be called by the caller.
     */
    public static VoiceManager instance = null;
    public static final String TAG = VoiceManager.class.getName();

    // to store the voice list
    public List<android.speech.tts.Voice> voices;
    public List<VoiceInfo> voiceInfos;
    public boolean voicesLoaded ;

    // keep a reference to the context
    public Context context;
    // TTS engine class
    public static TextToSpeech tts;

    // set to true once the voices are loaded
    public boolean ready = false;
    public boolean autoLoad;
    public boolean silent = true;

    /**
     * Position in voiceInfos, not in voices, used when GameOptions has no voice yet; position 0 is
     * the no-voice entry, and the value must be below voiceInfos.size() or get throws.
     */
    public int currentVoiceIndex=0;



    public VoiceManager(Context context,  int currentVoiceIndex) {

        voices = new ArrayList<>();
        voiceInfos = new ArrayList<>();
        voicesLoaded = false;
        this.context = context;
        this.currentVoiceIndex = currentVoiceIndex;

        // The engine initialises asynchronously and reports through onInit, so locale and voices
        // are not available when the constructor returns; tts is static, so each new manager
        // replaces the engine.
        tts = new TextToSpeech(this.context, this, "com.google.android.tts");
        tts.setPitch(0.7f); // pitch
        tts.setSpeechRate(0.9f); // speech rate

    }

    public VoiceManager(Context context, boolean autoLoad , int currentVoiceIndex) {
        voices = new ArrayList<>();
        voiceInfos = new ArrayList<>();
        voicesLoaded = false;
        this.context = context;
        this.autoLoad = autoLoad;
        this.currentVoiceIndex = currentVoiceIndex;

        tts = new TextToSpeech(this.context, this, "com.google.android.tts");
        tts.setPitch(0.7f); // pitch
        tts.setSpeechRate(0.9f); // speech rate

    }

    public static VoiceManager getInstance(Context context, int currentVoiceIndex) {
        if (instance == null) {
            Log.d(TAG, "initiVocie index = "+currentVoiceIndex);
            instance = new VoiceManager(context, currentVoiceIndex);
        }
        return instance;
    }


    public Locale locale;

    /**
     * Label numbering starts at 1 per category and carries on across calls to loadVoices.
     */
    public int femaleCount=1;
    public int maleCount=1;
    public int otherCount=1;

    public void loadVoices() {

        Log.d(TAG, "current default voice : " + tts.getDefaultVoice());
        Set<android.speech.tts.Voice> voiceSet= tts.getVoices();

        if(voiceSet == null){
            Log.w(TAG, "cant't init voices : null");
            return;

        }

        // Index -1 marks the no-voice entry, which applyVoice treats as silence; being added
        // first, it sits at position 0.
        voiceInfos.add(new VoiceInfo(context.getResources().getString(R.string.moUseVoiceNone), -1));
        for (android.speech.tts.Voice v : voiceSet) {
            // Substring match on the voice locale text: with device locale fr_FR the country is
            // FR, so a voice with locale fr_FR is kept. Needs locale, which only a successful
            // onInit sets.
            if(v.getLocale().toString().contains(locale.getCountry()))// limit to current country
            {
                Log.d(TAG, "Features for voice : " + v.getName() + " locale : " + v.getLocale());
                voices.add(v);
                String voiceLabel = v.getName();
                // Engine names are replaced by numbered labels unless a name equals the no-voice
                // label. "female" is tested first because it contains "male": the first female
                // voice becomes "voix féminine 1", the first male one "voix masculine 1".
                if (!voiceLabel.equals(context.getResources().getString(R.string.moUseVoiceNone)))//avoid conflict of naming
                {
                    if (voiceLabel.contains("female"))
                        voiceLabel= "voix féminine "+femaleCount++;
                    else if (voiceLabel.contains("male"))
                        voiceLabel= "voix masculine "+maleCount++;
                    else voiceLabel = "voix "+ otherCount++;
                }
                // Index in voices that applyVoice uses to fetch the voice back; on a first load,
                // voiceInfos positions are this index plus one because of the no-voice entry.
                int position = voices.indexOf(v);
                voiceInfos.add(new VoiceInfo(voiceLabel,position));

                for (String f : v.getFeatures()) {
                    String message = "Feature : ";
                    message += f;

                    Log.e(TAG, message);
                }

            }
        }

        // publish the available voices
        GameOptions.availableVoices = voiceInfos;

        if(GameOptions.currentVoice == null){
            Log.d(TAG, "updating voice with ViewInfo.currentVoiceIndex  = "+currentVoiceIndex+
                    " and voiceToInit = "+currentVoiceIndex);
            currentVoice = voiceInfos.get(currentVoiceIndex);
            GameOptions.currentVoice = voiceInfos.get(currentVoiceIndex);

        }
        else {
            Log.d(TAG, "using ViewInfo.currentVoiceInfo");
            currentVoice =GameOptions.currentVoice;
        }

        applyVoice(currentVoice);
        // Both flags are set only when the engine returned a voice set; speak needs ready and,
        // with autoLoad, checks voicesLoaded to avoid loading again.
        ready = true;
        voicesLoaded = true;
    }



    @Override
    public void onInit(int status) {
        Log.d(TAG, "onInit call");
        // Any other status clears ready, which blocks speak until loadVoices runs.
        if (status == TextToSpeech.SUCCESS) {
            locale = context.getResources().getConfiguration().locale;
            Log.d(TAG, "locale : " + locale + " : country = " + locale.getCountry() + " variant= " + locale.getVariant()
                    + " displayName = " + locale.getDisplayName());

            Log.d(TAG, "current default engine : " + tts.getDefaultEngine());
            List<TextToSpeech.EngineInfo> infos = tts.getEngines();

            for (TextToSpeech.EngineInfo info : infos) {
                Log.d(TAG, "engine : label = " + info.label + " name = " + info.name);
            }

            if(autoLoad) {
                loadVoices();
            }


        } else
            ready = false;
    }


    public VoiceInfo currentVoice = null;

    /*
    saves the infos if we asked a voice change for the application
     */

    public void applyVoice(VoiceInfo currVoice) {
        currentVoice = currVoice;

        // The no-voice entry sets silent and leaves the engine voice unchanged.
        if(currVoice.index == -1){
            silent = true;
            return;
        }
        silent = false;

        VoiceInfo voiceToInit = currVoice;
        if(voiceToInit == null){
            voiceToInit = voiceInfos.get(0);
        }

        // An index past the end of voices is only logged; silent is already false, so the engine
        // keeps its previous voice.
        if( voiceToInit.index < voices.size()) {
            Voice cVoice = voices.get(voiceToInit.index);
            tts.setVoice(cVoice);
        }else{
            Log.e(TAG, "voice index out of bound : "+voiceToInit.index+"for size "+voices.size());
        }
    }

    public void speak(String input) {
        // silent starts true, so nothing is spoken until applyVoice selects an entry with index 0
        // or more.
        if (silent)
            return;
        String str = input.toLowerCase();

        if (autoLoad){
            if (!voicesLoaded)
                loadVoices();
        }

        if (ready) {
            // QUEUE_ADD appends after any text still being spoken instead of interrupting it.
            tts.speak(str, TextToSpeech.QUEUE_ADD, null,null );
        }
    }

}
