/*
 * Plays a list of timed frames. update polls the PausableTimer and calls advance only when the
 * timer is not running and has no time left. advance then steps to the next frame, loops back or
 * ends, restarts the timer with the new frame's duration and calls the listener. draw renders only
 * the current frame, and equals compares events and frames pair by pair.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
  public final Element[] frames;
  public final String name;

  private TileLayer[] events;

  private short frameIndex;
  /**
   * -1 loops forever; at 0, advance returns at once, so the animation stays on its last frame.
   */
  private int loopCount; // Number of loops left for this animation.
  private PausableTimer timer;

  public MainScreen listener;
  
  public Animation(Element[] frames, String name, Object anchor,
      int loopCount, short frameIndex, TileLayer[] events,
      MainScreen listener)
  {
    this.frames = frames;
    this.name = name;
    this.loopCount = loopCount;
    // frameIndex must be a valid index when frames is non-empty. With no frames the timer stays
    // null, and update, advance and stop all allow for that.
    this.frameIndex = frameIndex;
    this.events = events;
    this.listener = listener;

    // Sets up the delay timer to the first frame's duration.
    if (frames.length > 0)
      timer = new PausableTimer(frames[frameIndex].duration);
  }

  public final void update()
  {
    // Moves on once the timer of the current frame has run out.
    if (frames.length <= 0 || timer.running || timer.remaining() != 0)
      return;

    advance();
  }

  private void advance()
  {
    if (frames.length <= 0 || loopCount == 0)
      return;

    // Records whether the timer was running before restart, so a stopped timer is paused again
    // afterwards, except on the final pass.
    boolean operational = timer.running;

    if (frameIndex < frames.length - 1)
    {
      frameIndex++;
      timer.durationMs = frames[frameIndex].duration;
      timer.restart();
      if (!operational)
        timer.pause();
      return;
    }

    // Past the last frame: loop back unless the loop count runs out.
    if (loopCount == -1)
    {
      // Endless loop.
      frameIndex = 0;
    }
    else
    {
      // Example: with loopCount 2, the first pass leaves 1 and wraps to frame 0. After the second
      // pass it reaches 0, frameIndex stays on the last frame, and the listener gets onSelect then
      // onBack.
      loopCount--;
      if (loopCount > 0)
      {
        frameIndex = 0;
      }
    }

    timer.durationMs = frames[frameIndex].duration;
    timer.restart();

    // End of the animation: notify the listener that it is done.
    if (loopCount == 0)
    {
      if (listener != null)
      {
        listener.onSelect();
        listener.onBack();
      }
    }
    else
    {
      if (!operational)
        timer.pause();
      if (listener != null)
      {
        listener.onSelect();
      }
    }
  }

  public final void draw(Graphics g, Image[] imageResources
      , int mnFrameLeft, int mnFrameTop, int mnClipLeft, int mnClipTop
          , int mnClipRight, int mnClipBottom, RenderHook anchor) {
    
    // Nothing is drawn for an empty list. The frame's x and y offset the child from the frame
    // origin, and the clip rectangle is passed through unchanged.
    if(frames.length >0)
      frames[frameIndex].getChild().draw(g,
          imageResources, mnFrameLeft + frames[frameIndex].x,
          mnFrameTop + frames[frameIndex].y,
          mnClipLeft, mnClipTop, mnClipRight, mnClipBottom,
          frames[frameIndex].payload, anchor);
  }

  public final void stop() {
    if (timer != null) {
      timer.pause();
    }
  }

  public final boolean equals(Object obj) {
    return Animation.equalsState(this, obj);
  }

  public static boolean sameFrames(Animation lhs, Animation rhs)
  {
    if (lhs.frames.length != rhs.frames.length)
      return false;

    for (int i = 0; i < lhs.frames.length; i++)
    {
      if (!Element.isSame(lhs.frames[i], rhs.frames[i]))
        return false;
    }

    return true;
  }

  // Compares the events and frames of two Animations.
  private static boolean equalsState(Animation lhs, Object rhs)
  {
    if (!(rhs instanceof Animation))
      return false;

    Animation animation = (Animation) rhs;
    // Lengths are checked first so the loops can index both arrays; name, listener, timer and
    // frameIndex are not compared.
    if (lhs.events.length != animation.events.length ||
        lhs.frames.length != animation.frames.length)
      return false;

    for (int i = 0; i < lhs.events.length; i++)
    {
      if (!lhs.events[i].equals(animation.events[i]))
        return false;
    }

    for (int i = 0; i < lhs.frames.length; i++)
    {
      if (!lhs.frames[i].equals(animation.frames[i]))
        return false;
    }
    
    return true;
  }
}
