/*
 * Drives the application end to end: opens the NordeRa frame or a NordeRaApplet, sends mouse and
 * resize events, and checks the title and drawn pixels against a reference MandelbrotSet. Drawing
 * runs on other threads, so checks poll with await until they pass or time out, and drawn accepts
 * fewer than one pixel in a thousand differing. The last two tests call MandelbrotSet and
 * MandelbrotDrawing directly, without a window.
 */
package nordeRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletStub;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class NordeRaTest {

    private JFrame frame ;
    private Mandelbrot m ;
    private int w ;
    private int h ;

    //NordeRaを開き、最初の描画を待つ
    private void open() throws Exception {
	frame = new NordeRa() ;
	m = (Mandelbrot) frame.getContentPane().getComponent(0) ;
	assertTrue(await(() -> !frame.getTitle().isEmpty())) ;
	w = m.getWidth() ;
	h = m.getHeight() ;
	// The expected first region is -2 to 0.5 by -1.25 to 1.25, so the picture should match a
	// reference built for the panel's own size.
	assertTrue(drawn(new MandelbrotSet(w, h, -2.0, 0.5, 1.25, -1.25), 0, 0)) ;
    }

    @Test
    void startDrawsTheSetAndShowsItsRegion() throws Exception {
	open() ;
	assertEquals("マンデルブロー集合 実数範囲（-2.000000000～0.5000000000) "
		+ "虚数範囲（-1.250000000～1.250000000)", frame.getTitle()) ;
    }

    @Test
    void dragMovesThePictureWithTheMouse() throws Exception {
	open() ;
	SwingUtilities.invokeAndWait(() -> {
	    mouse(MouseEvent.MOUSE_PRESSED, 400, 400) ;
	    mouse(MouseEvent.MOUSE_DRAGGED, 100, 300) ;
	}) ;
	// Dragging from (400,400) to (100,300) moves the picture by (-300,-100), so the view starts
	// 300 pixels right and 100 down in the old picture: real bounds rise by 300 s and imaginary
	// bounds fall by 100 u.
	double s = 2.5 / w ;
	double u = 2.5 / h ;
	assertEquals(title(-2.0 + 300 * s, 0.5 + 300 * s, -1.25 - 100 * u, 1.25 - 100 * u),
		frame.getTitle()) ;
	assertTrue(drawn(new MandelbrotSet(w, h, -2.0, 0.5, 1.25, -1.25), 300, 100)) ;
    }

    @Test
    void wheelZoomsInWhenRolledUpAndOutWhenRolledDown() throws Exception {
	open() ;
	wheel(-1) ;
	// Expects one step up to zoom by 1.5 keeping the centre -0.75 + 0i, so each half-width 1.25
	// becomes 1.25 / 1.5, about 0.833; the step down then restores the start region.
	double r = 1.25 / 1.5 ;
	assertEquals(title(-0.75 - r, -0.75 + r, -r, r), frame.getTitle()) ;
	assertTrue(drawn(new MandelbrotSet(w, h, -0.75 - r, -0.75 + r, r, -r), 0, 0)) ;
	wheel(1) ;
	assertEquals(title(-2.0, 0.5, -1.25, 1.25), frame.getTitle()) ;
    }

    @Test
    void enlargingTheWindowDrawsTheNewArea() throws Exception {
	open() ;
	SwingUtilities.invokeAndWait(() -> frame.setSize(708, 727)) ;
	// The scale stays fixed, so the region grows right and down from the fixed top-left corner;
	// with w = 500 the right edge becomes -2 + 600 * 0.005 = 1.0.
	assertTrue(await(() -> m.getWidth() == w + 100 && m.mi.getHeight() == h + 100)) ;
	assertEquals(title(-2.0, -2.0 + (w + 100) * 2.5 / w, 1.25 - (h + 100) * 2.5 / h, 1.25),
		frame.getTitle()) ;
	assertTrue(drawn(new MandelbrotSet(w, h, -2.0, 0.5, 1.25, -1.25), 0, 0)) ;
    }

    @Test
    void appletDrawsTheRegionOfItsParameters() throws Exception {
	Map<String, String> params = Map.of("r_left", "-1.0", "r_right", "0.0", "i_top", "0.5") ;
	NordeRaApplet applet = new NordeRaApplet() ;
	// The proxy AppletStub answers getParameter from params and returns null for every other
	// method.
	applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] { AppletStub.class },
		(p, method, a) -> method.getName().equals("getParameter") ? params.get(a[0]) : null)) ;
	applet.init() ;
	m = applet.mandel ;
	String[] t = new String[1] ;
	// The applet's frame has no region title, so the region text is taken from the listener's
	// event.
	m.addMandelbrotListener(mev -> t[0] = mev.toString()) ;
	frame = new JFrame() ;
	frame.add(applet) ;
	frame.setSize(400, 300) ;
	frame.setVisible(true) ;
	assertTrue(await(() -> t[0] != null)) ;
	//i_bottomは既定値 -1.25
	assertEquals(title(-1.0, 0.0, -1.25, 0.5), t[0]) ;
	assertTrue(drawn(new MandelbrotSet(m.getWidth(), m.getHeight(), -1.0, 0.0, 0.5, -1.25),
		0, 0)) ;
    }

    @Test
    void setIsBlackAndOtherPointsAreColouredByEscapeCount() {
	MandelbrotSet ms = new MandelbrotSet(new Point2D.Double(-2, 1), 1, -1) ;
	assertEquals(0xff000000, ms.getRGB(2, 1)) ; // c = 0
	assertNotEquals(0xff000000, ms.getRGB(0, 0)) ; // c = -2 + i
	assertNotEquals(ms.getRGB(0, 0), ms.getRGB(3, 1)) ; // c = 1
    }

    @Test
    void drawingSkipsAnEmptyRectangleAndStopsWhenAsked() {
	MandelbrotImage mi = new MandelbrotImage(new JPanel()) ;
	mi.createNewImage(8, 8, -2.0, 0.5, 1.25, -1.25) ;
	MandelbrotSet ms = new MandelbrotSet(8, 8, -2.0, 0.5, 1.25, -1.25) ;
	// A zero-width rectangle must finish without drawing, and a drawing stopped before run breaks
	// after its first band without handing it over; both still end done.
	MandelbrotDrawing empty = new MandelbrotDrawing(ms, new Rectangle(0, 0, 0, 8), mi) ;
	empty.run() ;
	MandelbrotDrawing stopped = new MandelbrotDrawing(ms, new Rectangle(0, 0, 8, 8), mi) ;
	stopped.stopDrawing() ;
	stopped.run() ;
	assertTrue(empty.isDone() && stopped.isDone()) ;
	// Pixel (0,0) still reads 0, so neither drawing painted a band.
	assertEquals(0, mi.image.getRGB(0, 0)) ;
    }

    private void mouse(int id, int x, int y) {
	m.dispatchEvent(new MouseEvent(m, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
		MouseEvent.BUTTON1)) ;
    }

    private void wheel(int rotation) throws Exception {
	// One unit-scroll event of three units with the given rotation at (300,300), dispatched on the
	// event thread.
	SwingUtilities.invokeAndWait(() -> m.dispatchEvent(new MouseWheelEvent(m,
		MouseEvent.MOUSE_WHEEL, 0, 0, 300, 300, 0, false,
		MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation))) ;
    }

    private static String title(double rLeft, double rRight, double iBottom, double iTop) {
	// %3.10g gives ten significant digits, e.g. -2.000000000 and 0.5000000000, with the real range
	// first and then imaginary bottom and top.
	return String.format("マンデルブロー集合 実数範囲（%3.10g～%3.10g) 虚数範囲（%3.10g～%3.10g)",
		rLeft, rRight, iBottom, iTop) ;
    }

    //画像がrefを(dx, dy)ずらした描画とほぼ一致するまで待つ
    private boolean drawn(MandelbrotSet ref, int dx, int dy) throws Exception {
	return await(() -> {
	    BufferedImage img = m.mi.image ;
	    int miss = 0 ;
	    for (int x = 0 ; x < img.getWidth() ; x++) {
		for (int y = 0 ; y < img.getHeight() ; y++) {
		    // dx and dy shift the reference, so a dragged picture is compared against pixels of
		    // the old region.
		    if (img.getRGB(x, y) != ref.getRGB(x + dx, y + dy)) {
			miss++ ;
		    }
		}
	    }
	    // Passes when fewer than one pixel in a thousand differ, e.g. at most 359 of 360000.
	    return miss * 1000 < img.getWidth() * img.getHeight() ;
	}) ;
    }

    //条件が成り立つまで最長20秒待つ
    private static boolean await(BooleanSupplier c) throws Exception {
	// 200 tries of 100 ms; the condition is checked once more after the loop so a success on the
	// last wait still counts.
	for (int i = 0 ; i < 200 && !c.getAsBoolean() ; i++) {
	    Thread.sleep(100) ;
	}
	return c.getAsBoolean() ;
    }
}
