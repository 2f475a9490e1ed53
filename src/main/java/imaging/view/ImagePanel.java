package imaging.view;

import imaging.ImageRaster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/**
 * Zeigt ein ImageRaster und ueber ihm den Kasten und die Ziffer jedes
 * Ergebnisses der Liste.
 */
public class ImagePanel
    extends JPanel
{
  ImageRaster raster;
  BufferedImage image;
  List results;

  public void setRGBRaster(ImageRaster raster)
  {
    this.raster = raster;
    recreateImage();
    // The preferred size follows the raster size, so the layout is redone for a raster of another
    // size.
    revalidate();
  }

  /**
   * Baut das Bild neu aus dem Raster, nachdem es veraendert wurde.
   */
  public void recreateImage()
  {
    // A new image on every call, so a raster of a new size is taken; call this after each change
    // to the raster's pixels.
    image = new BufferedImage(raster.getWidth(), raster.getHeight(),
                              BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < raster.getHeight(); y++)
    {
      for (int x = 0; x < raster.getWidth(); x++)
      {
        image.setRGB(x, y, raster.getPixel(x, y));
      }
    }
    repaint();
  }

  public void setResultList(List results)
  {
    this.results = results;
  }

  public Dimension getPreferredSize()
  {
    if (raster == null)
    {
      return super.getPreferredSize();
    }
    return new Dimension(raster.getWidth(), raster.getHeight());
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    if (image == null)
    {
      return;
    }
    g.drawImage(image, 0, 0, this);
    g.setColor(Color.red);
    // setResultList must have been called before the first paint with an image, since results is
    // used here without a null check.
    Iterator it = results.iterator();
    while (it.hasNext())
    {
      Result res = (Result) it.next();
      // drawRect covers width+1 by height+1 pixels, so the minus 1 keeps the outline inside the
      // box.
      g.drawRect(res.bbox.x, res.bbox.y, res.bbox.width - 1,
                 res.bbox.height - 1);
      // Die Ziffer steht ueber dem Kasten, am oberen Rand darunter.
      int ty = res.bbox.y > 12 ? res.bbox.y - 2 :
          res.bbox.y + res.bbox.height + 12;
      g.drawString("" + res.num, res.bbox.x, ty);
    }
  }
}
