/*
 * The camera part that initWithType creates; its destory does nothing.
 */
package dji.sdk.api.Camera;

public class DJIPhantomCamera implements DJICamera {
    @Override
    public void destory() {
    }
}
