import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageAsset {
  public Image image = null;

  // Width of the image
  public int width = 0;

  // Height of the image
  public int height = 0;

  /**
   Convert the specified resource to an image.
   @param imageName the file to be converted into the image.
   The file path is relative to the resource path.
   @return 0 if success, -1 otherwise
   */
  public final int load(String imageName) {
    // On a missing or unreadable resource the fields keep their previous values and -1 is
    // returned.
    try {
      image = Image.createImage(imageName);
      width = image.getWidth();
      height = image.getHeight();
      return 0;
    }
    catch (IOException e) {}
    return -1;
  }

  // cleans up memory usage by the image
  public final void clear()
  {
    image = null;
    // Zero sizes mark the asset as unloaded; callers dividing by width must check first.
    width = height = 0;
  }
}
