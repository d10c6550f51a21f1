/*
 * Receives checkPermission's result code, such as -1 offline without a stored config.
 */
package dji.sdk.interfaces;

public interface DJIGerneralListener {
    void onGetPermissionResult(int result);
}
