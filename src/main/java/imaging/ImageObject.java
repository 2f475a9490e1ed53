/*
 * Collects a region's pixels in insertion order and derives a bounding box from them on demand.
 * The box is cached until a pixel is added or clear runs. add appends another object's pixels one
 * at a time, and intersectObject builds a new object from the pixels inside a rectangle. The
 * circumference is computed from the cached box.
 */
package imaging;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImageObject {
	protected List pixels;
	/**
	 * Cached bounding box, null when stale; getBoundingBox returns this same instance, so a caller
	 * who changes it changes the cache.
	 */
	Rectangle bbox;
	
	public ImageObject() {
		pixels = new LinkedList();
	}
	
	public void clear() {
		pixels.clear();
		bbox = null;
	}
	
	public void addPixel(Pixel p) {
		pixels.add(p);
		bbox = null;
	}
	
	public Pixel[] getPixels() {
		Pixel[] pix = new Pixel[pixels.size()];
		Iterator it = pixels.iterator();
		int i = 0;
		while(it.hasNext()) {
			pix[i] = (Pixel)it.next();
			i++;
		}
		return(pix);
	}

	public int size() {
		return pixels.size();
	}
	
	public Iterator getPixelIterator() {
		return pixels.iterator();
	}

	/**
	 * Berechne die Länge des Umfangs des minimal bounding boxes.
	 */
	public int getBoundingBoxCircumference() {
		int cf = 0;
		if(bbox==null)
			this.getBoundingBox();
		// Counts the box's border pixels as 2h+2w-4: a 3x2 box gives 6 and a single pixel gives 0.
		// An empty object has a -1 by -1 box, which gives -8 and is reported as -1.
		cf += 2 * bbox.height;
		cf += 2 * bbox.width;
		cf -= 4;
		if(cf<0)
			cf = -1;
		return(cf);
	}
	
	/**
	 * Berechne eine minimal bounding box.
	 */
	public Rectangle getBoundingBox() {
		if(bbox!=null)
			return(bbox);
		/* Der minimal umgebende Kasten wird zwischengespeichert, bis ein Pixel hinzugefügt
		 * oder das Objekt geleert wird.
		 */
		bbox = new Rectangle();
		int minx = -1;
		int miny = -1;
		int maxx = -1;
		int maxy = -1;
		Iterator it = pixels.iterator();
		while(it.hasNext()) {
			Pixel p = (Pixel)it.next();
			if(minx==-1 || p.x<minx)
				minx = p.x;
			if(maxx==-1 || p.x>maxx)
				maxx = p.x;
			if(miny==-1 || p.y<miny)
				miny = p.y;
			if(maxy==-1 || p.y>maxy)
				maxy = p.y;
		}
		bbox.x = minx;
		bbox.y = miny;
		if(minx==-1) {
			bbox.width = -1;
			bbox.height = -1;
		} else {
			bbox.width = maxx - minx + 1;
			bbox.height = maxy - miny + 1;
		}
		return(bbox);
	}
	
	public ImageObject intersectObject(Rectangle r) {
		ImageObject intersect = new ImageObject();
		Iterator it = pixels.iterator();
		while(it.hasNext()) {
			Pixel p = (Pixel)it.next();
			if(r.contains(p.x,p.y))
				intersect.addPixel(p);
		}
		return(intersect);
	}
	
	public void add(ImageObject io) {
		Iterator it = io.getPixelIterator();
		while(it.hasNext()) {
			Pixel p = (Pixel)it.next();
			this.addPixel(p);
		}
	}
}
