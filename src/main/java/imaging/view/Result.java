package imaging.view;

import imaging.ImageObject;

import java.awt.Rectangle;

/**
 * Ein beim Scan gefundenes Objekt, sein Kasten und die erkannte Ziffer.
 */
public class Result
{
  ImageObject io;
  /**
   * In raster coordinates; ImagePanel draws it and num at its corner.
   */
  Rectangle bbox;
  int num;

  public Result(ImageObject io, Rectangle bbox, int num)
  {
    this.io = io;
    this.bbox = bbox;
    this.num = num;
  }
}
