/*
 * Drone types for initWithType; DJIDrone_Vision is the only one.
 */
package dji.sdk.api;

public class DJIDroneTypeDef {
    public enum DJIDroneType {
        DJIDrone_Vision
    }
}
