/*
 * Sends a UserAccount to the server and reads back the account it returns. doInBackground posts
 * the account as UTF-8 JSON with the authorization token and reads the whole response body. It
 * parses that body with parseUserAccount and passes both the parsed object and the raw text to
 * onResult. The status code is logged only after that, so the callback is reached without checking
 * it. Errors, including HTTP error statuses that make getInputStream throw, skip the callback and
 * return the exception message.
 */
package app.web.task;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.cache.model.UserAccount;
import app.game2.GameOptions;
import app.speech.callback.ResultCallback;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Envoie le compte utilisateur au serveur et lit le compte retourne
 */
public class UserAccountTask extends BaseTask<ResultCallback> {

    public static final String TAG = UserAccountTask.class.getName();

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public Gson gson;
    public UserAccount userAccount;

    public UserAccountTask(String url, UserAccount userAccount, ResultCallback callback) {
        super(url, callback);
        this.url = url;
        this.userAccount = userAccount;
        gson = new Gson();
    }

    /**
     * Returns null when the text is not a JSON object matching UserAccount; an empty body also
     * gives null.
     */
    public final UserAccount parseUserAccount(String src) {

        Log.d(TAG, "result = " + src);
        UserAccount res = null;
        try {

            // No generics are involved, so this token is equivalent to UserAccount.class.
            Type listType = new TypeToken<UserAccount>() {
            }.getType();

            res = gson.fromJson(src, listType);


        } catch (Exception e) {
            Log.e(TAG, "Impossible de lire le user account :(" + e + e.getLocalizedMessage());
        }
        return res;

    }


    @Override
    public String doInBackground(String... strings) {
        String urlToCall = strings[0];
        String returnTxt = null;
        String responseString;

        try {
            URL url = new URL(urlToCall);

            HttpURLConnection client = (HttpURLConnection) url.openConnection();
            client.setRequestMethod("POST");
            client.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            client.setRequestProperty("Authorization", GameOptions.AUTH_TOKEN);
            client.setRequestProperty("Accept", "application/json");

            client.setDoOutput(true);
            client.setDoInput(true);


            DataOutputStream os = new DataOutputStream(client.getOutputStream());

            String toSend = gson.toJson(userAccount, UserAccount.class);
            Log.d(TAG, userAccount.getClass().getName() + " to JSON = " + toSend);

            os.write(toSend.getBytes("UTF-8"));

            os.flush();
            os.close();

            //read the response
            InputStream in = client.getInputStream();
            // The body is read before the status line, so an error status surfaces as an exception
            // from getInputStream rather than through the logged code.
            StringBuilder sb = new StringBuilder();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in), 1000);
            String line = null;
            // Lines are appended without separators because readLine strips them; a JSON object
            // still parses.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            responseString = sb.toString();
            UserAccount res = parseUserAccount(responseString);
            // res is null when the body could not be parsed, and the raw text lets the callback
            // inspect what came back; onResult runs on the worker thread.
            callback.onResult(res, responseString);

            returnTxt = responseString;

            Log.i(TAG, String.valueOf(client.getResponseCode()));
            Log.i(TAG, client.getResponseMessage());


        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e(TAG, "POST error = " + e.getLocalizedMessage());

            // Returned instead of the body, and it may be null if the exception carries no
            // message.
            returnTxt = e.getLocalizedMessage();
        }
        return returnTxt;
    }
}
