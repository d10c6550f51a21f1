/*
 * Range extender part of DJIDrone; destroy is its only operation.
 */
package dji.sdk.api.RangeExtender;

public interface DJIRangeExtender {
    void destroy();
}
