/*
 * On construction it stores the context and word database in static fields and tries to
 * deserialize a ChallengeList from the app's files directory. If nothing loads, it builds default
 * challenges for word lengths 3 to 11 and the letters k, x, y and z. Each challenge is filled with
 * the database words of that length that contain its letter, and the new list is then serialized
 * back to the same file.
 */
package app.board.challenge;

import android.content.Context;
import android.util.Log;

import app.cache.db.WordDatabase;
import app.game2.GameOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import maya.org.lettris.R;

public class ChallengeStore  {
	
	public static final String TAG = ChallengeStore.class.getName();
	public static Context context;
	public static WordDatabase wordBase;
	public ChallengeList challenges;
			
	public ChallengeStore(Context context, WordDatabase wordBase) {
		// The static context must be set before any Challenge is built, because the Challenge
		// constructor reads ChallengeStore.context.
		ChallengeStore.context = context;
		ChallengeStore.wordBase = wordBase;
		
		Log.d(ChallengeList.TAG, "loading challenges from " + ChallengeList.getFileName() + "...");

		/*
		 * recover contents (if already saved)
		 */
		ChallengeList loaded = null;
		ObjectInputStream input = null;
		FileInputStream fis = null;
		try {
			// The existence check keeps a first run from throwing. Any read failure, such as a
			// corrupt file or a class mismatch, is logged and leaves loaded null, which triggers
			// regeneration below.
			if (new File(context.getFilesDir(), ChallengeList.getFileName()).exists()) {
				fis = context.openFileInput(ChallengeList.getFileName());
				input = new ObjectInputStream(fis);
				loaded = (ChallengeList) input.readObject();
				Log.d(ChallengeList.TAG, "challenges loaded from " + ChallengeList.getFileName() + " : OK.");
			}
		} catch (Exception e) {
			Log.e(ChallengeList.TAG, String.valueOf(e.getLocalizedMessage()));
		}
		finally {
			// Both streams are closed only if the ObjectInputStream was created.
			if (input != null) {
				try {
					input.close();
					fis.close();
				} catch (Exception e) {}
			}
		}
		
		challenges = loaded;
		if (challenges == null) {
			// generate default challenges
			challenges = new ChallengeList(context);
			// 9 lengths times 4 letters gives 36 challenges, added in order of length and then
			// letter.
			for(int x = 3 ; x < 12 ; x++) {
				for( char letter : "KXYZ".toLowerCase().toCharArray() ) {
					List<String> wordList = new ArrayList<String>();
					Challenge chal = new Challenge(R.string.MotsRaresXX, x, letter);
					if (GameOptions.verboseLogging) Log.d(TAG, "add Word challenge for level " + chal.level + " containing " + chal.letter);
					int c = 0;
					for(String word : chal.words) {
						if (GameOptions.verboseLogging) {
							if (c++ < 10) Log.d(TAG, word);
						}
					}
					
					challenges.challengeList.add(chal);
					
					// requête base
					Log.d(TAG, "request base for wordlenth = " + x);
					String letterText = "" + letter;
					// Without a preloaded database the challenge keeps an empty word list and is
					// still saved, so the file then holds challenges with no words.
					if (!wordBase.preloaded) {
						Log.e(TAG, "getRareWordsFor : base not readey");
					}
					else {
						// filtre et ajout au challenge
						for(String word : wordBase.getWordsByLength(chal.level)) {
							if (word.contains(letterText)) {
								Log.d(TAG, "word added for challenge " + chal.level + "  = " + word);
								wordList.add(word);
							}
						}
					}
					chal.words = wordList;
				}
			}
			
			ChallengeList list = challenges;
			Log.d(ChallengeList.TAG, "saving challenges to " + ChallengeList.getFileName() + "...");
			try {
				// MODE_PRIVATE replaces any earlier file. A failed write is only logged, and the
				// in-memory challenges stay in use.
				FileOutputStream fos = list.context.openFileOutput(ChallengeList.getFileName(), Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(list);
				os.close();
				Log.d(ChallengeList.TAG, "saved challenges to " + ChallengeList.getFileName() + " : OK.");
			} catch (Exception e) {
				Log.e(ChallengeList.TAG, "error saving object (" + ChallengeList.getFileName() + ") " + e);
				Log.e(ChallengeList.TAG, "context = " + list.context);
			}
		}
	}
	
}
