/*
 * Preview resolution types; the single constant's value() returns its code, 0.
 */
package dji.sdk.api.Camera;

public class DJICameraSettingsTypeDef {
    public enum CameraPreviewResolustionType {
        Resolution_Type_640x480_15fps(0);

        private final int value;

        CameraPreviewResolustionType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
