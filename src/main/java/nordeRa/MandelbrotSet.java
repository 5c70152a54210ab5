/*
 * Maps pixels to points of the complex plane by an offset and a per-axis scale, and colours each
 * pixel with the escape-time test.
 */
package nordeRa;

import java.awt.Color;
import java.awt.geom.Point2D;

//ピクセル(x, y)は c = (left + x * scaleR) + i (top + y * scaleI) を表す
public class MandelbrotSet {

    private static final int MAX_ITERATION = 256 ;

    private double left ;
    private double top ;
    private double scaleR ;
    private double scaleI ;

    public MandelbrotSet(int w, int h, double rLeft, double rRight, double iTop,
	    double iBottom) {
	// Scale is range over pixels, e.g. -2 to 0.5 over 500 pixels gives 0.005; iBottom below iTop
	// makes scaleI negative, so y grows downward.
	this(new Point2D.Double(rLeft, iTop), (rRight - rLeft) / w, (iBottom - iTop) / h) ;
    }

    public MandelbrotSet(Point2D.Double leftTop, double scaleR, double scaleI) {
	left = leftTop.getX() ;
	top = leftTop.getY() ;
	this.scaleR = scaleR ;
	this.scaleI = scaleI ;
    }

    public double getLeft() {
	return left ;
    }

    public double getTop() {
	return top ;
    }

    public double getScaleR() {
	return scaleR ;
    }

    public double getScaleI() {
	return scaleI ;
    }

    //ピクセルの色 集合の点は黒、その他は発散までの反復回数で色付け
    public int getRGB(int x, int y) {
	double cr = left + x * scaleR ;
	double ci = top + y * scaleI ;
	double zr = 0 ;
	double zi = 0 ;
	for (int n = 0 ; n < MAX_ITERATION ; n++) {
	    // Same as |z| > 2.
	    if (zr * zr + zi * zi > 4) {
		// Hue is the escape step over 64, so steps 64, 128 and 192 wrap back to the red of hue 0.
		return Color.HSBtoRGB(n / 64f, 1f, 1f) ;
	    }
	    double t = zr * zr - zi * zi + cr ;
	    zi = 2 * zr * zi + ci ;
	    zr = t ;
	}
	return 0xff000000 ;
    }
}
