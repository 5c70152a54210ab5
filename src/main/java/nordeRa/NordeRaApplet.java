/*
 * Applet entry point that builds the Mandelbrot view from the optional r_left, r_right, i_top and
 * i_bottom parameters, using the desktop defaults for any that are absent.
 */
package nordeRa;

import javax.swing.JApplet;

public class NordeRaApplet extends JApplet {

    private static final long serialVersionUID = 1L;

    Mandelbrot mandel ;

    @Override
    public void init() {
	double rLeft ;
	if (getParameter("r_left") != null) {
	    // A parameter that is present but not a number makes parseDouble throw
	    // NumberFormatException, so init fails.
	    rLeft = Double.parseDouble(getParameter("r_left")) ;
	} else {
	    rLeft = -2.0 ;
	}

	double rRight ;
	if (getParameter("r_right") != null) {
	    rRight = Double.parseDouble(getParameter("r_right")) ;
	} else {
	    rRight = 0.5 ;
	}

	double iTop ;
	if (getParameter("i_top") != null) {
	    iTop = Double.parseDouble(getParameter("i_top")) ;
	} else {
	    iTop = 1.25 ;
	}

	double iBottom ;
	if (getParameter("i_bottom") != null) {
	    iBottom = Double.parseDouble(getParameter("i_bottom")) ;
	} else {
	    iBottom = -1.25 ;
	}

	mandel = new Mandelbrot(rLeft, rRight, iTop, iBottom) ;
	getContentPane().add(mandel) ;
    }
}
