/*
 * onCreate initialises DJIDrone for the Vision type, runs the licence check on a thread of its own
 * and connects without waiting for its result; onDestroy disconnects before handing on to
 * Activity.
 */
package com.example.droneapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import dji.sdk.api.DJIDrone;
import dji.sdk.api.DJIDroneTypeDef.DJIDroneType;
import dji.sdk.interfaces.DJIGerneralListener;

// The example app: it licences itself, connects to the drone and lets it go when it is destroyed
public class MainActivity extends Activity {
    /**
     * ExampleRun collects the log lines under this tag.
     */
    static final String TAG = "DroneApp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DJIDrone.initWithType(this, DJIDroneType.DJIDrone_Vision);
        new Thread() {
            @Override
            public void run() {
                // checkPermission calls its listener before it returns, which can mean a wait on
                // the licence server, so it runs here rather than on the main thread.
                DJIDrone.checkPermission(getApplicationContext(), new DJIGerneralListener() {
                    @Override
                    public void onGetPermissionResult(int result) {
                        Log.i(TAG, "permission result " + result + ", level " + DJIDrone.getLevel());
                    }
                });
            }
        }.start();
        DJIDrone.connectToDrone();
    }

    @Override
    protected void onDestroy() {
        DJIDrone.disconnectToDrone();
        super.onDestroy();
    }
}
