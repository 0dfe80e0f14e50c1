/*
 * Holds a URL and a callback of type C for the HTTP AsyncTasks here; subclasses request the URL
 * passed as their first execute argument.
 */
package app.web.task;

import android.os.AsyncTask;
import android.util.Log;

public abstract class BaseTask<C> extends AsyncTask<String, String, String> {

    public static final String TAG = BaseTask.class.getName();
    public String url = null;
    public C callback;

    public BaseTask(String url, C callBack) {
        this.url = url;
        this.callback = callBack;
        Log.d(TAG, "callBack : " + callback);


    }
}
