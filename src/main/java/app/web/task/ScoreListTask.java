/*
 * Fetches the score list with a GET and parses the JSON array into WordEntry objects.
 * doInBackground reads the whole body and closes the connection. It then passes the text to
 * parseScores, stores the list in scores and hands it to onItems. Any failure before that goes to
 * onMessage instead, including HTTP error statuses that make getInputStream throw. The raw body or
 * the error text is returned.
 */
package app.web.task;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.game2.GameOptions;
import app.scores.WordEntry;
import app.speech.callback.ItemListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Pour charger la liste de scores
 */
public class ScoreListTask extends BaseTask<ItemListener> {

    public static final String TAG = ScoreListTask.class.getName();
    public Gson gson = new Gson();
    public List<WordEntry> scores;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public ScoreListTask(String url, ItemListener wordEntryItemListener) {
        super(url, wordEntryItemListener);
    }

    /**
     * Returns null when the text is empty or is not a JSON array of WordEntry, and the error is
     * only logged.
     */
    public List<WordEntry> parseScores(String src) {

        List<WordEntry> res = null;
        try {
            // The anonymous TypeToken subclass keeps the List<WordEntry> element type, which a
            // plain List.class would lose.
            Type listType = new TypeToken<List<WordEntry>>() {
            }.getType();
            res = gson.fromJson(src, listType);


        } catch (Exception e) {
            Log.e(TAG, "Impossible de lire les scores :(" + e + e.getLocalizedMessage());
        }
        return res;
    }

    @Override
    public String doInBackground(String... strings) {

        String urlString = strings[0];
        String result = null;

        try {


            URL url = new URL(urlString);

            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestProperty("Authorization", GameOptions.AUTH_TOKEN);


            try {
                InputStream in = new BufferedInputStream(httpCon.getInputStream());
                StringBuilder sb = new StringBuilder();

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in), 1000);
                String line = null;
                // readLine drops line breaks, so lines are joined directly; JSON still parses that
                // way.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                result = sb.toString();
            } finally {
                // Disconnects even when reading fails, and the outer catch still receives the
                // exception.
                httpCon.disconnect();
            }


            scores = parseScores(result);

            // onItems may receive null when parsing failed, and it runs on the worker thread.
            callback.onItems(scores);
            Log.d(TAG, "GET resutl list = " + result);

        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e(TAG, "GET error for url  = " + urlString + " : " + e);
            callback.onMessage(e.getLocalizedMessage());
            result = e.getLocalizedMessage();

        }
        return result;


    }


}
