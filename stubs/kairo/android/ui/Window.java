/*
 * Stands in for the game engine's window on the device: a Swing frame that shows the screen
 * image scaled SCALE times and runs the game's frame on a timer (it needs a display; it runs under
 * Xvfb). For the start:
 *   Graphics screen = new Graphics();
 *   Window.open("title", screen, frame);
 * opens the window and then, every FRAME_MILLIS milliseconds on the Swing thread, clears the
 * screen image to black, calls Input.getInstance().update(), runs frame (which updates the game
 * and draws it on screen) and shows the image. Closing the window ends the program.
 * Keys: arrows LEFT/UP/RIGHT/DOWN; Enter, Space or Z SELECT; F1 or A SOFT1 (left soft key);
 * F2, X, Escape or Backspace SOFT2 (right soft key); the digit keys NUM0 << digit. A mouse press
 * is a touch at that screen pixel.
 */
package kairo.android.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public final class Window extends JPanel
{
  //---------------------------------------------------------------------------------
  public static final int SCALE = 2;
  public static final int FRAME_MILLIS = 50;

  //---------------------------------------------------------------------------------
  private final Graphics screen;

  //---------------------------------------------------------------------------------
  private Window(Graphics screen)
  {
    this.screen = screen;
    setPreferredSize(new Dimension(Display.getWidth() * SCALE, Display.getHeight() * SCALE));
    setFocusable(true);
    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        Input.getInstance().keyDown(key(e.getKeyCode()));
      }

      @Override
      public void keyReleased(KeyEvent e)
      {
        Input.getInstance().keyUp(key(e.getKeyCode()));
      }
    });
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        Input.getInstance().touch(e.getX() / SCALE, e.getY() / SCALE);
      }
    });
  }

  /** The Input bit of a java.awt key code, 0 for keys the game does not read. */
  static int key(int code)
  {
    switch(code)
    {
      case KeyEvent.VK_LEFT:
        return Input.LEFT;
      case KeyEvent.VK_UP:
        return Input.UP;
      case KeyEvent.VK_RIGHT:
        return Input.RIGHT;
      case KeyEvent.VK_DOWN:
        return Input.DOWN;
      case KeyEvent.VK_ENTER:
      case KeyEvent.VK_SPACE:
      case KeyEvent.VK_Z:
        return Input.SELECT;
      case KeyEvent.VK_F1:
      case KeyEvent.VK_A:
        return Input.SOFT1;
      case KeyEvent.VK_F2:
      case KeyEvent.VK_X:
      case KeyEvent.VK_ESCAPE:
      case KeyEvent.VK_BACK_SPACE:
        return Input.SOFT2;
      default:
        return KeyEvent.VK_0 <= code && code <= KeyEvent.VK_9 ? Input.NUM0 << (code - KeyEvent.VK_0) : 0;
    }
  }

  public static void open(final String title, final Graphics screen, final Runnable frame)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        final Window window = new Window(screen);
        JFrame jframe = new JFrame(title);
        jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jframe.setResizable(false);
        jframe.add(window);
        jframe.pack();
        jframe.setVisible(true);
        window.requestFocusInWindow();
        new Timer(FRAME_MILLIS, e -> window.tick(frame)).start();
      }
    });
  }

  private void tick(Runnable frame)
  {
    java.awt.Graphics clear = screen.getImage().getGraphics();
    clear.setColor(Color.BLACK);
    clear.fillRect(0, 0, Display.getWidth(), Display.getHeight());
    clear.dispose();
    Input.getInstance().update();
    frame.run();
    repaint();
  }

  @Override
  protected void paintComponent(java.awt.Graphics g)
  {
    ((java.awt.Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    g.drawImage(screen.getImage(), 0, 0, getWidth(), getHeight(), null);
  }
}
