package app.speech.callback;

import app.cache.model.WordRecord;

/**
 * Gets a result string together with the WordRecord it belongs to.
 */
public interface ResultCallback {
    public void onResult(WordRecord record, String result);
}
