package app.speech.callback;

import app.cache.model.UserAccount;

/**
 * Gets a result string together with the UserAccount it belongs to.
 */
public interface ResultCallback {
    public void onResult(UserAccount account, String result);
}
