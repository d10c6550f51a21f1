/*
 * Camera part of DJIDrone; its one teardown method is spelt destory.
 */
package dji.sdk.api.Camera;

public interface DJICamera {
    void destory();
}
