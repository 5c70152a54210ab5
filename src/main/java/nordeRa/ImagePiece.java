/*
 * Pairs one computed image band with the rectangle, in set pixel coordinates, that it covers; both
 * are kept as given.
 */
package nordeRa;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

//描画スレッドが計算した画像とその範囲（MandelbrotSetのピクセル座標）
public class ImagePiece {

    private BufferedImage image ;
    private Rectangle rect ;

    public ImagePiece(BufferedImage image, Rectangle rect) {
	this.image = image ;
	this.rect = rect ;
    }

    public BufferedImage getImage() {
	return image ;
    }

    public Rectangle getRect() {
	return rect ;
    }
}
