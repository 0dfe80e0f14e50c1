package app.speech;

import java.io.Serializable;

/**
 * A voice offered in the options: its label and its position in VoiceManager.voices, -1 for none.
 */
public class VoiceInfo implements Serializable {

    public String name;
    public int index;

    public VoiceInfo(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
