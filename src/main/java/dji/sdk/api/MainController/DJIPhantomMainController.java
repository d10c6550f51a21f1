/*
 * The main controller part that initWithType creates; its destroy does nothing.
 */
package dji.sdk.api.MainController;

public class DJIPhantomMainController implements DJIMainController {
    @Override
    public void destroy() {
    }
}
