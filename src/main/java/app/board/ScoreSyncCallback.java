/*
 * Receives the remote score list and installs it in GameData. It creates the list if none exists,
 * then sorts it with ScoreComparator. Afterwards it persists the scores when scoresReset is set.
 * An empty or null remote list leaves the words unchanged.
 */
package app.board;

import android.util.Log;

import app.web.task.ScoreListTask;
import app.speech.callback.ItemListener;

import java.util.Collections;
import java.util.List;

public class ScoreSyncCallback implements ItemListener
{



  public final GameData manager;

  public ScoreSyncCallback(GameData manager)
  {
    this.manager = manager;
  }

  @Override
  public <T> void onItems(List<T> items)
  {

    // Locking on the manager keeps this replace-and-sort from interleaving with other code locking
    // the same manager.
    synchronized (manager) {
      Log.i(ScoreListTask.TAG,"scores synchronization " );

      if (items != null)
      {
        Log.i(ScoreListTask.TAG,"remote scores list size =  " + items.size() );

        if (items.size() > 0) //update / create score list from remote and merge
        {

          if (manager.scoreList != null)
          {

            Log.d(ScoreListTask.TAG,"update remote scores :" + items.size());
          } else
          {

            manager.scoreList = manager.createScores();
            Log.d(ScoreListTask.TAG,"create nes scorelist :" + manager.scoreList.getWordCount());
          }
          // Remote items replace the words and are then sorted by score, highest first.
          manager.scoreList.setWords((List) items);
          Collections.sort(manager.scoreList.getCurrentWords(), new ScoreComparator(manager));

        }
      }

      // Runs even when no items arrived.
      if (manager.scoresReset){
        manager.persistScores();
      }

    }


  }



  @Override
  public void onMessage(String message)
  {

  }
}
