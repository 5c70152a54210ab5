/*
 * No-op MandelbrotListener, so subclasses override only the callbacks they need.
 */
package nordeRa;

public class MandelbrotAdapter implements MandelbrotListener {

    public void regionUpdate(MandelbrotEvent mev) {
    }

}
