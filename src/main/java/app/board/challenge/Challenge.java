package app.board.challenge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import maya.org.lettris.R;

public class Challenge	implements Serializable {

	/*
	 * a challenge is defined by :
	 * 	- a magic letter
	 * 	- a word len
	 * 	- a list of valid words
	 */
	public char letter;
	public int level;
	/**
	 * Starts empty; ChallengeStore fills it after construction.
	 */
	public List<String> words = new ArrayList<String>();
	
	public Challenge(int textId, int level, char letter) {
		// Throws NullPointerException unless ChallengeStore.context has been set.
		ChallengeStore.context.getResources().getString(R.string.MotsRaresXX);
		this.level = level;
		this.letter = letter;
	}

}
