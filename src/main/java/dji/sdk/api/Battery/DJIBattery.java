/*
 * Battery part of DJIDrone; destroy is its only operation.
 */
package dji.sdk.api.Battery;

public interface DJIBattery {
    void destroy();
}
