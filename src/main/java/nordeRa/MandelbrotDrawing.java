/*
 * Computes the colours of one rectangle in bands of up to eight rows and hands each band to the
 * MandelbrotImage as an ImagePiece. A stop request is checked after each band is computed, and
 * once the loop ends a null piece is sent after done is set.
 */
package nordeRa;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

//MandelbrotImageの描画スレッド 矩形を行の帯ごとに計算して渡す
public class MandelbrotDrawing implements Runnable {

    //一度に計算する行数
    private static final int BAND = 8 ;

    private MandelbrotSet ms ;
    private Rectangle rect ;
    private MandelbrotImage mi ;
    private volatile boolean stop = false ;
    private volatile boolean done = false ;

    public MandelbrotDrawing(MandelbrotSet ms, Rectangle rect, MandelbrotImage mi) {
	this.ms = ms ;
	this.rect = new Rectangle(rect) ; //呼び出し側は矩形を使いまわす
	this.mi = mi ;
    }

    public void stopDrawing() {
	stop = true ;
    }

    public boolean isDone() {
	return done ;
    }

    public void run() {
	// An empty rectangle makes no bands, since a BufferedImage can't have zero width.
	for (int y = rect.y ; y < rect.y + rect.height && !rect.isEmpty() ; y += BAND) {
	    // The last band is shorter when the height isn't a multiple of BAND, e.g. height 20 gives
	    // 8, 8 and 4 rows.
	    int h = Math.min(BAND, rect.y + rect.height - y) ;
	    BufferedImage bi = new BufferedImage(rect.width, h, BufferedImage.TYPE_INT_ARGB) ;
	    for (int j = 0 ; j < h ; j++) {
		for (int i = 0 ; i < rect.width ; i++) {
		    bi.setRGB(i, j, ms.getRGB(rect.x + i, y + j)) ;
		}
	    }
	    if (stop) {
		break ;
	    }
	    mi.paintImagePiece(new ImagePiece(bi, new Rectangle(rect.x, y, rect.width, h))) ;
	}
	done = true ;
	//キューから削除させる
	mi.paintImagePiece(null) ;
    }
}
