/*
 * Static helpers turn AWT images into ImageRaster objects of packed ARGB ints, or into float gray
 * grids indexed [x][y] with values meant to lie in 0..1. They then threshold, combine, convolve
 * and measure those rasters. Flat pixel arrays are row-major at y*w+x while gray grids are filled
 * column by column, so every converter swaps the index order. cutOut flood-fills one connected
 * nonblack region into an ImageObject and blanks it in the raster. clusterize then merges objects
 * whose padded bounding boxes overlap, using a depth-first walk over an adjacency matrix.
 */
package imaging;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.util.Iterator;
import java.util.LinkedList;

public class ImageHelper {
	
	/**
	 * Values for the backgroundColor argument of getGrayRaster: BRIGHT inverts the gray scale, so
	 * dark ink on a light page comes out high; any other value keeps the scale as is.
	 */
	public static final int BRIGHT = 1;
	public static final int DARK = 2;
	
	/**
	 * Grabs the width-by-height region at (x,y) as packed ARGB ints, row-major with scansize
	 * width, and wraps them; returns null if the thread is interrupted while waiting.
	 */
	public static ImageRaster getImageRaster(Image im,int x,int y,int width,int height) {
		int[] pixel = new int[width*height];
		PixelGrabber pg = new PixelGrabber(im,x,y,width,height,pixel,0,width);
		try {
			pg.grabPixels();
		} catch(InterruptedException e) {
			System.err.println("ImageHelper.getRGBRaster(): interrupted while fetching pixels!");
			return(null);
		}
		return new ImageRaster(width,height,pixel);
	}
	
	/**
	 * Each grabbed pixel becomes the equal-weight channel mean divided by 765, giving 0..1; alpha
	 * is ignored. Example: r=g=b=255 gives 1.0, or 0.0 with BRIGHT.
	 */
	public static float[][] getGrayRaster(Image im,int x,int y,int width, int height,int backgroundColor) {
		float[][] pix = new float[width][height];
		int[] pixel = new int[width*height];
		PixelGrabber pg = new PixelGrabber(im,x,y,width,height,pixel,0,width);
		try {
			pg.grabPixels();
		} catch(InterruptedException e) {
			System.err.println("ImageHelper.getGrayRaster(): interrupted waiting for pixels!");
			return(null);
		}
		int p;
		for(int i=0;i<height;i++) {
			for(int j=0;j<width;j++) {
				// The source array is row-major, but the result is stored as pix[x][y].
				p = pixel[i*width+j];
				int r = (p>>16) & 0xFF;
				int g = (p>>8) & 0xFF;
				int b = p & 0xFF;
				if(backgroundColor == BRIGHT) {
					pix[j][i] = (1-(r+g+b)/(255f*3));
				} else {
					pix[j][i] = (r+g+b)/(255f*3);
				}
			}
		}
		return pix;
	}
	
	/**
	 * Konvertiert in ein Graustufenbild.
	 */
	public static float[][] toGrayRaster(ImageRaster raster) {
		// Uses the same scale as getGrayRaster without inversion: (r+g+b)/765, with alpha dropped.
		float[][] grayRaster = new float[raster.w][raster.h];
		for(int x=0; x<raster.w; x++) {
			for(int y=0; y<raster.h; y++) {
				int pixel = raster.getPixel(x,y);
				int r = (pixel>>16) & 0xFF;
				int g = (pixel>>8) & 0xFF;
				int b = (pixel) & 0xFF;
				grayRaster[x][y] = (r+g+b)/(255f*3);
			}
		}
		return grayRaster;
	}

	/**
	 * Each gray value becomes an opaque gray pixel: v*255 is truncated and clamped to 0..255, so
	 * 0.5 gives 127 in all three channels. The grid must have at least one column because the
	 * height is read from raster[0].
	 */
	public static ImageRaster toImageRaster(float[][] raster) {
		int w = raster.length;
		int h = raster[0].length;
		int[] pixels = new int[w*h];
		for(int x=0; x<w; x++) {
			for(int y=0; y<h; y++) {
				int r = (int) (raster[x][y] * 255f);
				int g = (int) (raster[x][y] * 255f);
				int b = (int) (raster[x][y] * 255f);
				if(r>255)
					r = 255;
				else if(r<0)
					r = 0;
				if(g>255)
					g = 255;
				else if(g<0)
					g = 0;
				if(b>255)
					b = 255;
				else if(b<0)
					b = 0;
				pixels[y*w + x] = 0xFF000000 | (r<<16) | (g<<8) | (b);
			}
		}
		return new ImageRaster(w, h, pixels);
	}
	
	/**
	 * Like the plain overload, but a channel below the matching channel of rgb is set to 0 instead
	 * of kept. Values above 255 are capped, and a negative value is always below a minimum of 0 or
	 * more, so it also becomes 0. Example: with rgb 0x808080, v=0.4 gives 102, which is below 128,
	 * so the pixel turns opaque black.
	 */
	public static ImageRaster toImageRaster(float[][] raster, int rgb) {
		int w = raster.length;
		int h = raster[0].length;
		int[] pixels = new int[w*h];
		int minred = (rgb>>16) & 0xff;
		int mingreen = (rgb>>8) & 0xff;
		int minblue = rgb & 0xff;
		for(int x=0; x<w; x++) {
			for(int y=0; y<h; y++) {
				int red = (int) (raster[x][y] * 255f);
				int green = (int) (raster[x][y] * 255f);
				int blue = (int) (raster[x][y] * 255f);
				if(red>0xFF)
					red = 0xFF;
				if(red<minred)
					red = 0;
				if(green>0xFF)
					green = 0xFF;
				if(green<mingreen)
					green = 0;
				if(blue>0xFF)
					blue = 0xFF;
				if(blue<minblue)
					blue = 0;
				pixels[y*w + x] = 0xFF000000 | (red<<16) | (green<<8) | (blue);
			}	
		}
		return new ImageRaster(w, h, pixels);
	}

	public static ImageRaster rgbPixelFiltering(ImageRaster raster, int rgb) {
		// The threshold is the channel sum of rgb, compared with each pixel's channel sum;
		// 0x404040 gives 192. Pixels below it become black with their alpha kept, the others are
		// copied unchanged, and the input raster is not modified.
		int treshold = ((rgb>>16) & 0xFF) + ((rgb>>8) & 0xFF) + ((rgb) & 0xFF);
		int[] pxls = new int[raster.w * raster.h];
		ImageRaster filtered = new ImageRaster(raster.w, raster.h,pxls);
		for(int x=0;x<raster.w; x++) {
			for(int y=0; y<raster.h; y++) {
				int pixel = raster.getPixel(x,y);
				int alpha = (pixel>>24) & 0xFF;
				int r = (pixel>>16) & 0xFF;
				int g = (pixel>>8) & 0xFF;
				int b = (pixel) & 0xFF;
				int sum = r + g + b;
				if(sum < treshold) {
					pixel = alpha<<24; 
				}
				filtered.setPixel(x, y, pixel);
			}
		}
		return filtered;
	}
	
	/**
	 *  berechnet ein Grauwerde aus einem RGB Farbtupel (gleich gewichtet)
	 */
	public static int toGray(int rgb) {
		// Integer division truncates: (255+0+1)/3 gives 85.
		int r = (rgb>>16) & 0xFF;
		int g = (rgb>>8) & 0xFF;
		int b = (rgb) & 0xFF;
		return (r+g+b) / 3;
	}

	/**
	 * Binärisiert eine Graustufen ImageRaster.
	 */
	public static void binarize(ImageRaster raster, int rgb) {
		// Uses the same channel-sum threshold as rgbPixelFiltering, but works in place: pixels at
		// or above it become white and the rest black, each keeping its alpha.
		int treshold = ((rgb>>16) & 0xFF) + ((rgb>>8) & 0xFF) + ((rgb) & 0xFF);
		for(int x=0;x<raster.w;x++) {
			for(int y=0;y<raster.h; y++) {
				int pixel = raster.getPixel(x, y);
				int alpha = (pixel>>24) & 0xFF;
				int r = (pixel>>16) & 0xFF;
				int g = (pixel>>8) & 0xFF;
				int b = (pixel) & 0xFF;
				int sum = r + g + b;
				if(sum<treshold)
					pixel = alpha<<24;
				else 
					pixel = alpha << 24 | 0xFFFFFF;
				raster.setPixel(x, y, pixel);
			}
		}
	}

	/**
	 *Addiert ein ImageRaster zu einem anderen hinzu.
	 */
	public static void add(ImageRaster source, ImageRaster dest) {
		// Saturating per-channel sum written into dest over dest's size, so source is read at
		// every coordinate of dest. Only dest's alpha is kept. Example: 200+100 is capped at 255.
		for(int x=0;x<dest.w;x++) {
			for(int y=0;y<dest.h;y++) {
				int sourceARGB = source.getPixel(x,y);
				int destARGB = dest.getPixel(x,y);
				int alpha = (destARGB>>24) & 0xFF;
				int red = ((destARGB>>16) & 0xFF) + ((sourceARGB>>16) & 0xFF);
				int green = ((destARGB>>8) & 0xFF) + ((sourceARGB>>8) & 0xFF);
				int blue = (destARGB & 0xFF) + (sourceARGB & 0xFF);
				if(red > 0xFF)
					red = 0xFF;
				if(green > 0xFF)
					green = 0xFF;
				if(blue > 0xFF)
					blue = 0xFF;
				dest.setPixel(x, y, alpha << 24 | red << 16 | green << 8 | blue);
			}
		}
	}
	
	/**
	 * Subtrahiert ein Imageraster von einem anderen.
	 */
	public static void substract(ImageRaster source, ImageRaster dest) {
		// Per-channel difference dest minus source, floored at 0 and written into dest with dest's
		// alpha; 50-80 becomes 0.
		for(int x=0;x<dest.w;x++) {
			for(int y=0;y<dest.h;y++) {
				int sourceARGB = source.getPixel(x,y);
				int destARGB = dest.getPixel(x,y);
				int alpha = (destARGB>>24) & 0xFF;
				int red = ((destARGB>>16) & 0xFF) - ((sourceARGB>>16) & 0xFF);
				int green = ((destARGB>>8) & 0xFF) - ((sourceARGB>>8) & 0xFF);
				int blue = (destARGB & 0xFF) - (sourceARGB & 0xFF);
				if(red < 0)
					red = 0;
				if(green < 0)
					green = 0;
				if(blue < 0)
					blue = 0;
				
				dest.setPixel(x, y, alpha << 24 | red << 16 | green << 8 | blue);
			}
		}
	}

	/**
	 * Each value falls into bin (int)(v*255), so 1.0 goes to bin 255 and 0.999 to bin 254. Values
	 * must lie in 0..1 for the index to stay within the 256 bins.
	 */
	public static int[] histogram(float[][] raster) {
		int hist[] = new int[256];
		for(int x=0; x<(raster.length); x++) {
			for(int y=0; y<raster[x].length; y++) {
				hist[(int) (raster[x][y] * 255f)]++;
			}
		}
		return hist;
	}

	/**
	 * Works in place over addRaster's extent and clamps every touched cell to 0..1; subtract and
	 * multiply below follow the same pattern.
	 */
	public static void add(float[][] imageraster, float[][] addRaster) {
		for(int j=0;j<addRaster.length;j++) {
			for(int i=0;i<addRaster[j].length;i++) {
				imageraster[j][i] += addRaster[j][i];
				if(imageraster[j][i]>1)
					imageraster[j][i] = 1;
				else if(imageraster[j][i]<0)
					imageraster[j][i] = 0;
			}
		}		
	}
	
	public static void subtract(float[][] imageraster, float[][] subRaster) {
		for(int j=0;j<subRaster.length;j++) {
			for(int i=0;i<subRaster[j].length;i++) {
				imageraster[j][i] -= subRaster[j][i];
				if(imageraster[j][i]>1)
					imageraster[j][i] = 1;
				else if(imageraster[j][i]<0)
					imageraster[j][i] = 0;
			}
		}
		
	}

	public static void multiply(float[][] imageraster, float[][] multRaster) {
		for(int j=0;j<multRaster.length;j++) {
			for(int i=0;i<multRaster[j].length;i++) {
				imageraster[j][i] *= multRaster[j][i];
				if(imageraster[j][i]>1)
					imageraster[j][i] = 1;
				else if(imageraster[j][i]<0)
					imageraster[j][i] = 0;
			}
		}
		
	}

	/**
	 * Reflects each value about 1 in place, so 0.2 becomes 0.8; there is no clamping, so values
	 * outside 0..1 stay outside.
	 */
	public static void inverse(float [][] raster) {
		for(int j=0;j<raster.length;j++) {
			for(int i=0;i<raster[j].length;i++) {
				raster[j][i] = 1 - raster[j][i];
			}
		}
	}

	public static float meanGray(float[][] raster) {
		float mean = 0;
		for(int j=0;j<raster.length;j++) {
			for(int i=0;i<raster[j].length;i++) {
				mean += raster[j][i];
			}
		}
		// The divisor uses the first column's length for every column, so all columns should have
		// equal length; an empty outer array throws on raster[0].
		return mean/(raster.length * raster[0].length);
	}
	
	/**
	 * Returns the bin with the lowest count, the earliest one on ties. Because the search starts
	 * from a count of 255, a bin only wins if its count is below 255; if every bin holds 255 or
	 * more, 0 is returned.
	 */
	public static int minGray(float[][] raster) {
		int[] hist = histogram(raster);
		int minGray = 0;
		int min = 255;
		for(int i=0;i<hist.length;i++) {
			if(hist[i]<min) {
				min = hist[i];
				minGray = i;
			}
		}
		return minGray;
	}


	
	 /**
	  * Convolves with the kernel flipped, via the index x+fmLX2-fx, only where the whole kernel
	  * fits. A border fmLX/2 wide in x and fmLY/2 in y stays 0, and results are not clamped.
	  * Example: a 3x3 kernel on a 10x10 grid fills x and y in 1..8.
	  */
	 public static float[][] filter(float[][] imageMtx,float[][] filterMtx) {
	  int imLX = imageMtx.length;
	  int imLY = imageMtx[0].length;
	  int fmLX = filterMtx.length;
	  int fmLX2 = fmLX / 2;
	  int fmLY = filterMtx[0].length;
	  int fmLY2 = fmLY / 2;
	  float result[][] = new float[imLX][imLY];

	  for(int x=(0+fmLX2);x<(imLX-fmLX2);x++) {
	    for(int y=(0+fmLY2);y<(imLY-fmLY2);y++) {
	      for(int fx=0;fx<fmLX;fx++) {
		for(int fy=0;fy<fmLY;fy++) {
		  result[x][y]+=imageMtx[x+fmLX2-fx][y+fmLY2-fy]*filterMtx[fx][fy];
		}
	      }
	    }
	  }
	  return(result);
	}

	/**
	 * Zeroes cells at or below the threshold in place and leaves the others unchanged; every
	 * column's length is taken from raster[0].
	 */
	public static void grayValueFiltering(float[][] raster,float treshold) {
		for(int i=0;i<raster.length;i++)
			for(int j=0;j<raster[0].length;j++)
				if(raster[i][j]<=treshold)
					raster[i][j]=0;
	}
	
	/**
	 * Cells at or below the threshold become 0 and all others 1, in place.
	 */
	public static void binarize(float[][] raster,float treshold) {
		for(int i=0;i<raster.length;i++)
			for(int j=0;j<raster[0].length;j++)
				if(raster[i][j]<=treshold)
					raster[i][j]=0;
				else
					raster[i][j]=1;
		
	}

	/**
	 * Diese Funktion l&ouml;scht das mit dem Startpunkt (x,y) verkn&uuml;pfte ImageObjekt in der ImageRaster
	 * Instanz raster.
	 */
	public static ImageObject cutOut(ImageRaster raster,int x,int y) {
		// Breadth-first flood fill over the 4-neighbours. A pixel counts as set when its RGB bits
		// are nonzero, whatever its alpha. Each neighbour is zeroed as soon as it is queued, so it
		// cannot be queued twice, and its Pixel keeps the colour read before zeroing. The start
		// pixel is taken even if it is black.
		ImageObject obj = new ImageObject();
		LinkedList open = new LinkedList();
		open.add(new Pixel(x,y,raster.getPixel(x,y)));
		while(!open.isEmpty()) {
			Pixel p = (Pixel)open.removeFirst();
			obj.addPixel(p);
			raster.setPixel(p.x,p.y,0);
			try {
				if(p.y-1>=0 && ((raster.getPixel(p.x,p.y-1) & 0xFFFFFF)>0))
					{
					open.add(new Pixel(p.x,p.y-1,raster.getPixel(p.x,p.y-1)));
					raster.setPixel(p.x,p.y-1,0);
					}
			} catch(ArrayIndexOutOfBoundsException e) {}
			try {
				if(p.y+1<raster.h && ((raster.getPixel(p.x,p.y+1) & 0xFFFFFF)>0))
					{
					open.add(new Pixel(p.x,p.y+1,raster.getPixel(p.x,p.y+1)));
					raster.setPixel(p.x,p.y+1,0);
					}
			} catch(ArrayIndexOutOfBoundsException e) {}
			try {
				if(p.x-1>=0 && ((raster.getPixel(p.x-1,p.y) & 0xFFFFFF)>0))
					{
					open.add(new Pixel(p.x-1,p.y,raster.getPixel(p.x-1,p.y)));
					raster.setPixel(p.x-1,p.y,0);
					}
			} catch(ArrayIndexOutOfBoundsException e) {}
			try {
				if(p.x+1<raster.w && ((raster.getPixel(p.x+1,p.y) & 0xFFFFFF)>0))
					{
					open.add(new Pixel(p.x+1,p.y,raster.getPixel(p.x+1,p.y)));
					raster.setPixel(p.x+1,p.y,0);
					}
			} catch(ArrayIndexOutOfBoundsException e) {}
				
		}
		return(obj);
	}
	
	/**
	 * Erzeugt eine Clusterung von ImageObjekten. Die Objekte, deren um padding erweiterte Bounding Boxes
	 * sich schneiden, werden zu jeweils einem Cluster zusammengef&uuml;gt.
	 */
	public static ImageObject[] clusterize(ImageObject[] ios,int padding) {
		// The matrix is symmetric and each unordered pair is tested once through j<i. Boxes grow
		// by padding on every side and intersects needs real overlap, so padding 2 links boxes
		// with up to 3 empty columns between them.
		boolean[][] adjacenceMat = new boolean[ios.length][ios.length];
		for(int i=0;i<ios.length;i++) {
			Rectangle bbox = ios[i].getBoundingBox();
			Rectangle padBox = new Rectangle(bbox.x-padding,bbox.y-padding,bbox.width+2*padding,bbox.height+2*padding);
			for(int j=0;j<i;j++) {
				Rectangle bbox2 = ios[j].getBoundingBox();
				Rectangle padBox2 = new Rectangle(bbox2.x-padding,bbox2.y-padding,bbox2.width+2*padding,bbox2.height+2*padding);
				if(padBox.intersects(padBox2)) {
					adjacenceMat[i][j] = true;
					adjacenceMat[j][i] = true;
				}
			}
		}
		// Each object not yet visited starts a new cluster, and dfs_expand gathers everything
		// transitively linked to it, so clusters are connected components. They are ordered by
		// their lowest member index, and each one is a fresh ImageObject holding all member
		// pixels.
		boolean[] visited = new boolean[ios.length];
		LinkedList clusters = new LinkedList();
		for(int i=0;i<visited.length;i++) {
			if(!visited[i]) {
				ImageObject cluster = new ImageObject();
				dfs_expand(ios,i,cluster,adjacenceMat,visited);
				clusters.add(cluster);
			}
		}
		ImageObject[] clusterArr = new ImageObject[clusters.size()];
		Iterator it = clusters.iterator();
		int i = 0;
		while(it.hasNext()) {
			clusterArr[i] = (ImageObject)it.next();
			i++;
		}
		return(clusterArr);
	}
	
	/**
	 * Hilfstruktur f&uuml;r die Clusterung von ImageObjekten. 
	 */
	private static void dfs_expand(ImageObject[] ios,int index,ImageObject cluster,boolean[][] adjacenceMat,boolean[] visited) {
		// The object is marked before recursing, so cycles in the matrix end; recursion depth can
		// reach the length of the longest chain of linked objects.
		visited[index] = true;
		cluster.add(ios[index]);
		for(int i=0;i<adjacenceMat[index].length;i++) {
			if(adjacenceMat[index][i] && !visited[i]) {
				dfs_expand(ios,i,cluster,adjacenceMat,visited);
			}
		}
	}

	/**
	 * Erzeugt eine echte Kopie der &uuml;bergebenen Raster.
	 */
	public static float[][] copy(float[][] raster) {
		// Each inner array is built anew with its own length, so ragged grids are kept and later
		// edits to one array leave the other alone.
		float[][] copy = new float[raster.length][0];
		for(int i=0;i<raster.length;i++) {
			copy[i] = new float[raster[i].length];
			for(int j=0;j<raster[i].length;j++) {
				copy[i][j] = raster[i][j];
			}
		}
		return(copy);
	}

	/**
	 * Erstellt eine Ausgabe des &uuml;bergebenen Rasters auf der Console.
	 */
	public static void printOut(float[][] raster) {
		// Prints one console line per first index, which is one x column of an [x][y] grid, so the
		// output is transposed relative to the image.
		for(int i=0;i<raster.length;i++) {
			for(int j=0;j<raster[i].length;j++) {
				System.out.print(raster[i][j]+"  ");
			}
			System.out.println();
		}
	}

	/**
	 *  mittels bitweisem Operator wird der Durchschnitt aus 2 ARGB Farbtupel angewandt.
	 */
	public static int blendColors(int rgb1,int rgb2) {
		int rgb1_alpha = (rgb1 >> 24) & 0xff;
		int rgb1_red = (rgb1 >> 16) & 0xff;
		int rgb1_green = (rgb1 >> 8) & 0xff;
		int rgb1_blue = (rgb1 >> 0) & 0xff;
		
		int rgb2_alpha = (rgb2 >> 24) & 0xff;
		int rgb2_red = (rgb2 >> 16) & 0xff;
		int rgb2_green = (rgb2 >> 8) & 0xff;
		int rgb2_blue = (rgb2 >>  0) & 0xff;
		
		// Each channel is halved before adding, so a sum never exceeds 254 and cannot carry into
		// the next channel. Low bits are lost: 255 and 254 give 127+127=254, and 1 and 1 give 0.
		int newAlpha = (rgb1_alpha >> 1) + (rgb2_alpha >> 1);
		int newRed = (rgb1_red >> 1) + (rgb2_red >> 1);
		int newGreen = (rgb1_green >> 1) + (rgb2_green >> 1);
		int newBlue = (rgb1_blue >> 1) + (rgb2_blue >> 1);
		return 	(((newAlpha&0xff)<<24)|
				(((newRed & 0xff)<<16)|
				(((newGreen & 0xff)<<8)|
				((newBlue & 0xff)<<0))));
	}
	
	/**
	 * Kernels for filter. TPFILTER33 is a box mean summing to 1. HPFILTER33 weights neighbours
	 * along y by -0.5, 1, -0.5, identically for every x, and sums to 0. GAUSSFILTER33's weights
	 * sum to 16/16.
	 */
	public static final float[][] TPFILTER33 = {	{1/9f,1/9f,1/9f},
													{1/9f,1/9f,1/9f},
													{1/9f,1/9f,1/9f}};
	public static final float[][] HPFILTER33 = {	{-0.5f,1f,-0.5f},
													{-0.5f,1f,-0.5f},
													{-0.5f,1f,-0.5f}};
	public static final float[][] GAUSSFILTER33 = {	{1/16f,2/16f,1/16f},
													{2/16f,4/16f,2/16f},
													{1/16f,2/16f,1/16f}};
}
