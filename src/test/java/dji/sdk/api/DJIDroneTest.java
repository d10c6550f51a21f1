package dji.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import dji.sdk.api.Battery.DJIPhantomBattery;
import dji.sdk.api.Camera.DJIPhantomCamera;
import dji.sdk.api.DJIDroneTypeDef.DJIDroneType;
import dji.sdk.api.Gimbal.DJIPhantomGimbal;
import dji.sdk.api.GroundStation.DJIPhantomGroundStation;
import dji.sdk.api.MainController.DJIPhantomMainController;
import dji.sdk.api.RangeExtender.DJIPhantomRangeExtender;
import dji.sdk.tcp.record.DataRecordModel;
import dji.sdk.tcp.vision.CamHolderCtr;
import dji.sdk.util.DateUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.DroneStandIn;
import stubs.ShadowCamShow;

@RunWith(RobolectricTestRunner.class)
public class DJIDroneTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initKeepsTheContextAndCreatesTheSixParts() {
        assertTrue(DJIDrone.initWithType(context, DJIDroneType.DJIDrone_Vision));
        assertSame(context, DJIDrone.getContext());
        assertTrue(DJIDrone.getDjiCamera() instanceof DJIPhantomCamera);
        assertTrue(DJIDrone.getDjiMC() instanceof DJIPhantomMainController);
        assertTrue(DJIDrone.getDjiGimbal() instanceof DJIPhantomGimbal);
        assertTrue(DJIDrone.getDjiRangeExtender() instanceof DJIPhantomRangeExtender);
        assertTrue(DJIDrone.getDjiBattery() instanceof DJIPhantomBattery);
        assertTrue(DJIDrone.getDjiGroundStation() instanceof DJIPhantomGroundStation);
    }

    @Test
    public void connectRecordsTheDronesAnswersAndDisconnectUndoesIt() throws Exception {
        try (DroneStandIn drone = new DroneStandIn()) {
            drone.pointSettingsHere();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Field mnt = DJIDrone.class.getDeclaredField("MNT"); // the external storage as DJIDrone first saw it
            mnt.setAccessible(true);
            File logDir = new File((String) mnt.get(null), "DJI_LOG_FILE");
            // Each seeded log holds one line, earlier; today's log must keep that line, so records
            // are appended rather than overwritten.
            File today = log(logDir, DateUtils.getSystemTimeOnlyYMD());
            File twoDaysOld = log(logDir, daysAgo(2));
            File fourDaysOld = log(logDir, daysAgo(4));
            File notADate = log(logDir, "notes");

            assertTrue(DJIDrone.initWithType(context, DJIDroneType.DJIDrone_Vision));
            assertTrue(DJIDrone.connectToDrone());
            // Connect starts the stream with the type code 1.
            assertEquals(1, ShadowCamShow.startedType);
            assertTrue(ShadowCamShow.streaming);
            await(() -> drone.cameraOpen.get() == 1 && drone.relayOpen.get() == 1);
            // Connect deletes the log from four days ago and the name that isn't a date but keeps
            // the one from two days ago, so its cutoff lies between them.
            assertFalse(fourDaysOld.exists());
            assertFalse(notADate.exists());
            assertTrue(twoDaysOld.exists());
            // More than four lines means at least four answers after the seeded line; the answers
            // come by timer, so the test polls for them.
            await(() -> lines(today).size() > 4);
            List<String> lines = lines(today);
            assertEquals("earlier", lines.get(0));
            for (String line : lines.subList(1, lines.size())) {
                // Each line holds a time of day, a command from 1 to 4 and at least one hex byte;
                // for example, 3 64 is a power answer at full charge.
                assertTrue(line, line.matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} [1-4]( [0-9a-f]{2})+"));
            }
            // While connected, a second init or connect is refused.
            assertFalse(DJIDrone.initWithType(context, DJIDroneType.DJIDrone_Vision));
            assertFalse(DJIDrone.connectToDrone());

            assertTrue(DJIDrone.disconnectToDrone());
            assertNull(DJIDrone.getDjiCamera());
            assertNull(DJIDrone.getDjiMC());
            assertNull(DJIDrone.getDjiGimbal());
            assertNull(DJIDrone.getDjiRangeExtender());
            assertNull(DJIDrone.getDjiBattery());
            assertNull(DJIDrone.getDjiGroundStation());
            assertFalse(ShadowCamShow.streaming);
            assertTrue(ShadowCamShow.uninitialised);
            await(() -> drone.cameraOpen.get() == 0 && drone.relayOpen.get() == 0);
            long recorded = today.length();
            // 1.5 s spans three periods of the fastest request, which runs every 500 ms, so any
            // recording still running would grow the file.
            Thread.sleep(1500);
            assertEquals(recorded, today.length());
            assertFalse(DJIDrone.disconnectToDrone());

            CamHolderCtr.getinstance().getDataRecordQueue().add(new DataRecordModel(0, 1, new byte[0]));
            DJIDrone.checkDataRecord(); // an answer with no bytes is dropped, and the record file is closed all the same
            // Releases the camera link held after the getinstance call above.
            CamHolderCtr.close();
            assertEquals(recorded, today.length());
            Field recordFile = DJIDrone.class.getDeclaredField("mDataRecordFile");
            recordFile.setAccessible(true);
            // Reads the private record file by reflection; its descriptor must no longer be valid.
            assertFalse(((RandomAccessFile) recordFile.get(null)).getFD().valid());
        }
    }

    private static File log(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name + ".txt");
        Files.write(file.toPath(), "earlier\n".getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /**
     * Gives a date in the log names' format; the long literal keeps days times 86,400,000 ms from
     * overflowing int from 25 days on.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /**
     * Turns an IOException, such as a missing file, into a test failure, so that it can run inside
     * await's lambda.
     */
    private static List<String> lines(File file) {
        try {
            return Files.readAllLines(file.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls every 50 ms for up to 100 tries, about 5 s, then asserts once more, so a timeout fails
     * the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
