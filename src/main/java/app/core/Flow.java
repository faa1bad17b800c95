package app.core;

/**
 * The scene the game goes to next (command 32 and 40 go to scene 1, the battle map). The start
 * reads scene each frame and clears it once it has switched.
 */
public final class Flow
{
  //---------------------------------------------------------------------------------
  public static final int NONE = -1;
  public int scene = NONE;

  //---------------------------------------------------------------------------------
  public void goTo(int scene)
  {
    this.scene = scene;
  }
}
