/*
 * Callback interface with a single method that takes a MandelbrotEvent.
 */
package nordeRa;

import java.util.EventListener;

public interface MandelbrotListener extends EventListener {

    public void regionUpdate(MandelbrotEvent mev) ;

}
