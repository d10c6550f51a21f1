/*
 * Ground station part of DJIDrone; destroy is its only operation.
 */
package dji.sdk.api.GroundStation;

public interface DJIGroundStation {
    void destroy();
}
