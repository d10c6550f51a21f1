/*
 * Main controller part of DJIDrone; destroy is its only operation.
 */
package dji.sdk.api.MainController;

public interface DJIMainController {
    void destroy();
}
