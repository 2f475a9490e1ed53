package imaging;

/**
 * ARGB-Raster; das Pixel (x,y) liegt zeilenweise an Index y*w+x.
 */
public class ImageRaster {
	public int w,h;
	int[] pixels;
	
	/**
	 * Keeps the given array itself, not a copy, so writes through this raster show in the caller's
	 * array; its length must be at least w*h.
	 */
	public ImageRaster(int w,int h,int[] pixels) {
		this.w = w;
		this.h = h;
		this.pixels = pixels;
	}
	
	public int getPixel(int x,int y) {
		return pixels[y*w+x];
	}
	
	public void setPixel(int x,int y,int argb) {
		pixels[y*w+x] = argb;
	}
	
	public int getWidth() {
		return w;
	}
	
	public int getHeight() {
		return h;
	}
	
	/**
	 * Invertiert r, g und b jedes Pixels; alpha bleibt.
	 */
	public void inverse() {
		for(int i=0;i<pixels.length;i++)
			pixels[i] ^= 0x00FFFFFF;
	}
	
	/**
	 * Erzeugt eine echte Kopie des Rasters.
	 */
	public ImageRaster copy() {
		return new ImageRaster(w,h,pixels.clone());
	}
}
