/*
 * Event whose source is its title string; toString returns that title unchanged, so listeners can
 * display it.
 */
package nordeRa;

import java.util.EventObject;

public class MandelbrotEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private String title ;

    public MandelbrotEvent(String title) {
	super(title) ;
	this.title = title ;
    }

    @Override
    public String toString() {
	return title ;
    }
}
