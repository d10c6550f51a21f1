/*
 * The battery part that initWithType creates; its destroy does nothing.
 */
package dji.sdk.api.Battery;

public class DJIPhantomBattery implements DJIBattery {
    @Override
    public void destroy() {
    }
}
