/*
 * Drives the SV3PW1 window end to end: training, saving and loading the net, scanning test
 * pictures into digit results, the buttons that change the shown raster, and the Objects dialog. A
 * net is trained once from sv3pw1.properties and handed to each fresh frame, so every test gets
 * new frame state but the same net. Controls are found in the content pane by type and text and
 * operated with doClick or setValue.
 */
package imaging.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import imaging.ImageRaster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import nnet.LayeredNet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Die Jobs des Fensters, so wie main() es zusammensetzt (braucht ein Display).
 */
public class SV3PW1Test
{
  /**
   * Ten fixed inputs, matching the ten input neurons of the net built in the save and load test.
   * They are used to compare two nets output by output.
   */
  static final float[] INPUT = {0.9f, 0.1f, 0.8f, 0.2f, 0.7f, 0.3f, 0.6f,
      0.4f, 0.5f, 1};
  static Properties props = new Properties();
  static SV3PW1 trained;
  SV3PW1 frame;

  @BeforeClass
  public static void start()
      throws IOException
  {
    props.load(new FileInputStream("sv3pw1.properties"));
    trained = new SV3PW1(props);
    trained.train();
  }

  @Before
  public void newFrame()
  {
    frame = new SV3PW1(props);
    // Reuses the trained net so no test has to train again; assigning a new net to frame.net
    // leaves trained.net unchanged.
    frame.net = trained.net;
  }

  @Test
  public void startTrainsTheNetToReadEveryTrainingPicture()
  {
    // The array index is the expected digit; slot 1 is null and skipped by the inner loop's
    // condition.
    List[] pictures = {trained.zeros, null, trained.twos, trained.threes,
        trained.fours, trained.fives, trained.sixs, trained.sevens,
        trained.eights, trained.nines};
    for (int num = 0; num < pictures.length; num++)
    {
      for (int i = 0; num != 1 && i < pictures[num].size(); i++)
      {
        ImageRaster raster = (ImageRaster) pictures[num].get(i);
        assertEquals(num, trained.classifyNumber(raster, 0, 0,
            raster.getWidth(), raster.getHeight()));
      }
    }
  }

  @Test
  public void startWithRetrainZeroLoadsTheSavedNet()
  {
    Properties load = new Properties();
    load.putAll(props);
    // Expects train with retrain set to 0 to give a net whose outputs equal the trained net's
    // exactly, with a delta of 0.
    load.setProperty("retrain", "0");
    SV3PW1 loaded = new SV3PW1(load);
    loaded.train();
    assertArrayEquals(trained.net.output(INPUT), loaded.net.output(INPUT), 0f);
  }

  @Test
  public void savedNetWithHiddenLayerLoadsWithTheSameOutputs()
      throws IOException
  {
    // 22 neurons are 10+3+9. Random weights up to 2 in size make any lost or altered weight likely
    // to show in the outputs, which must match exactly after the round trip.
    frame.net = new LayeredNet(22, new int[] {10, 3, 9});
    frame.net.randomlyInitWeights(-2f, 2f);
    File file = File.createTempFile("nnet", null);
    file.deleteOnExit();
    frame.saveNNet(file.getPath());
    LayeredNet net = frame.loadNNet(file.getPath());
    assertEquals(3, net.hiddenNeurons().length);
    assertArrayEquals(frame.net.output(INPUT), net.output(INPUT), 0f);
  }

  /**
   * Searches only the content pane's direct children and returns the first match. A non-null text
   * is compared through AbstractButton, so it is only meant for buttons.
   */
  private Component control(Class type, String text)
  {
    Component[] controls = frame.getContentPane().getComponents();
    for (int i = 0; i < controls.length; i++)
    {
      if (type.isInstance(controls[i]) && (text == null ||
          text.equals(((AbstractButton) controls[i]).getText())))
      {
        return controls[i];
      }
    }
    throw new AssertionError("no control " + text);
  }

  private void click(String text)
  {
    ((AbstractButton) control(AbstractButton.class, text)).doClick();
  }

  private void threshold(int value)
  {
    ((JScrollBar) control(JScrollBar.class, null)).setValue(value);
  }

  /**
   * Scannt ein Testbild und gibt die erkannten Ziffern in x-Reihenfolge an.
   */
  private String scan(String picture)
  {
    frame.setImage("src/test/resources/" + picture);
    click("Scan");
    // Keying by box x sorts the digits left to right. Two results with the same x would keep only
    // the later one.
    TreeMap byX = new TreeMap();
    Iterator it = frame.results.iterator();
    while (it.hasNext())
    {
      Result res = (Result) it.next();
      byX.put(Integer.valueOf(res.bbox.x), Integer.valueOf(res.num));
    }
    return byX.values().toString();
  }

  @Test
  public void scanShowsTheDigitsInXOrderAndDropsObjectsOutsideTheLimits()
  {
    // Der 3x3-Fleck rechts unten liegt unter minObjBBCF.
    assertEquals("[2, 1, 7, 4, 0]", scan("digits.gif"));
    // The panel is expected to sit inside a scroll pane's viewport.
    ImagePanel panel = frame.imagePanel;
    assertTrue(panel.getParent() instanceof JViewport);
    // Painting off screen at the preferred size: the left edge of the first box, half way down,
    // must be red from drawRect.
    panel.setSize(panel.getPreferredSize());
    BufferedImage shot = new BufferedImage(panel.getWidth(),
                                           panel.getHeight(),
                                           BufferedImage.TYPE_INT_RGB);
    panel.paint(shot.getGraphics());
    Result first = (Result) frame.results.get(0);
    assertEquals(Color.red.getRGB(), shot.getRGB(first.bbox.x,
        first.bbox.y + first.bbox.height / 2));
    assertEquals(Color.black.getRGB(), shot.getRGB(1, 1));

    // Nur die schmale Eins bleibt unter dem kleineren Umfang.
    frame.maxObjCf = 100;
    assertEquals("[1]", scan("digits.gif"));
  }

  /**
   * Loading text as a picture must throw within ten seconds.
   */
  @Test(timeout = 10000, expected = IllegalArgumentException.class)
  public void loadingAFileThatIsNoPictureFailsInsteadOfHanging()
  {
    frame.setImage("sv3pw1.properties");
  }

  @Test
  public void clusteringJoinsTheSegmentsOfADigit()
  {
    // Unclustered, the segments give more than two results. With padding 2 and Clustering clicked,
    // the rescan must read 3 and 8.
    scan("segments.gif");
    assertTrue(frame.results.size() > 2);
    frame.padding = 2;
    click("Clustering");
    assertEquals("[3, 8]", scan("segments.gif"));
  }

  @Test
  public void cuttingSplitsTwoTouchingDigits()
  {
    // The touching digits first scan as one object.
    scan("touching.gif");
    assertEquals(1, frame.results.size());
    click("Cutting");
    assertEquals("[5, 6]", scan("touching.gif"));
  }

  /**
   * Channels 0xC0, 0x40 and 0x80 average to (192+64+128)/3 = 128.
   */
  private static final int COLOR = 0xFFC04080;

  /**
   * 5x5 Pixel: die linken zwei Spalten in einer Farbe mit dem Grauwert 128,
   * die Ecke rechts unten dunkelgrau, der Rest schwarz.
   */
  private void setPicture()
  {
    int[] pixels = new int[25];
    for (int i = 0; i < 25; i++)
    {
      // i % 5 is the column, so columns 0 and 1 get the colour.
      pixels[i] = i % 5 < 2 ? COLOR : 0xFF000000;
    }
    // Index 24 is pixel (4,4), with 0x30 in each channel.
    pixels[24] = 0xFF303030;
    frame.setImage(new ImageRaster(5, 5, pixels));
  }

  /**
   * Das gezeigte Raster: das des Panels, in der Groesse des Bildes.
   */
  private ImageRaster shown()
  {
    // The panel must show the filtered raster itself, and its image must mirror it pixel for
    // pixel.
    ImageRaster raster = frame.filteredImageRaster;
    assertSame(raster, frame.imagePanel.raster);
    assertEquals(new Dimension(5, 5), frame.imagePanel.getPreferredSize());
    for (int i = 0; i < 25; i++)
    {
      assertEquals(raster.getPixel(i % 5, i / 5),
                   frame.imagePanel.image.getRGB(i % 5, i / 5));
    }
    return raster;
  }

  /**
   * Red, green and blue must be equal, and the value may differ from gray by 1 to allow for
   * rounding.
   */
  private static void assertGray(int gray, int pixel)
  {
    assertEquals(pixel & 0xFF, (pixel >> 8) & 0xFF);
    assertEquals(pixel & 0xFF, (pixel >> 16) & 0xFF);
    assertEquals(gray, pixel & 0xFF, 1);
  }

  @Test
  public void thresholdInverseGrayAndBilevelChangeTheShownRaster()
  {
    setPicture();
    // 40 gibt den Grauwert 113: die Summe 3*0x30 liegt darunter, die der Farbe nicht
    threshold(40);
    // The colour's sum 0x180 passes the threshold and the corner's sum 0x90 does not.
    assertEquals(COLOR, shown().getPixel(0, 0));
    assertEquals(0xFF000000, shown().getPixel(4, 4));
    click("Inverse");
    assertEquals(0xFF3FBF7F, shown().getPixel(0, 0));
    assertEquals(0xFFFFFFFF, shown().getPixel(4, 4));
    // The source raster is inverted too: 0x30 per channel becomes 0xCF.
    assertEquals(0xFFCFCFCF, frame.imageRaster.getPixel(4, 4));

    setPicture();
    // Gray turns the colour into 128 in every channel; Bilevel then makes 128 white and leaves
    // black columns black.
    click("Gray");
    assertGray(128, shown().getPixel(1, 3));
    click("Bilevel");
    assertEquals(0xFFFFFFFF, shown().getPixel(1, 3));
    assertEquals(0xFF000000, shown().getPixel(2, 3));
  }

  @Test
  public void lowAndHighPassFilterTheShownRaster()
  {
    setPicture();
    // The window around (1,2) spans columns 0-2 and holds six colour pixels, giving 6*128/9 ≈ 85.
    // Around (2,2) it spans columns 1-3 and holds three, giving 3*128/9 ≈ 43. Column 0 is border,
    // so it stays black.
    click("Low Pass");
    assertGray(85, shown().getPixel(1, 2));
    assertGray(43, shown().getPixel(2, 2));
    assertEquals(0xFF000000, shown().getPixel(0, 2));

    // Der Rand bleibt im Tiefpass 0, also verdoppelt der Hochpass dort.
    setPicture();
    // 2*128-0 = 256 clips to white at the border. Inside, 2*128-85 = 171 is within 1 of 170, and
    // 0-43 clips to black.
    click("High Pass");
    assertEquals(0xFFFFFFFF, shown().getPixel(0, 2));
    assertGray(170, shown().getPixel(1, 2));
    assertEquals(0xFF000000, shown().getPixel(2, 2));
  }

  /**
   * Oeffnet Option > Objects, traegt die Werte ein und drueckt den Knopf.
   */
  private void objects(final String[] values, final String button)
  {
    // The menu click below blocks this thread until the modal dialog closes, so a second thread
    // polls every 50 ms for the showing dialog.
    new Thread()
    {
      public void run()
      {
        while (true)
        {
          Window[] windows = Window.getWindows();
          for (int i = 0; i < windows.length; i++)
          {
            if (windows[i] instanceof ObjectDialog && windows[i].isShowing())
            {
              final ObjectDialog od = (ObjectDialog) windows[i];
              // Filling the fields and clicking the button are posted to the event thread. The
              // components are indexed by ObjectDialog's grid order: fields at 1, 3 and 5, OK at 6
              // and Cancel at 7.
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  Component[] cs = od.getContentPane().getComponents();
                  for (int j = 0; j < 3; j++)
                  {
                    ((JTextField) cs[2 * j + 1]).setText(values[j]);
                  }
                  ((AbstractButton) cs[button.equals("OK") ? 6 : 7]).doClick();
                }
              });
              return;
            }
          }
          try
          {
            Thread.sleep(50);
          }
          catch (InterruptedException e)
          {
            return;
          }
        }
      }
    }.start();
    // The second menu's first item opens the Objects dialog. The assertions after the call rely on
    // it returning only once the dialog is closed.
    frame.getJMenuBar().getMenu(1).getItem(0).doClick();
  }

  @Test
  public void objectDialogSetsTheLimitsOnOkOnly()
  {
    objects(new String[] {"40", "300", "3"}, "OK");
    assertEquals(40, frame.minObjCf);
    assertEquals(300, frame.maxObjCf);
    assertEquals(3, frame.padding);
    // Cancel must leave the limits set by the earlier OK.
    objects(new String[] {"1", "2", "9"}, "Cancel");
    assertEquals(40, frame.minObjCf);
    assertEquals(3, frame.padding);
  }
}
