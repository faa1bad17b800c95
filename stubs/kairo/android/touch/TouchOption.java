/*
 * Stands in for the game engine's touch-area option: the settings passed as the last argument
 * when the project's app.input.Icon registers a touch area (made by of or ofValues). Icon reads
 * the public fields:
 *   value    of(n): the option's number, e.g. 16 with a row's touch area, 2 where a list ends
 *   group    areas of one group work as one control (0: none)
 *   slider   slider(x, y, width): the track, in screen pixels; steps its stops
 *   margin   withMargin(left, top, right, bottom): pixels added around the area (null: none)
 *   values   ofValues(v): the values a slider offers; flags withFlags(f)
 */
package kairo.android.touch;

public class TouchOption
{
  //---------------------------------------------------------------------------------
  public int value;
  public int group;
  public int[] slider;
  public int steps;
  public int[] margin;
  public int[] values;
  public int flags;

  //---------------------------------------------------------------------------------
  protected TouchOption(int value)
  {
    this.value = value;
  }

  public static TouchOption of(int value)
  {
    return new TouchOption(value);
  }

  public static TouchOption create()
  {
    return of(0);
  }

  public static TouchOption slider(int x, int y, int width)
  {
    TouchOption option = create();
    option.slider = new int[] { x, y, width };
    return option;
  }

  public static TouchOption ofValues(int[] values)
  {
    TouchOption option = create();
    option.values = values;
    return option;
  }

  public TouchOption group(int group)
  {
    this.group = group;
    return this;
  }

  public TouchOption steps(int steps)
  {
    this.steps = steps;
    return this;
  }

  public TouchOption withMargin(int left, int top, int right, int bottom)
  {
    margin = new int[] { left, top, right, bottom };
    return this;
  }

  public TouchOption withFlags(int flags)
  {
    this.flags = flags;
    return this;
  }
}
