/*
 * Callback receiving a single text result through onText.
 */
package app.speech.callback;

public interface MessageListener {

    public void onText(String result);

}
