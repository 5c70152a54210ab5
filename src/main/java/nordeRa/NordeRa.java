/*
 * Desktop entry point: opens a resizable 608x627 frame holding a Mandelbrot view of real -2.0 to
 * 0.5 and imaginary -1.25 to 1.25. Each region event's text becomes the window title.
 */
package nordeRa;

import javax.swing.JFrame;

public final class NordeRa extends JFrame {

    private static final long serialVersionUID = 1L;

    private Mandelbrot mandel ;

    public NordeRa() {
	double rLeft = -2.0 ;
	double rRight = 0.5 ;
	double iTop = 1.25 ;
	double iBottom = -1.25 ;

	mandel = new Mandelbrot(rLeft, rRight, iTop, iBottom) ;

	mandel.addMandelbrotListener(new MandelbrotAdapter() {
	    @Override
	    public void regionUpdate(MandelbrotEvent mev) {
		setTitle(mev.toString()) ;
	    }
	}) ;

	add(mandel) ;

	setResizable(true) ;
	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE) ;
	setSize(608, 627) ;
	setVisible(true) ;
    }

    public static void main(String[] args) {
	new NordeRa() ;
    }

}
