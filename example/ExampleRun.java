package com.example.droneapp;

import android.os.Environment;

import dji.sdk.util.DateUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.DroneStandIn;
import stubs.LicenceServerStandIn;

// Runs the example app under Robolectric, the host, with the drone and licence server stand-ins on loopback; it prints and asserts nothing
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        try (DroneStandIn drone = new DroneStandIn(); LicenceServerStandIn licenceServer = new LicenceServerStandIn()) {
            drone.pointSettingsHere();
            licenceServer.pointSettingsHere();
            System.setProperty("dji.sdk.checkHost", "127.0.0.1");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
            // This is a fixed wait, because the permission check and the links run on threads of
            // their own.
            Thread.sleep(3000);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
                System.out.println(item.msg);
            }
            // The file is named by today's yyyy-MM-dd date; readAllLines below throws if it was
            // never written.
            File log = new File(Environment.getExternalStorageDirectory(), "DJI_LOG_FILE/" + DateUtils.getSystemTimeOnlyYMD() + ".txt");
            System.out.println("flight data record " + log + ":");
            for (String line : Files.readAllLines(log.toPath())) {
                System.out.println(line);
            }
            app.destroy();
        }
    }
}
