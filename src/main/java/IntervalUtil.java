/*
 * Tests whether two spans, given as start and length, overlap; spans that only touch at an end
 * also count.
 */
import java.util.Random;

public final class IntervalUtil {
  static {
    new Random();
  }

  private IntervalUtil() {
  }

  public static boolean rangesOverlap(int s1, int len1, int s2, int len2) {
    if(s1<=s2)
      return (s2<=s1+len1);
    else
      return (s1<=s2+len2);
  }

}
