package app.core;

/**
 * The scene the game goes to next (command 32 and 40 go to scene 1, the space map). That scene is
 * the engine's and not part of this project, so nothing here switches to it.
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
