/*
 * The range extender part that initWithType creates; its destroy does nothing.
 */
package dji.sdk.api.RangeExtender;

public class DJIPhantomRangeExtender implements DJIRangeExtender {
    @Override
    public void destroy() {
    }
}
