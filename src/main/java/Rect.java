/**
 * Holds an integer rectangle as left, top, cx and cy. The constructor ignores its fifth argument,
 * and equals matches another Rect on all four fields.
 */
public final class Rect
{
  // Position and extents of the rectangle.
  public int left, top, cx, cy;

  public Rect(int left, int top, int cx, int cy, Object rectSelection)
  {
    this.left = left;
    this.top = top;
    this.cx = cx;
    this.cy = cy;
  }

  public final boolean equals(Object rhs)
  {
    if (!(rhs instanceof Rect))
      return false;

    Rect r = (Rect) rhs;
    
    if (this.left != r.left || this.top != r.top ||
        this.cx != r.cx || this.cy != r.cy)
      return false;

    return true;
  }
}
