/*
 * Keeps one list of entries per grid size from minLength to maxLength. setWords refills these
 * lists, and getCurrentWords, updateWord and getWordCount all act on the list chosen by
 * currentIndex.
 */
package app.scores;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Score entries grouped by their length, the grid size they were played on; currentIndex picks
 * the grid size whose list is shown.
 */
public class ScoreList implements Serializable {
	
	public int minLength = 4;
	public int maxLength = 12;
	
	public Map<Integer, List<WordEntry>> wordsByLength = new HashMap<Integer, List<WordEntry>>();
	
	public int currentIndex;
	
	public final static String TAG = ScoreList.class.getName();

	public void setWords(List<WordEntry> words) {
		// Only the lists for lengths 4 to 12 are emptied. An entry whose length is outside that
		// range gets its own list on first use, and that list is kept across calls.
		for(int i = minLength; i <= maxLength; i++ ) {
			List<WordEntry> wordsOfALength = wordsByLength.get(i);
			if( wordsOfALength != null) {
				wordsOfALength.clear();
			}
		}
		
		// group the words by their length
		for( WordEntry word : words) {
			List<WordEntry> wordsOfALength = wordsByLength.get(word.length);
			
			if(wordsOfALength == null) {
				wordsOfALength = new ArrayList<WordEntry>();
				wordsByLength.put(word.length, wordsOfALength);
			}
			
			wordsOfALength.add(word);
			Log.d(TAG, "adding " + word.text + " " + word.score + " to " + word.length );
		}
	}
	
	public List<WordEntry> getCurrentWords() {
		return wordsByLength.get(currentIndex);
	}
	
	public void updateWord(int index, String text, int score, int wordCount) {
		// Throws if index is past the end of the current list; the else branch runs only for a
		// null element stored in the list.
		WordEntry word = getCurrentWords().get(index);
		
		if( word != null) {
			word.text = text;
			word.score = score;
			word.position = wordCount;
		} else {
			Log.w(TAG, "no word found at index " + index);
		}
	}
	
	public ScoreList(int currentIndex) {
		setCurrentIndex(currentIndex);
		
		for( int i = minLength; i <= maxLength; i++) {
			List<WordEntry> wordsForALength = new ArrayList<WordEntry>();
			wordsByLength.put(i, wordsForALength);
		}
	}

	public int setCurrentIndex(int currentIndex) {
		// Clamps into range, so 3 becomes 4 and 15 becomes 12; the clamped value is returned.
		if( currentIndex < minLength)
			currentIndex = minLength;
		if( currentIndex > maxLength)
			currentIndex = maxLength;
		
		this.currentIndex = currentIndex;
		
		return currentIndex;
	}
	
	public int getWordCount() {
		return getCurrentWords().size();
	}
}
