/*
 * Sends a Label to the server as a JSON POST on the AsyncTask worker thread. The constructor keeps
 * the Label and a Gson instance. doInBackground calls toDefinitionJson, writes the result, then
 * reads the status line. The task returns the HTTP reason phrase, or the exception message on any
 * failure, and does not read the response body.
 */
package app.web.task;

import android.util.Log;

import com.google.gson.Gson;

import app.cache.model.Label;
import app.game2.GameOptions;
import app.speech.callback.Marker;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DefinitionTask extends BaseTask<Marker> {

    public static final String TAG = DefinitionTask.class.getName();

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public Gson gson;

    public Label definition;

    public DefinitionTask(String url, Label definition, Marker callBack) {
        super(url, callBack);

        this.definition = definition;
        gson = new Gson();

    }

    /**
     * URL-encodes def.text in place, so the caller's Label is changed: running it twice encodes
     * twice, e.g. "a b" becomes "a+b", then "a%2Bb". If UTF-8 is unsupported, the text stays as is
     * and JSON is still produced.
     */
    public final String toDefinitionJson(Label def) {
        try {
            def.text = URLEncoder.encode(def.text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UTF8 encoding problem : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        String res = gson.toJson(def);
        Log.d(TAG, "Definition to JSON = " + res);


        return res;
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

            String toSend = toDefinitionJson(definition);


            // writeBytes keeps only the low byte of each char; the text field is already
            // percent-encoded ASCII at this point.
            os.writeBytes(toSend);

            os.flush();
            os.close();

            // getResponseCode completes the request, so the body has to be fully written and the
            // stream closed before this point.
            Log.i(TAG, String.valueOf(client.getResponseCode()));
            Log.i(TAG, client.getResponseMessage());

            responseString = client.getResponseMessage();

            returnTxt = responseString;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e(TAG, "POST error = " + e.getLocalizedMessage());
            responseString = e.getLocalizedMessage();
            returnTxt = responseString;
        }
        return returnTxt;
    }

}
