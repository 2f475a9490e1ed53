/*
 * Holds one pixel's position, its packed colour and its alpha, taken from the colour's top byte
 * unless given separately.
 */
package imaging;

public class Pixel {
	public int x,y,rgb,alpha;
	
	public Pixel(int x,int y,int rgb) {
		this.x = x;
		this.y = y;
		this.rgb = rgb;
		this.alpha = (rgb>>24) & 0xFF;
	}
	
	public Pixel(int x,int y,int rgb,int alpha) {
		this.x = x;
		this.y = y;
		this.rgb = rgb;
		this.alpha = alpha;
	}
}
