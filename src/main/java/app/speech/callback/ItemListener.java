/*
 * Callback pair: one receives a generic list of items, the other a message.
 */
package app.speech.callback;

import java.util.List;

public interface ItemListener {

    public <T> void onItems(List<T> items) ;
    public void onMessage(String result);

}
