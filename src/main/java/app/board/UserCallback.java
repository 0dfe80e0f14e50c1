/*
 * Implements Marker with no members; the GameData argument is ignored.
 */
package app.board;

import app.speech.callback.Marker;

public class UserCallback implements Marker
{

  public UserCallback(GameData manager)
  {


  }
}
