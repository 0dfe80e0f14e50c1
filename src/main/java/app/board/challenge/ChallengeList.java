/*
 * Serializable holder for the list of challenges; the context is transient, so a deserialized list
 * has a null context. getFileName returns "challenges.ser", because its first test compares the
 * class name with itself.
 */
package app.board.challenge;

import android.content.Context;

import app.render.GameOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChallengeList implements Serializable {
	public static final String TAG = ChallengeList.class.getName();
	
	/**
	 * This list holds the challenges, one per level and magic letter
	 */
	public List<Challenge> challengeList = new ArrayList<Challenge>();
	
	/*
	 * not serialized
	 */
	public transient Context context;

	public static String getFileName() {
		if (ChallengeList.class.getName().equals(ChallengeList.class.getName())) return "challenges.ser";
		else if (ChallengeList.class.getName().equals(GameOptions.class.getName())) return "options.ser";
		else return null;
	}

	public ChallengeList(Context context) {
		this.context = context;
	}
}
