package app.scores;

import java.io.Serializable;

public class WordEntry implements Serializable {
	
	/**
	 * Starts at -1; neither constructor assigns it, so it stays -1 until set directly.
	 */
	public Long id = -1L;
	public String text;
	public int score;
	public int position;
	public int length;
	
	public WordEntry() {
		
	}
	
	// the id argument is not stored, the entry keeps its default id
	public WordEntry(Long id, String text, int score, int position, int length) {
		this.text = text;
		this.score = score;
		this.position = position;
		this.length = length;
	}
}
