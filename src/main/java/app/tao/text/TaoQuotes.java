/*
 * Loads every non-blank line of the asset taoteking1.txt when constructed. Each line is tagged
 * with the book and chapter heading lines that precede it. showRandomQuote keeps the lines whose
 * text contains the chosen keyword, ignoring case, and passes one of them at random to a
 * VoiceManager. If none was supplied, it obtains one from VoiceManager.getInstance with
 * GameOptions.selectedVoiceIndex.
 */
package app.tao.text;

import android.app.Activity;
import android.util.Log;

import app.game2.GameOptions;
import app.speech.VoiceManager;
import common.util.OneBasedCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a quote whose text contains a keyword chosen by OneBasedCode.ordinal and speaks it through the
 * voice manager.
 */
public class TaoQuotes {

    public static String TAG = TaoQuotes.class.getName();
    public Activity context;
    public VoiceManager vm;

    /**
     * Only ordinals 0, 1 and 2 select a specific phrase.
     */
    public void showRandomQuote(int keywordCode) {
        String keyword;
        if (vm == null) {
            vm = VoiceManager.getInstance(context, GameOptions.selectedVoiceIndex);
        }

        switch (OneBasedCode.ordinal(keywordCode)) {
            case 0:
                keyword = "n’accumule";
                break;
            case 1:
                keyword = "L’homme";
                break;
            case 2:
                keyword = "Celui qui";
                break;
            default:
                // String.contains("") is true for every string, so any other ordinal makes every
                // loaded line a candidate.
                keyword = "";
                break;
        }

        int randomIndex;

        if (vm == null) {
            vm = VoiceManager.getInstance(context, GameOptions.selectedVoiceIndex);
        }

        ArrayList<String> matchLines = new ArrayList<>();
        for (TaoLine line : lines) {
            // Lowercasing both sides makes the match case-insensitive. The phrases use the
            // typographic apostrophe ’, so a line written with a straight ' does not match them.
            if (line.text.toLowerCase().contains(keyword.toLowerCase())) {
                matchLines.add(line.text);
            }
        }
        // Math.random() lies in [0, 1), so the truncated product is a valid index from 0 to
        // size−1. For example, with 4 matches and 0.6, the index is (int) 2.4, which is 2.
        randomIndex = (int)(Math.random() * matchLines.size());
        String quote = matchLines.get(randomIndex);
        vm.speak(quote);

    }

    /**
     * Filled once by the constructor. After an IOException, it holds only the lines read before
     * the failure, which may be none.
     */
    public List<TaoLine> lines;

    public TaoQuotes(Activity context) {
        this.context=context;
        lines = loadLines("taoteking1.txt");
    }

    public TaoQuotes(Activity context, VoiceManager vm) {
        this.context=context;
        // A null vm here is replaced lazily on the first showRandomQuote call.
        this.vm = vm;
        lines = loadLines("taoteking1.txt");
    }

    public static List<TaoLine> extractTaoLines(Activity context, String filePath) {
        List<TaoLine> taoLines = new ArrayList<>();


        BufferedReader reader = null;
        try {
            // Opens the file through the activity's AssetManager, so filePath is an asset path,
            // not a filesystem path.
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filePath)));
            String line;
            String currentLivreTitle = "";
            String currentChapitreTitle = "";
            // One TaoLine is reused until a non-blank text line is stored. A blank line writes
            // into it, but the next text line overwrites those fields.
            TaoLine tl = new TaoLine();
            while ((line = reader.readLine()) != null) {
                // Any line containing "LIVRE" anywhere counts as a book heading and is checked
                // before "CHAPITRE". Heading lines are never added as quotes.
                if (line.contains("LIVRE")) {
                    currentLivreTitle = line;
                } else if (line.contains("CHAPITRE")) {
                    currentChapitreTitle = line;
                } else {
                    tl.book = currentLivreTitle;
                    tl.chapter = currentChapitreTitle;
                    tl.text = line;
                    if (!line.trim().isEmpty()) {
                        taoLines.add(tl);
                        tl = new TaoLine();
                    }
                }
            }
        } catch (IOException e) {
            // The exception is logged and the method still returns the lines collected so far.
            Log.e(TAG, "extractTaoLines"+ e.getLocalizedMessage());
        } finally {
            // Runs on both success and failure, so the asset stream is closed either way.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException closeException) {
                // Failure to close the asset stream is ignored
            }
        }
        return taoLines;
    }

    public List<TaoLine> loadLines(String filePath) {
        // Reads the lines from the asset file.
        return extractTaoLines(context, filePath);
    }
}
