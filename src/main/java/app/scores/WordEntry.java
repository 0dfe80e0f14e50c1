/*
 * Holds one score entry: text, score, position and length, where length is the key ScoreList
 * groups entries by.
 */
package app.scores;

import java.io.Serializable;

public class WordEntry implements Serializable {
	
	/**
	 * The player id; -1 when unknown.
	 */
	public Long id = -1L;
	public String text;
	public int score;
	public int position;
	public int length;
	
	public WordEntry() {
		
	}
	
	public WordEntry(Long id, String text, int score, int position, int length) {
		this.id = id;
		this.text = text;
		this.score = score;
		this.position = position;
		this.length = length;
	}
}
