/*
 * Shows the picture held by a MandelbrotImage in a Swing panel and turns resize, drag and wheel
 * events into calls on it. The first resize to a positive size creates and fully draws the image
 * for the region passed to the constructor; later resizes only change its size. After each resize,
 * drag or wheel step, every registered MandelbrotListener gets an event built from the image's
 * string form.
 */
package nordeRa;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JPanel;

//マンデルブロー集合を表示するコンポーネント
public class Mandelbrot extends JPanel {

    private static final long serialVersionUID = 1L;

    MandelbrotImage mi ;
    private Point last ;

    public Mandelbrot(final double rLeft, final double rRight, final double iTop,
	    final double iBottom) {
	mi = new MandelbrotImage(this) ;

	addComponentListener(new ComponentAdapter() {
	    @Override
	    public void componentResized(ComponentEvent e) {
		// Layout can report a zero size before the panel is shown, and no image is made from that.
		if (getWidth() <= 0 || getHeight() <= 0) {
		    return ;
		}
		if (mi.imageIsNull()) {
		    //最初にサイズが決まったときに全体を描画
		    mi.createNewImage(getWidth(), getHeight(), rLeft, rRight, iTop, iBottom) ;
		    mi.drawAll() ;
		} else {
		    mi.setSize(getWidth(), getHeight()) ;
		}
		regionUpdate() ;
	    }
	}) ;

	MouseAdapter ma = new MouseAdapter() {
	    @Override
	    public void mousePressed(MouseEvent e) {
		last = e.getPoint() ;
	    }

	    @Override
	    public void mouseDragged(MouseEvent e) {
		//画像がマウスについて動く
		mi.translate(new Point(e.getX() - last.x, e.getY() - last.y)) ;
		last = e.getPoint() ;
		regionUpdate() ;
	    }

	    @Override
	    public void mouseWheelMoved(MouseWheelEvent e) {
		//奥へ回すと拡大、手前へ回すと縮小
		mi.changeMagnification(-e.getWheelRotation()) ;
		regionUpdate() ;
	    }
	} ;
	addMouseListener(ma) ;
	addMouseMotionListener(ma) ;
	addMouseWheelListener(ma) ;
    }

    public void addMandelbrotListener(MandelbrotListener l) {
	listenerList.add(MandelbrotListener.class, l) ;
    }

    private void regionUpdate() {
	MandelbrotEvent mev = new MandelbrotEvent(mi.toString()) ;
	for (MandelbrotListener l : listenerList.getListeners(MandelbrotListener.class)) {
	    l.regionUpdate(mev) ;
	}
    }

    @Override
    protected void paintComponent(Graphics g) {
	super.paintComponent(g) ;
	if (!mi.imageIsNull()) {
	    g.drawImage(mi.image, 0, 0, this) ;
	}
    }
}
