/*
 * Posts one WordEntry score as JSON with the authorization token. The constructor keeps the score
 * and a Gson. doInBackground serializes the score, writes it as UTF-8, then reads only the status
 * line. It returns the HTTP reason phrase on success or the exception message on failure, without
 * reading the response body.
 */
package app.web.task;

import android.util.Log;

import com.google.gson.Gson;

import app.game2.GameOptions;
import app.scores.WordEntry;
import app.speech.callback.Marker;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Enregistre un nouveau score sur le serveur
 */
public class ScoreSubmitTask extends BaseTask<Marker> {

    public static final String TAG = ScoreSubmitTask.class.getName();

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public Gson gson;
    /**
     * Gson serializes it only when the task executes, so changes made to it before the task runs
     * are what get sent.
     */
    public WordEntry score;

    public ScoreSubmitTask(String url, WordEntry score, Marker callBack) {

        super(url, callBack);

        this.score = score;
        gson = new Gson();

    }

    @Override
    public String doInBackground(String... strings) {

        String url = strings[0];
        Log.d(TAG, "calling url API : " + url);

        String returnTxt = null;

        String responseString;
        try {
            URL to_url = new URL(url);
            HttpURLConnection client = (HttpURLConnection) to_url.openConnection();

            client.setRequestMethod("POST");
            client.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            client.setRequestProperty("Accept", "application/json");
            client.setRequestProperty("Authorization", GameOptions.AUTH_TOKEN);

            client.setDoOutput(true);
            client.setDoInput(true);

            DataOutputStream os = new DataOutputStream(client.getOutputStream());

            String toSend = gson.toJson(score);
            Log.d(TAG, "Score to JSON = " + toSend);

            // UTF-8, as the content type says, so accented names arrive intact.
            os.write(toSend.getBytes("UTF-8"));

            os.flush();
            os.close();

            // getResponseCode completes the exchange, which is why the body is flushed and closed
            // first.
            Log.i(TAG, String.valueOf(client.getResponseCode()));
            Log.i(TAG, client.getResponseMessage());

            responseString = client.getResponseMessage();

            returnTxt = responseString;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e(TAG, "POST error = " + e.getLocalizedMessage());
            // Errors include connection failures and malformed URLs; an exception with no message
            // yields null.
            responseString = e.getLocalizedMessage();
            returnTxt = responseString;
        }
        return returnTxt;
    }

}
