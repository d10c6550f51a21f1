/*
 * Gimbal part of DJIDrone; destroy is its only operation.
 */
package dji.sdk.api.Gimbal;

public interface DJIGimbal {
    void destroy();
}
