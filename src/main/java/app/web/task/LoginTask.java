/*
 * Posts a username and password as JSON to a login URL and hands the server's reply to a
 * MessageListener. The constructor wraps the credentials in a LoginRequest. doInBackground
 * serializes them through the static toLoginJson and writes them with no Authorization header.
 * Only the HTTP reason phrase is read; it is passed to onText and returned. On an exception the
 * listener is not called, and the exception message is returned instead.
 */
package app.web.task;

import android.util.Log;

import com.google.gson.Gson;

import app.speech.callback.MessageListener;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginTask extends BaseTask<MessageListener> {


    public static final String TAG = LoginTask.class.getName();
    /**
     * One static instance is shared by all LoginTasks, and both the constructor and toLoginJson
     * replace it with a new Gson.
     */
    public static Gson gson;


    public LoginRequest credentials;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }


    public LoginTask(String url, String username, String password, MessageListener callBack) {
        super(url, callBack);
        credentials = new LoginRequest(username, password);
        gson = new Gson();

    }

    /**
     * Plain holder whose two field names become the JSON keys, e.g.
     * {"username":"a","password":"b"}; Gson's default settings leave out null fields.
     */
    public static class LoginRequest {
        public String username;
        public String password;

        public LoginRequest(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Being static, it builds the body without a task instance, and it makes a fresh LoginRequest
     * rather than reusing credentials.
     */
    public static String toLoginJson(String username, String password) {
        gson = new Gson();
        LoginRequest toSend = new LoginRequest(username, password);
        return gson.toJson(toSend, LoginRequest.class);
    }

    @Override
    public String doInBackground(String... strings) {

        String returnTxt = null;

        String responseString;

        String urlString = strings[0];

        Log.d(TAG, "URL for login : " + urlString);


        try {
            URL url = new URL(urlString);
            HttpURLConnection client = (HttpURLConnection) url.openConnection();


            client.setRequestMethod("POST");
            client.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            client.setRequestProperty("Accept", "application/json");


            client.setDoOutput(true);
            client.setDoInput(true);

            DataOutputStream os = new DataOutputStream(client.getOutputStream());

            String s = LoginTask.toLoginJson(credentials.username, credentials.password);
            // UTF-8, as the content type says, so accented credentials arrive intact.
            os.write(s.getBytes("UTF-8"));

            os.flush();
            os.close();

            Log.i(TAG, "response code : " + String.valueOf(client.getResponseCode()));
            Log.i(TAG, "response : " + client.getResponseMessage());

            responseString = client.getResponseMessage();
            // onText runs on the worker thread that executes doInBackground, not on the main
            // thread.
            callback.onText(responseString);

            returnTxt = responseString;

        } catch (Exception e) {
            System.out.println(e.getMessage());
            Log.e(TAG, "POST errorl = " + e.getLocalizedMessage());
            returnTxt = e.getLocalizedMessage();
        }
        return returnTxt;
    }

}
