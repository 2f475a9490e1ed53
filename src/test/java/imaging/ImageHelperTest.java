/*
 * JUnit tests for ImageRaster's inverse and copy and for ImageHelper's threshold filter, binarize,
 * saturating add, low-pass filter, object cut-out and clustering. Each test uses a tiny hand-made
 * raster whose expected pixels are worked out by hand.
 */
package imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.junit.Test;

public class ImageHelperTest {
	
	@Test
	public void inverseKeepsAlphaAndCopyIsDeep() {
		// The first pixel has alpha 0x80, which shows whether inverse touches the alpha byte.
		ImageRaster raster = new ImageRaster(2,1,new int[] {0x80123456,0xFF000000});
		ImageRaster copy = raster.copy();
		raster.inverse();
		// XOR with 0x00FFFFFF flips only the colour bytes: 0x123456 becomes 0xEDCBA9 and alpha
		// 0x80 stays.
		assertEquals(0x80EDCBA9,raster.getPixel(0,0));
		assertEquals(0xFFFFFFFF,raster.getPixel(1,0));
		assertEquals(0x80123456,copy.getPixel(0,0));
		// A write into the copy must not reach the original, so the copy has to own its own array.
		copy.setPixel(1,0,0);
		assertEquals(0xFFFFFFFF,raster.getPixel(1,0));
	}
	
	@Test
	public void thresholdBlackensPixelsWhoseSumLiesBelowTheThreshold() {
		// Summe 0x30+0x20+0x10 = 0x60 wie die Schwelle 0x202020: bleibt
		int[] pixels = {0x80302010,0xFF2F2010,0xFFFFFFFF};
		ImageRaster raster = new ImageRaster(3,1,pixels);
		ImageRaster filtered = ImageHelper.rgbPixelFiltering(raster,0x202020);
		assertEquals(0x80302010,filtered.getPixel(0,0));
		assertEquals(0xFF000000,filtered.getPixel(1,0));
		assertEquals(0xFFFFFFFF,filtered.getPixel(2,0));
		// The filter returns a new raster and leaves the source pixels unchanged.
		assertEquals(0xFF2F2010,raster.getPixel(1,0));
		// binarize writes into the given array itself. The first pixel turns white but keeps alpha
		// 0x80, and the second, whose sum is below the threshold, turns black.
		ImageHelper.binarize(raster,0x202020);
		assertArrayEquals(new int[] {0x80FFFFFF,0xFF000000,0xFFFFFFFF},pixels);
	}
	
	@Test
	public void addSaturatesEachChannelAt255() {
		// Per channel, red 0xC0+0x80 clips to 0xFF, green 0x10+0x10 gives 0x20 and blue 0x20+0x30
		// gives 0x50. dest's alpha 0x80 is kept and the source's alpha is ignored.
		ImageRaster dest = new ImageRaster(1,1,new int[] {0x80C01020});
		ImageHelper.add(new ImageRaster(1,1,new int[] {0xFF801030}),dest);
		assertEquals(0x80FF2050,dest.getPixel(0,0));
	}
	
	@Test
	public void lowPassFilterAveragesNeighboursAndLeavesTheBorderZero() {
		// At [1][1] the 3x3 window holds both 0.9 values, giving 1.8/9 = 0.2. At [2][1] it holds
		// only one, giving 0.1. The first and last index of each dimension stay 0.
		float[][] raster = new float[4][3];
		raster[0][0] = 0.9f;
		raster[1][1] = 0.9f;
		float[][] fil = ImageHelper.filter(raster,ImageHelper.TPFILTER33);
		assertEquals(0.2f,fil[1][1],1e-6);
		assertEquals(0.1f,fil[2][1],1e-6);
		assertEquals(0f,fil[0][1],0f);
		assertEquals(0f,fil[3][1],0f);
		assertEquals(0f,fil[1][0],0f);
	}
	
	@Test
	public void cutOutTakesTheFourConnectedObjectOutOfTheRaster() {
		int w = 0xFFFFFFFF;
		// Starting at (1,1), the 4-connected fill reaches (1,0) and (0,0). (2,2) touches (1,1)
		// only diagonally, so it stays out, giving three pixels inside the 2x2 box at the origin.
		int[] pixels = {	w,w,0,0,
							0,w,0,0,
							0,0,w,0};
		ImageRaster raster = new ImageRaster(4,3,pixels);
		ImageObject obj = ImageHelper.cutOut(raster,1,1);
		assertEquals(3,obj.size());
		assertEquals(new Rectangle(0,0,2,2),obj.getBoundingBox());
		assertArrayEquals(new int[] {0,0,0,0, 0,0,0,0, 0,0,w,0},pixels);
	}
	
	/**
	 * Two pixels at the ends of one row give a bounding box that is width wide and 1 high.
	 */
	private static ImageObject box(int x,int y,int width) {
		ImageObject obj = new ImageObject();
		obj.addPixel(new Pixel(x,y,0));
		obj.addPixel(new Pixel(x+width-1,y,0));
		return obj;
	}
	
	@Test
	public void clusterizeJoinsObjectsWhosePaddedBoxesMeet() {
		// zwischen 0 und 1 und zwischen 1 und 2 liegt eine Spalte, vor 3 liegen fuenf
		ImageObject[] ios = {box(0,0,3),box(4,0,3),box(8,0,3),box(16,0,3)};
		// With padding 1, the boxes covering 0-2, 4-6 and 8-10 each grow enough to meet their
		// neighbour, so they chain into one cluster from 0 to 10. The box starting at 16 stays
		// apart.
		ImageObject[] clusters = ImageHelper.clusterize(ios,1);
		assertEquals(2,clusters.length);
		assertEquals(new Rectangle(0,0,11,1),clusters[0].getBoundingBox());
		assertEquals(new Rectangle(16,0,3,1),clusters[1].getBoundingBox());
		// Without padding, the one-column gaps keep all four apart.
		assertEquals(4,ImageHelper.clusterize(ios,0).length);
	}
}
