/*
 * Shows a Swing window that loads an image, thresholds it with a slider, finds connected objects
 * and reads each one as a seven-segment digit with a small neural net. The net sees the average
 * intensity of a 3x3 grid of cells, plus a bias input. At startup train either loads weights from
 * ./nnet or learns them from numbered JPG files in traindir, and only then does main show the
 * frame. imageRaster keeps the loaded picture and filteredImageRaster is the working copy that the
 * buttons change and scan reads. The results list is shared with ImagePanel, so scan and Clear
 * directly change what is drawn.
 */
package imaging.view;

import imaging.ImageHelper;
import imaging.ImageObject;
import imaging.ImageRaster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import nnet.LayeredNet;

public class SV3PW1
    extends JFrame
    implements AdjustmentListener
{
  /**
   * Bounds that setImage uses to clamp the frame size; the minimums are also the initial size set
   * in the constructor.
   */
  public static int minFrameX = 400;
  public static int maxFrameX = 800;
  public static int minFrameY = 350;
  public static int maxFrameY = 600;

  /**
   * Unfiltered loaded image; every slider move rebuilds filteredImageRaster from it, so edits from
   * the Gray, Bilevel and filter buttons are lost on the next slider change.
   */
  ImageRaster imageRaster;
  ImageRaster filteredImageRaster;
  /**
   * Threshold colour from adjustmentValueChanged, with the same gray value in the red, green and
   * blue bytes; it stays 0 until the slider first moves.
   */
  int rgbPixel;
  JFileChooser fc;
  ImagePanel imagePanel;
  /**
   * Shared with imagePanel through setResultList, so clearing or filling it here changes what the
   * panel draws on the next repaint.
   */
  List results;

  String traindir;

  boolean inverse;
  boolean binary;

  /**
   * From the "retrain" property; 0 means try ./nnet first, and any other value always trains anew.
   */
  int retrain;
  int padding;

  /**
   * Both flags hold 0 or 1, are flipped by their checkboxes, and scan tests each for exactly 1.
   */
  int cutting;
  int clustering;

  /**
   * Inclusive bounds on the bounding-box circumference an object needs to be kept by scanImage;
   * the Objects dialog can change them together with padding.
   */
  int minObjCf;
  int maxObjCf;

  /**
   * Training files are numbered from 0 up to and including this value.
   */
  int maxtrainindex;
  float learnrate;

  /**
   * Built with 19 neurons in layers of 10 and 9, matching the 10-entry input vector (9 cells plus
   * bias) and the 9-entry targets used in train; loadNNet may replace it.
   */
  LayeredNet net;

  List ones;
  List twos;
  List threes;
  List fours;
  List fives;
  List sixs;
  List sevens;
  List eights;
  List nines;
  List zeros;

  class ImageFileFilter
      extends FileFilter
  {
    public String getDescription()
    {
      return "JPG & GIF";
    }

    /**
     * Tests plain suffixes, so mixed case such as "Jpg" is rejected; directories are accepted so
     * the chooser can still navigate into them.
     */
    public boolean accept(File f)
    {
      if (f.getName().endsWith("jpg"))
      {
        return true;
      }
      if (f.getName().endsWith("JPG"))
      {
        return true;
      }

      if (f.getName().endsWith("gif"))
      {
        return true;
      }
      if (f.getName().endsWith("GIF"))
      {
        return true;
      }

      if (f.isDirectory())
      {
        return true;
      }

      return false;
    }
  }

  public SV3PW1(Properties props)
  {
    super();
    this.setTitle("7-Segment Number Recognition");
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    // Each numeric property must be present, because a missing key yields null and the trim call
    // fails before parsing.
    this.minObjCf = Integer.parseInt(props.getProperty(
        "minObjBBCF").trim());
    this.maxObjCf = Integer.parseInt(props.getProperty(
        "maxObjBBCF").trim());

    this.retrain = Integer.parseInt(props.getProperty(
        "retrain").trim());
    // traindir is prefixed directly to the file names, so it must end with its own separator.
    this.traindir = props.getProperty("traindir");
    this.maxtrainindex = Integer.parseInt(props.getProperty(
        "maxindex").trim());
    this.learnrate = Float.parseFloat(props.getProperty(
        "learnrate").trim());

    results = new LinkedList();
    imagePanel = new ImagePanel();
    imagePanel.setResultList(results);
    JScrollPane imageScrollPane = new JScrollPane(imagePanel);
    net = new LayeredNet(19, new int[]
                         {
                         10, 9});
    fc = new JFileChooser();
    fc.setCurrentDirectory(new File("./"));
    ImageFileFilter filter = new ImageFileFilter();
    fc.setFileFilter(filter);

    JMenuBar jmenubar = new JMenuBar();
    this.setJMenuBar(jmenubar);

    JMenu fileMenu = new JMenu("File");
    jmenubar.add(fileMenu);

    JMenu optionMenu = new JMenu("Option");
    jmenubar.add(optionMenu);

    JMenuItem load = new JMenuItem(new AbstractAction("Load Image")
    {
      public void actionPerformed(ActionEvent ae)
      {
        fc.showOpenDialog(SV3PW1.this);
        File file = fc.getSelectedFile();
        if (file != null)
        {
          setImage(file.getAbsolutePath());
        }
      }
    }
    );
    fileMenu.add(load);

    JMenuItem objects = new JMenuItem(new AbstractAction("Objects")
    {
      public void actionPerformed(ActionEvent ae)
      {
        // The dialog opens near the frame's top-left area, and its values are copied back only
        // when it was not cancelled.
        ObjectDialog od = new ObjectDialog(getX() + 5,
                                           getY() + getHeight() / 8 + 4,
                                           minObjCf,
                                           maxObjCf,
                                           padding);
        if (od.canceled)
        {
          return;
        }
        minObjCf = od.minCf;
        maxObjCf = od.maxCf;
        padding = od.padding;
      }
    }
    );
    optionMenu.add(objects);

    JButton classifyButton = new JButton(new AbstractAction("Scan")
    {
      public void actionPerformed(ActionEvent ae)
      {
        // scan needs a loaded image, and classifyNumber needs the net that main trains or loads
        // before the frame is shown.
        if (filteredImageRaster != null)
        {
          scan();
          repaint();
        }
      }
    }
    );

    JButton clearButton = new JButton(new AbstractAction("Clear")
    {
      public void actionPerformed(ActionEvent ae)
      {
        results.clear();
        repaint();
      }
    }
    );

    JButton inverseButt = new JButton(new AbstractAction("Inverse")
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (filteredImageRaster != null)
        {
          // Both rasters are inverted in place, so the panel is rebuilt with recreateImage instead
          // of being given a new raster.
          imageRaster.inverse();
          filteredImageRaster.inverse();
          imagePanel.recreateImage();
          inverse = !inverse;
          repaint();
        }
      }
    }
    );

    JButton grayButt = new JButton(new AbstractAction("Gray")
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (filteredImageRaster != null)
        {
          // Converts to gray, then applies the current threshold colour again to the gray result.
          filteredImageRaster = ImageHelper.toImageRaster(
              ImageHelper.toGrayRaster(filteredImageRaster));
          filteredImageRaster = ImageHelper.rgbPixelFiltering(
              filteredImageRaster,
              rgbPixel);
          imagePanel.setRGBRaster(filteredImageRaster);
          repaint();
        }
      }
    }
    );

    JButton binaryButt = new JButton(new AbstractAction("Bilevel")
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (filteredImageRaster != null)
        {
          // binarize changes the raster in place, hence recreateImage rather than setRGBRaster.
          ImageHelper.binarize(filteredImageRaster, rgbPixel);
          imagePanel.recreateImage();
          repaint();
        }
      }
    }
    );

    JButton hpFilterButt = new JButton(new AbstractAction("High Pass")
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (filteredImageRaster != null)
        {
          // Sharpens: fil is the 3x3 filtered gray image, tmp becomes gray minus fil, and gray
          // becomes gray plus that difference. The code relies on subtract and add changing their
          // first argument, since their return values are not kept.
          float[][] gray = ImageHelper.toGrayRaster(
              filteredImageRaster);
          float[][] fil = ImageHelper.filter(gray,
              ImageHelper.TPFILTER33);
          float[][] tmp = ImageHelper.toGrayRaster(
              filteredImageRaster);
          ImageHelper.subtract(tmp, fil);
          ImageHelper.add(gray, tmp);
          filteredImageRaster = ImageHelper.toImageRaster(gray,
              rgbPixel);
          imagePanel.setRGBRaster(filteredImageRaster);
          repaint();
        }
      }
    }
    );

    JButton lpFilterButt = new JButton(new AbstractAction("Low Pass")
    {
      public void actionPerformed(ActionEvent ae)
      {
        if (filteredImageRaster != null)
        {
          float[][] gray = ImageHelper.toGrayRaster(
              filteredImageRaster);
          // Replaces the working raster with the 3x3 filtered gray image, thresholded again with
          // rgbPixel.
          float[][] fil = ImageHelper.filter(gray,
              ImageHelper.TPFILTER33);
          filteredImageRaster = ImageHelper.toImageRaster(fil,
              rgbPixel);
          imagePanel.setRGBRaster(filteredImageRaster);
          repaint();
        }
      }
    }
    );

    JCheckBox clusteringCB = new JCheckBox(new AbstractAction("Clustering")
    {
      public void actionPerformed(ActionEvent ae)
      {
        // 1 - x flips the value between 0 and 1 on each toggle.
        clustering = 1 - clustering;
      }
    }
    );

    JCheckBox cuttingCB = new JCheckBox(new AbstractAction("Cutting")
    {
      public void actionPerformed(ActionEvent ae)
      {
        cutting = 1 - cutting;
      }
    }
    );

    // Uses the default scroll bar range; its value sets the threshold in adjustmentValueChanged.
    JScrollBar filterBar = new JScrollBar(JScrollBar.HORIZONTAL);
    filterBar.addAdjustmentListener(this);

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    // The image pane fills an 11x11 block of cells, the buttons and checkboxes sit in column 11,
    // and the scroll bar spans row 11 under the image.
    addComponent(panel, imageScrollPane, 0, 0, 11, 11, 1.0, 1.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, inverseButt, 11, 0, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, grayButt, 11, 1, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, binaryButt, 11, 2, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, hpFilterButt, 11, 3, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, lpFilterButt, 11, 4, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    // This strut has vertical weight 1, so spare height collects here and pushes the checkboxes
    // and lower buttons down.
    addComponent(panel, Box.createVerticalStrut(10), 11, 5, 1, 1, 0.0, 1.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, clusteringCB, 11, 6, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, cuttingCB, 11, 7, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, filterBar, 0, 11, 11, 1, 1.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, Box.createVerticalStrut(10), 11, 8, 1, 2, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, clearButton, 11, 10, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    addComponent(panel, classifyButton, 11, 11, 1, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER,
                 GridBagConstraints.BOTH, null);
    this.setLocation(20, 20);
    this.setSize(minFrameX, minFrameY);
    this.setBackground(Color.white);
    this.setForeground(Color.black);
    this.setContentPane(panel);
  }

  public void adjustmentValueChanged(AdjustmentEvent ae)
  {
    // With the default JScrollBar range of 0 to 100 and extent 10, the value reaches at most 90,
    // and the two factors scale that to about 255. Example: 45 × 1.11111 × 2.55 ≈ 127.5, cast to
    // 127, gives rgbPixel 0x7F7F7F.
    float val = ae.getValue();
    val *= 1.11111f;
    val *= 2.55f;
    int gray = (int) val;
    rgbPixel = (gray << 16) | (gray << 8) | gray;
    // rgbPixel is stored even when no image is loaded, so a later setImage uses it.
    if (imageRaster == null)
    {
      return;
    }
    // Always filters from the original imageRaster, which discards earlier button edits.
    filteredImageRaster = ImageHelper.rgbPixelFiltering(imageRaster,
        rgbPixel);
    imagePanel.setRGBRaster(filteredImageRaster);
    repaint();
  }

  public ImageRaster getRGBRaster(String imagefilename)
  {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Image img = tk.createImage(imagefilename);

    // Warte bis das Bild vollstaendig geladen wurde
    MediaTracker tracker = new MediaTracker(this);
    // waitForID blocks until loading ends; an interruption is ignored and the width check below
    // then decides whether the image is usable.
    tracker.addImage(img, 0);
    try
    {
      tracker.waitForID(0);
    }
    catch (InterruptedException ie)
    {
    }
    // A negative width means the image could not be loaded, and that is turned into an
    // IllegalArgumentException.
    if (img.getWidth(this) < 0)
    {
      throw new IllegalArgumentException(
          "SV3PW1.getRGBRaster(): could not load image " + imagefilename);
    }

    return ImageHelper.getImageRaster(img, 0, 0,
                                              img.getWidth(this),
                                              img.getHeight(this));

  }

  public void loadTrainingNumbers()
  {
    System.out.print("loading training numbers...");
    ones = new ArrayList();
    twos = new ArrayList();
    threes = new ArrayList();
    fours = new ArrayList();
    fives = new ArrayList();
    sixs = new ArrayList();
    sevens = new ArrayList();
    eights = new ArrayList();
    nines = new ArrayList();
    zeros = new ArrayList();

    // Fixed threshold for the training images, independent of the slider's rgbPixel.
    int cutoff = 0x80808080;

    // Expects files such as zero0.jpg through nine<maxindex>.jpg for zero and two to nine; any
    // missing file throws from getRGBRaster and aborts training.
    for (int trainindex = 0; trainindex <= maxtrainindex; trainindex ++)
    {
      ImageRaster raster0 = getRGBRaster(traindir + "zero" + trainindex +
                                         ".jpg");
      // Each training image is inverted before it is thresholded.
      raster0.inverse();
      raster0 = ImageHelper.rgbPixelFiltering(raster0, cutoff);
      zeros.add(raster0);

      ImageRaster raster2 = getRGBRaster(traindir + "two" + trainindex +
                                         ".jpg");
      raster2.inverse();
      raster2 = ImageHelper.rgbPixelFiltering(raster2, cutoff);
      twos.add(raster2);

      ImageRaster raster3 = getRGBRaster(traindir + "three" + trainindex +
                                         ".jpg");
      raster3.inverse();
      raster3 = ImageHelper.rgbPixelFiltering(raster3, cutoff);
      threes.add(raster3);

      ImageRaster raster4 = getRGBRaster(traindir + "four" + trainindex +
                                         ".jpg");
      raster4.inverse();
      raster4 = ImageHelper.rgbPixelFiltering(raster4, cutoff);
      fours.add(raster4);

      ImageRaster raster5 = getRGBRaster(traindir + "five" + trainindex +
                                         ".jpg");
      raster5.inverse();
      raster5 = ImageHelper.rgbPixelFiltering(raster5, cutoff);
      fives.add(raster5);

      ImageRaster raster6 = getRGBRaster(traindir + "six" + trainindex +
                                         ".jpg");
      raster6.inverse();
      raster6 = ImageHelper.rgbPixelFiltering(raster6, cutoff);
      sixs.add(raster6);

      ImageRaster raster7 = getRGBRaster(traindir + "seven" + trainindex +
                                         ".jpg");
      raster7.inverse();
      raster7 = ImageHelper.rgbPixelFiltering(raster7, cutoff);
      sevens.add(raster7);

      ImageRaster raster8 = getRGBRaster(traindir + "eight" + trainindex +
                                         ".jpg");
      raster8.inverse();
      raster8 = ImageHelper.rgbPixelFiltering(raster8, cutoff);
      eights.add(raster8);

      ImageRaster raster9 = getRGBRaster(traindir + "nine" + trainindex +
                                         ".jpg");
      raster9.inverse();
      raster9 = ImageHelper.rgbPixelFiltering(raster9, cutoff);
      nines.add(raster9);
    }
    System.out.println("done");
  }

  public void train()
  {
    // nur laden, und nur wenn das nicht geht, neu trainieren
    if (retrain == 0)
    {
      // Only an IOException, such as a missing ./nnet, falls through to retraining; a file with
      // too few or unparseable lines throws an unchecked exception out of train instead.
      try
      {
        System.out.print("loading nnet from file...");
        net = loadNNet("./nnet");
        System.out.println("done");
        return;
      }
      catch (IOException ioe)
      {
        System.out.println("SV3PW1.train(): Could not load neural net from file ./nnet, retraining !!");
      }
    }

    net.randomlyInitWeights(-2.0f, 2.0f);

    // trainingsdatensatz laden
    loadTrainingNumbers();

    // error starts at 0, so at first only the run count keeps the loop going.
    float error = 0;
    int runs = 0;
    System.out.print("training...");
    // Runs at least 4000 epochs, and stops only after an epoch in which every training raster was
    // classified correctly before its own update; error counts misclassifications, not output
    // distance.
    while (error > 0 || runs < 4000)
    {
      error = 0.0f;
      runs++;
      // Targets are one-hot: output 0 stands for zero and outputs 1 to 8 for two to nine, which
      // classifyNumber maps back to digits.
      error += trainNNet(0, zeros, new float[]
                         {
                         1, 0, 0, 0, 0, 0, 0, 0, 0}, learnrate);

      error += trainNNet(2, twos, new float[]
                         {
                         0, 1, 0, 0, 0, 0, 0, 0, 0}, learnrate);

      error += trainNNet(3, threes, new float[]
                         {
                         0, 0, 1, 0, 0, 0, 0, 0, 0}, learnrate);

      error += trainNNet(4, fours, new float[]
                         {
                         0, 0, 0, 1, 0, 0, 0, 0, 0}, learnrate);

      error += trainNNet(5, fives, new float[]
                         {
                         0, 0, 0, 0, 1, 0, 0, 0, 0}, learnrate);

      error += trainNNet(6, sixs, new float[]
                         {
                         0, 0, 0, 0, 0, 1, 0, 0, 0}, learnrate);

      error += trainNNet(7, sevens, new float[]
                         {
                         0, 0, 0, 0, 0, 0, 1, 0, 0}, learnrate);

      error += trainNNet(8, eights, new float[]
                         {
                         0, 0, 0, 0, 0, 0, 0, 1, 0}, learnrate);

      error += trainNNet(9, nines, new float[]
                         {
                         0, 0, 0, 0, 0, 0, 0, 0, 1}, learnrate);
    }
    try
    {
      // The net is saved after every retraining, so a later start with retrain 0 can load it.
      saveNNet("./nnet");
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    System.out.println("done. itr = "+runs);
  }

  /**
   * Trainiert das Netz mit jedem Raster der Liste auf die Zielausgabe und
   * zaehlt, wie viele Raster vor dem Update falsch klassifiziert wurden.
   * @param num int
   * @param numList List
   * @param targetOutput float[]
   * @param learnrate float
   * @return int
   */
  private int trainNNet(int num, List numList, float[] targetOutput,
                        float learnrate)
  {
    // Each raster is classified before backpropagate, so err counts the mistakes of the weights as
    // they were when that raster came up.
    int err = 0;
    Iterator it = numList.iterator();
    while (it.hasNext())
    {
      ImageRaster raster = (ImageRaster) it.next();
      // The whole raster is the region, since each training image holds one digit.
      int n = classifyNumber(raster, 0, 0, raster.getWidth(),
                             raster.getHeight());
      if (n != num)
      {
        err++;
      }
      float[] input = makeNNetInputVector(raster, 0, 0,
                                          raster.getWidth(),
                                          raster.getHeight());

      float[] out = net.output(input);

      net.backpropagate(input, targetOutput, out, learnrate);
    }
    return err;
  }

  private float[] makeNNetInputVector(ImageRaster raster, int x, int y, int w,
                                      int h)
  {
    return makeNNetInputVector(ImageHelper.toGrayRaster(raster),
                               x, y, w, h);
  }

  // Zerlegt den Ausschnitt in ein Gitter aus 3x3 Feldern; der Mittelwert
  // aller Pixel eines Felds ist je eine Eingabe des Netzes.
  private float[] makeNNetInputVector(float[][] raster, int x, int y, int w,
                                      int h)
  {
    // Example: w 20 and h 31 give cells of 6 by 10 and cellsize 60; columns 18–19 and row 30 fall
    // outside every cell and are ignored.
    int xcells = 3;
    int ycells = 3;
    float[] input = new float[xcells * ycells + 1];

    int cellwidth = w / xcells;
    int cellheight = h / ycells;
    int cellsize = cellwidth * cellheight;
    for (int i = 0; i < xcells; i++)
    {
      for (int j = 0; j < ycells; j++)
      {

        float a = 0;
        for (int k = 0; k < cellwidth; k++)
        {
          for (int l = 0; l < cellheight; l++)
          {
            // Reads beyond the array are skipped but still counted in cellsize, so a cell that
            // runs past the image edge averages to a smaller value.
            try
            {
              a += raster[x + i * cellwidth + k][y + j * cellheight + l];
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
            }
          }
        }
        // Index j*3+i stores the cells row by row: top row 0–2, middle 3–5, bottom 6–8, leaving
        // entry 9 for the bias.
        input[j * xcells + i] = a / cellsize;
      }
    }
    // bias

    input[input.length - 1] = 1.0f;

    return input;
  }

  public void setImage(String filename)
  {
    // getRGBRaster throws before the assignment when the file cannot be read, so the previous
    // image then stays in place.
    imageRaster = getRGBRaster(filename);
    setImage(imageRaster);
  }

  public void setImage(ImageRaster raster)
  {
    imageRaster = raster;

    // The frame is the image size plus 120 in each direction, clamped to the static bounds; a
    // 1000x200 image gives 1120 → 800 wide and 320 → 350 high.
    int width = imageRaster.getWidth() + 120;
    if (width < minFrameX)
    {
      width = minFrameX;
    }
    else if (width > maxFrameX)
    {
      width = maxFrameX;
    }

    int height = imageRaster.getHeight() + 120;
    if (height < minFrameY)
    {
      height = minFrameY;
    }
    else if (height > maxFrameY)
    {
      height = maxFrameY;
    }

    // The new image is thresholded with the current slider colour, and old results are dropped
    // because their boxes belong to the previous image.
    filteredImageRaster = ImageHelper.rgbPixelFiltering(imageRaster,
        rgbPixel);
    imagePanel.setRGBRaster(filteredImageRaster);
    results.clear();
    setSize(width, height);
    validate();
  }

  public void scan()
  {
    results.clear();
    // scanImage gets a copy, so whatever cutting out objects does to that raster stays off the
    // displayed filteredImageRaster.
    ImageRaster copy = filteredImageRaster.copy();
    ImageObject[] objects = scanImage(copy, minObjCf, maxObjCf);
    if (clustering == 1)
    {
      objects = ImageHelper.clusterize(objects, this.padding);
    }

    // A queue lets the pieces made by cutting be appended and handled later in the same loop.
    LinkedList objList = new LinkedList();
    for (int i = 0; i < objects.length; i++)
    {
      objList.add(objects[i]);
    }

    while (!objList.isEmpty())
    {
      ImageObject io = (ImageObject) objList.remove(0);
      Rectangle bbox = io.getBoundingBox();
      // An object with an empty bounding box produces no result.
      if (bbox.isEmpty())
      {
        continue;
      }

      // Example: a 50x20 box gives maxwidth 14 and minpieces 3, then minwidth 10 and maxpieces 5,
      // so diff is 1 and there are 4 pieces of width 12; each piece is then 12x20, no longer wider
      // than high, so it is not cut again.
      if ((cutting == 1) &&
          (bbox.width > bbox.height))
      {
        // zahl ist breiter als hoch,
        // kann ev. 2 oder mehr zusammengetackerte zahlen enthalten

        // ab 70% hoehe wird eine trennung versucht
        int maxwidth = (int) (bbox.height * 0.7f);
        // Keeps the divisor above zero when the box height is 0 or 1.
        if (maxwidth == 0)
        {
          maxwidth++;
        }
        // mindestens soviele stueckchen
        int minpieces = bbox.width / maxwidth;

        // bis 50% hoehe wird eine trennung versucht
        int minwidth = (int) (bbox.height * 0.5f);
        if (minwidth == 0)
        {
          minwidth++;
        }
        // maximal soviele stueckchen
        int maxpieces = bbox.width / minwidth;

        // Picks a slice count in the middle of the range. The bump to 1 ensures that pieces stays
        // above zero even when minpieces is 0.
        int diff = (maxpieces - minpieces) / 2;
        if (diff == 0)
        {
          diff++;
        }
        // so viele stueckchen werden jetzt gemacht...
        int pieces = minpieces + diff;

        // The last bbox.width % pieces columns are not part of any slice.
        int w = bbox.width / pieces;
        if (w == 0)
        {
          w++;
        }
        // Each slice is the object's intersection with a full-height strip; slices go back on the
        // queue and are treated like any other object.
        for (int i = 0; i < pieces; i++)
        {
          Rectangle pieceRect = new Rectangle();
          pieceRect.x = bbox.x + i * w;
          pieceRect.y = bbox.y;
          pieceRect.width = w;
          pieceRect.height = bbox.height;
          objList.add(io.intersectObject(pieceRect));
        }
        continue;
      }
      // A box at most a third as wide as high, such as 10x30, becomes a 1 without asking the net,
      // which has no output for one; other boxes are classified on filteredImageRaster, not on the
      // scanned copy.
      int num;
      // ein schmaler strich ist eine eins
      if (bbox.width <= bbox.height / 3)
      {
        num = 1;
      }
      else
      {
        num = classifyNumber(filteredImageRaster, bbox.x, bbox.y,
                             bbox.width, bbox.height);
      }
      // Each Result holds the object, its box and the digit for the panel to draw.
      Result res = new Result(io, bbox, num);
      results.add(res);
    }
  }

  public ImageObject[] scanImage(ImageRaster imageRaster, int minCF,
                                 int maxCF)
  {
    LinkedList objList = new LinkedList();
    // Scans column by column; any pixel with a nonzero RGB byte starts cutOut, and the object is
    // kept when its box circumference lies within minCF and maxCF.
    for (int x = 0; x < imageRaster.getWidth(); x++)
    {
      for (int y = 0; y < imageRaster.getHeight(); y++)
      {
        if ((imageRaster.getPixel(x, y) & 0x00FFFFFF) > 0)
        {
          ImageObject io = ImageHelper.cutOut(imageRaster, x, y);
          int cf = io.getBoundingBoxCircumference();
          if ( (cf >= minCF) && (cf <= maxCF))
          {
            objList.add(io);
          }
        }
      }
    }
    // Copies the list into an array in scan order.
    ImageObject[] objects = new ImageObject[objList.size()];
    Iterator it = objList.iterator();
    int i = 0;
    while (it.hasNext())
    {
      objects[i] = (ImageObject) it.next();
      i++;
    }
    return objects;
  }

  public int classifyNumber(ImageRaster imageRaster, int x, int y, int w, int h)
  {
    // Stays -1 when no output exceeds 0, since max starts at 0.
    int n = -1;
    // The whole raster is converted to gray on every call, although only the region x, y, w, h is
    // read.
    float[][] grayRaster = ImageHelper.toGrayRaster(imageRaster);

    float[] out = net.output(makeNNetInputVector(
        grayRaster, x, y, w, h));

    float max = 0;
    for (int i = 0; i < out.length; i++)
    {
      if (out[i] > max)
      {
        max = out[i];
        n = i;
      }
    }
    // ausgang 0 ist die null, ab ausgang 1 beginnt die zwei
    if (n > 0)
    {
      // Example: the strongest output at index 3 returns digit 4, while index 0 stays 0.
      n++;
    }
    return n;
  }

  public LayeredNet loadNNet(String filename)
							throws IOException
  {
    // Expects the layout saveNNet writes: the input, hidden and output neuron counts on one line
    // each, then nc*nc weights row by row.
    BufferedReader in = new BufferedReader(new FileReader(filename));
    try
    {
      int cin = Integer.parseInt(in.readLine());
      int chn = Integer.parseInt(in.readLine());
      int con = Integer.parseInt(in.readLine());
      int nc = cin + chn + con;
      LayeredNet net;
      // A hidden count of 0 builds a net with only an input and an output layer.
      if (chn != 0)
      {
      	net = new LayeredNet(nc, new int[] {cin, chn, con});
      }
      else
      {
      	net = new LayeredNet(nc, new int[] {cin, con});
      }
      // Reading past the end of the file yields null from readLine, which the parse calls reject
      // with an unchecked exception rather than an IOException.
      for (int i = 0; i < nc; i++)
      {
        for (int j = 0; j < nc; j++)
        {
          float w = Float.parseFloat(in.readLine());
          net.setWeight(i, j, w);
        }
      }
      return net;
    }
    finally
    {
      // The reader is closed even when parsing fails.
      in.close();
    }
  }

  public void saveNNet(String filename)
							throws IOException
  {
    BufferedWriter out = new BufferedWriter(new FileWriter(filename));
    out.write(""+net.inputNeurons().length);
    out.newLine();
    out.write(""+net.hiddenNeurons().length);
    out.newLine();
    out.write(""+net.outputNeurons().length);
    out.newLine();
    // Writes a weight for every pair i, j of the nc neurons, nc lines per row, in the order
    // loadNNet reads them.
    int nc = net.neuronCount();
    for (int i = 0; i < nc; i++)
    {
      for (int j = 0; j < nc; j++)
      {
        out.write(""+net.getWeight(i, j));
        out.newLine();
      }
    }
    out.close();
  }

  public static void addComponent(Container panel, Component what, int gx,
                                  int gy,
                                  int gdx, int gdy,
                                  double weight_x, double weight_y,
                                  int anchor, int fill, Insets inset)
  {
    // A null inset becomes zero insets, and a null panel makes the call do nothing.
    if (inset == null)
    {
      inset = new Insets(0, 0, 0, 0);
    }
    GridBagConstraints gc;
    gc = new GridBagConstraints(gx, gy, gdx, gdy,
                                weight_x, weight_y,
                                anchor, fill, inset, 0, 0);

    if (panel != null)
    {
      panel.add(what, gc);
    }
  }

  public static void main(String[] args)
      throws IOException
  {
    Properties props = new Properties();
    FileInputStream in;
    // Without arguments the properties come from sv3pw1.properties in the working directory.
    if (args.length == 0)
    {
      in = new FileInputStream("./sv3pw1.properties");
    }
    else
    {
      in = new FileInputStream(args[0]);
    }
    props.load(in);
    in.close();
    SV3PW1 nr = new SV3PW1(props);
    // The net is trained or loaded before the window appears, so Scan has a usable net.
    nr.train();
    nr.setVisible(true);
  }
}
