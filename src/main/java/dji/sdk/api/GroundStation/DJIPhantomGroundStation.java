/*
 * The ground station part that initWithType creates; its destroy does nothing.
 */
package dji.sdk.api.GroundStation;

public class DJIPhantomGroundStation implements DJIGroundStation {
    @Override
    public void destroy() {
    }
}
