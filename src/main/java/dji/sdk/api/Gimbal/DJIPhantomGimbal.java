/*
 * The gimbal part that initWithType creates; its destroy does nothing.
 */
package dji.sdk.api.Gimbal;

public class DJIPhantomGimbal implements DJIGimbal {
    @Override
    public void destroy() {
    }
}
