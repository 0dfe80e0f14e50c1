package app.board;

import android.util.Log;

import app.game2.GameOptions;
import app.speech.callback.MessageListener;

public class AuthCallback implements MessageListener
{


  public final GameData manager;

  public AuthCallback(GameData manager)
  {
    this.manager = manager;
  }

  @Override
  public void onText(String message)
  {
    // A null message means no token arrived, so the fixed GameOptions.AUTH_TOKEN is applied
    // instead.
    if (message == null)
    {
      Log.w(GameData.TAG, "set static authentication 10 days long from 8 june 2020....");
      GameData.setAuthToken(manager, GameOptions.AUTH_TOKEN);
    } else
    {

      GameData.setAuthToken(manager, message);
    }
  }


}
