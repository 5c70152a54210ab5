/*
 * Keeps an ARGB image of the Mandelbrot set, plus viewRect, the visible window in the set's pixel
 * space. MandelbrotDrawing tasks run on a cached thread pool and hand ImagePiece results back
 * through paintImagePiece, which copies them into the image offset by viewRect. Zooming, panning
 * and resizing first move or scale the existing pixels so the view changes at once. They then
 * queue tasks for the whole view (zoom) or for just the uncovered strips (pan, resize).
 * createNewImage must run before the other methods, which use image, mandel and viewRect, and
 * locking on image keeps pixel writes from the UI thread and the tasks apart.
 */
package nordeRa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MandelbrotImage {

    private MandelbrotSet mandel ;
    /**
     * x and y are the pan offset built up by translate, width and height the view size; zooming
     * resets the offset to 0,0.
     */
    private Rectangle viewRect ;
    protected BufferedImage image ;
    private Component imageObserver ;
    private ExecutorService drawingExe ;
    /**
     * Tasks that drawAll can stop; drawAll replaces the whole queue, and paintImagePiece removes
     * finished tasks.
     */
    private ConcurrentLinkedQueue<MandelbrotDrawing> mds ;

    public MandelbrotImage(Component imageObserver) {
	this.imageObserver = imageObserver ;
	// A cached pool starts threads as needed, so each queued region can be computed at the same
	// time as the others.
	drawingExe = Executors.newCachedThreadPool() ;
	mds = new ConcurrentLinkedQueue<MandelbrotDrawing>() ;
    }

    public int getWidth() {
	return image.getWidth() ;
    }

    public int getHeight() {
	return image.getHeight() ;
    }

    /**
     * True until createNewImage has run.
     */
    public boolean imageIsNull() {
	if (image == null) {
	    return true ;
	}
	return false ;
    }

    /**
     * Starts over with a blank w x h image and a set covering the given complex bounds; nothing is
     * computed until drawAll.
     */
    public void createNewImage(int w, int h, double rLeft, double rRight, double iTop,
	    double iBottom) {
	image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB) ;
	mandel = new MandelbrotSet(w, h, rLeft, rRight, iTop, iBottom) ;
	viewRect = new Rectangle(0, 0, w, h) ;
    }

    public void drawAll() {
	if (imageIsNull() || mandel == null) {
	    return ;
	}

	//既存の描画スレッドの停止
	for (MandelbrotDrawing md : mds) {
	    md.stopDrawing() ;
	}
	//キューの初期化
	mds = new ConcurrentLinkedQueue<MandelbrotDrawing>() ;
	// One task covers the whole viewRect, starting from the current pan offset.
	addDrawingThread(mandel, viewRect) ;
    }

    @Override
    public String toString() {
	// Pixel bounds become complex values as origin + pixel * scale; e.g. left -2.0, scaleR 0.005,
	// viewRect.x 100 gives rLeft -1.5.
	double rLeft = mandel.getLeft() + viewRect.getX() * mandel.getScaleR() ;
	double rRight = mandel.getLeft()
		+ (viewRect.getX() + viewRect.getWidth()) * mandel.getScaleR() ;
	double iTop = mandel.getTop() + viewRect.getY() * mandel.getScaleI() ;
	double iBottom = mandel.getTop()
		+ (viewRect.getY() + viewRect.getHeight()) * mandel.getScaleI() ;

	StringBuilder sb = new StringBuilder() ;
	sb.append(String.format("マンデルブロー集合 実数範囲（%3.10g～%3.10g) ", rLeft, rRight)) ;
	sb.append(String.format("虚数範囲（%3.10g～%3.10g)", iBottom, iTop)) ;
	return sb.toString() ;
    }

    /**
     * Zooms about the centre of the view by a fixed factor of 1.5: a positive zoom shrinks the
     * scale, and zero or a negative zoom enlarges it.
     */
    public void changeMagnification(int zoom) {
	// Scale ZoomIn
	double zoomRate = 1.5 ;

	// Center Point2D.Double with mandelbrot scale.
	Point2D.Double center = new Point2D.Double(
		mandel.getLeft() + viewRect.getX() * mandel.getScaleR() + this.getWidth() / 2.0
			* mandel.getScaleR(), mandel.getTop() + viewRect.getY() * mandel.getScaleI()
			+ this.getHeight() / 2.0 * mandel.getScaleI()) ;

	// center is the complex point at the middle pixel; e.g. left -2.0, viewRect.x 0, width 600,
	// scaleR 0.005 gives real -0.5.
	if (zoom > 0) {
	    //Zoom In
	    Point2D.Double leftTop = new Point2D.Double(center.getX() - this.getWidth()
		    * mandel.getScaleR() / zoomRate / 2, center.getY() - this.getHeight()
		    * mandel.getScaleI() / zoomRate / 2) ;
	    // The new left edge is half the narrowed span from the centre: 600 * 0.005 / 1.5 = 2.0
	    // wide, so left = -0.5 - 1.0 = -1.5.
	    mandel = new MandelbrotSet(leftTop, mandel.getScaleR() / zoomRate,
		    mandel.getScaleI() / zoomRate) ;
	    // The pan offset is now part of the new set's origin, so viewRect returns to 0,0.
	    viewRect.setBounds(0, 0, image.getWidth(), image.getHeight()) ;
	    synchronized (this.image) {
		// Preview: the pixels are enlarged 1.5 times into bi and drawn centred over black,
		// cropping the overflow; a 600-wide image gives bi 900 wide drawn at x -150.
		BufferedImage bi = new BufferedImage((int) (this.getWidth() * zoomRate),
			(int) (this.getHeight() * zoomRate), BufferedImage.TYPE_INT_ARGB) ;
		AffineTransformOp ato = new AffineTransformOp(
			AffineTransform.getScaleInstance(zoomRate, zoomRate), null) ;
		ato.filter(image, bi) ;
		Graphics2D g = image.createGraphics() ;
		g.setColor(Color.BLACK) ;
		g.fillRect(0, 0, image.getWidth(), image.getHeight()) ;
		g.drawImage(bi, null, -(bi.getWidth() / 2 - image.getWidth() / 2),
			-(bi.getHeight() / 2 - image.getHeight() / 2)) ;
	    }
	    imageObserver.repaint() ;
	} else {
	    //Zoom Out
	    Point2D.Double leftTop = new Point2D.Double(center.getX() - this.getWidth()
		    * mandel.getScaleR() * zoomRate / 2, center.getY() - this.getHeight()
		    * mandel.getScaleI() * zoomRate / 2) ;
	    mandel = new MandelbrotSet(leftTop, mandel.getScaleR() * zoomRate,
		    mandel.getScaleI() * zoomRate) ;
	    viewRect.setBounds(0, 0, image.getWidth(), image.getHeight()) ;
	    // The zoom-out preview shrinks the pixels to 1/1.5 and centres them, leaving a black
	    // border until drawAll fills it; 600 wide gives 400 wide at x 100.
	    BufferedImage bi = new BufferedImage((int) (this.getWidth() / zoomRate),
		    (int) (this.getHeight() / zoomRate), BufferedImage.TYPE_INT_ARGB) ;
	    AffineTransformOp ato = new AffineTransformOp(AffineTransform.getScaleInstance(
		    1 / zoomRate, 1 / zoomRate), null) ;
	    synchronized (this.image) {
		ato.filter(image, bi) ;
		Graphics2D g = image.createGraphics() ;
		g.setColor(Color.BLACK) ;
		g.fillRect(0, 0, image.getWidth(), image.getHeight()) ;
		g.drawImage(bi, null, image.getWidth() / 2 - bi.getWidth() / 2, image
			.getHeight() / 2 - bi.getHeight() / 2) ;
	    }
	    imageObserver.repaint() ;
	}
	// A full redraw follows the preview, at the new scale.
	drawAll() ;
    }

    public void translate(Point distance) {
	translate(distance.x, distance.y) ;
    }

    /**
     * Pans the view against the drag, shifts the existing pixels, and queues only the strips
     * uncovered along the new edges.
     */
    public void translate(int dx, int dy) {
	//画像は逆方向にスクロールする
	dx = -dx ;
	dy = -dy ;

	//コピーを保存
	Rectangle oRect = new Rectangle(viewRect) ;

	//imageを移動
	viewRect.translate(dx, dy) ;
	synchronized (image) { //画像処理の間にscrollが呼び出されるのを防止
	    //現在の画像をバッファにコピー
	    BufferedImage bc = new BufferedImage(image.getWidth(), image.getHeight(),
		    BufferedImage.TYPE_INT_ARGB) ;
	    // Drawing at -dx,-dy moves the content opposite to the view's movement; pixels left
	    // uncovered in bc stay transparent.
	    bc.createGraphics().drawImage(image, null, -dx, -dy) ;

	    //イメージを上書き
	    image.createGraphics().drawImage(bc, null, 0, 0) ;
	}

	imageObserver.repaint() ;
	//スクロール分だけ再描画スレッド開始
	Rectangle nr = new Rectangle() ;
	// Each sign case queues a full-width horizontal strip and a vertical strip that skips the rows
	// the first strip already covers. E.g. dx 10, dy 5 on a 600x400 view queues the bottom 5 rows
	// and view columns 590-599 for the top 395 rows. A zero drag falls in this case with
	// zero-sized strips.
	if (dx >= 0 && dy >= 0) {
	    nr.setBounds(viewRect.x, viewRect.y + viewRect.height - dy, viewRect.width, dy) ;
	    addDrawingThread(mandel, nr) ;
	    nr.setBounds(oRect.x + oRect.width, viewRect.y, dx, viewRect.height - dy) ;
	    addDrawingThread(mandel, nr) ;
	}
	if (dx >= 0 && dy < 0) {
	    nr.setBounds(viewRect.x, viewRect.y, viewRect.width, -dy) ;
	    addDrawingThread(mandel, nr) ;
	    nr.setBounds(viewRect.x + viewRect.width - dx, oRect.y, dx, viewRect.height + dy) ;
	    addDrawingThread(mandel, nr) ;
	}
	if (dx < 0 && dy >= 0) {
	    nr.setBounds(viewRect.x, viewRect.y, -dx, viewRect.height) ;
	    addDrawingThread(mandel, nr) ;
	    nr.setBounds(oRect.x, viewRect.y + viewRect.height - dy, viewRect.width + dx, dy) ;
	    addDrawingThread(mandel, nr) ;
	}
	if (dx < 0 && dy < 0) {
	    nr.setBounds(viewRect.x, viewRect.y, -dx, viewRect.height) ;
	    addDrawingThread(mandel, nr) ;
	    nr.setBounds(oRect.x, viewRect.y, viewRect.width + dx, -dy) ;
	    addDrawingThread(mandel, nr) ;
	}
    }

    /**
     * Keeps the top-left origin: pixels are copied into a new w x h image and only growth to the
     * right or below is queued; shrinking queues nothing.
     */
    public void setSize(int w, int h) {
	//コピーを保存
	Rectangle oRect = new Rectangle(viewRect) ;

	//viewRectのサイズを変更
	viewRect.setSize(w, h) ;
	synchronized (image) { //画像処理の間にscrollが呼び出されるのを防止
	    //現在の画像を新規イメージ（バッファ）にコピー
	    BufferedImage bi = new BufferedImage(image.getWidth(), image.getHeight(),
		    BufferedImage.TYPE_INT_ARGB) ;
	    bi.createGraphics().drawImage(image, null, 0, 0) ;

	    //imageを新たなサイズで作成し、バッファを上書き
	    image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB) ;
	    image.createGraphics().drawImage(bi, null, 0, 0) ;
	}

	imageObserver.repaint() ;

	//増加分だけ再描画スレッド開始
	Rectangle nr = new Rectangle() ;
	// When both grow, the right strip spans the full new height and the bottom strip only the old
	// width, so the corner is queued once; 600x400 to 700x500 gives 100x500 at x 600 and 600x100
	// at y 400.
	if (oRect.width < viewRect.width) {
	    nr.setBounds(viewRect.x + oRect.width, viewRect.y, viewRect.width - oRect.width,
		    viewRect.height) ;
	    addDrawingThread(mandel, nr) ;
	}
	if (oRect.height < viewRect.height) {
	    if (oRect.width < viewRect.width) {
		nr.setBounds(viewRect.x, viewRect.y + oRect.height, oRect.width, viewRect.height
			- oRect.height) ;
	    } else {
		nr.setBounds(viewRect.x, viewRect.y + oRect.height, viewRect.width,
			viewRect.height - oRect.height) ;
	    }
	    addDrawingThread(mandel, nr) ;
	}
    }

    private void addDrawingThread(MandelbrotSet ms, Rectangle rect) {
	MandelbrotDrawing mandelbrotDrawing = new MandelbrotDrawing(ms, rect, this) ;
	drawingExe.submit(mandelbrotDrawing) ;
	// The task is tracked so a later drawAll can stop it.
	mds.add(mandelbrotDrawing) ;
    }

    //描画スレッドから呼び出される
    protected void paintImagePiece(ImagePiece ip) {
	System.out.println("paintImagePiece " + ip) ;
	// A null piece paints nothing but still triggers the pruning below.
	if (ip != null) {
	    synchronized (image) { //描画の間に呼び出されるのを防止
		// The piece's rect is in set pixel space; subtracting viewRect's current offset places it
		// in the view even if a pan happened while it was computed.
		image.createGraphics().drawImage(ip.getImage(), null, ip.getRect().x - viewRect.x,
			ip.getRect().y - viewRect.y) ;
	    }
	    imageObserver.repaint() ;
	}
	//終了した描画スレッドをqueueから削除する
	for (MandelbrotDrawing md : mds) {
	    // ConcurrentLinkedQueue iterators are weakly consistent, so removing during iteration does
	    // not throw ConcurrentModificationException.
	    if (md.isDone()) {
		mds.remove(md) ;
	    }
	}
    }

    @Override
    protected void finalize() throws Throwable {
	// shutdown lets tasks already submitted finish but accepts no new ones.
	drawingExe.shutdown() ;
	super.finalize() ;
    }
}
