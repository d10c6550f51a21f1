/*
 * Runs checkPermission with the app key set in the application's meta-data, then asserts a single
 * result code and a level of 0. The codes are -2 for a key that is not 24 characters long, -14
 * when the loopback server refuses, and -1 offline with no usable stored config, which is then
 * deleted. The class also checks AES256Encryption's round trip.
 */
package dji.sdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import dji.sdk.util.AES256Encryption;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.LicenceServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    /**
     * The key is 24 characters long; dropping one makes the check refuse it with -2.
     */
    private static final String APP_KEY = "0123456789abcdef01234567";
    /**
     * One server serves the whole class, and the SDK settings point at it before any test runs.
     */
    private static LicenceServerStandIn server;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<Integer> codes = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LicenceServerStandIn();
        server.pointSettingsHere();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private void check(String checkHost, String appKey, int expectedCode) {
        System.setProperty("dji.sdk.checkHost", checkHost);
        Bundle metaData = new Bundle();
        metaData.putString("com.dji.sdk.API_KEY", appKey);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        DJIDrone.checkPermission(context, codes::add);
        // The listener has run exactly once by the time checkPermission returns.
        assertEquals(Arrays.asList(expectedCode), codes);
        assertEquals(0, DJIDrone.getLevel());
    }

    @Test
    public void onlineTheRefusingServerGivesNoConfig() {
        int before = server.requests.get();
        check("127.0.0.1", APP_KEY, -14);
        // The online path makes exactly one request.
        assertEquals(before + 1, server.requests.get());
    }

    @Test
    public void anAppKeyNotOf24CharactersIsRefused() {
        check("127.0.0.1", APP_KEY.substring(1), -2);
    }

    @Test
    public void offlineWithoutAStoredConfig() {
        // The .invalid domain never resolves, which sends the check down its offline path.
        check("offline.invalid", APP_KEY, -1);
    }

    @Test
    public void offlineAStoredConfigThatDoesNotDecodeIsDeleted() throws Exception {
        try (FileOutputStream out = context.openFileOutput("sdkconfig.json", Context.MODE_PRIVATE)) {
            // These are stored config bytes that can't be decoded with this app key.
            out.write("bm90IGEgY29uZmln".getBytes(StandardCharsets.US_ASCII));
        }
        check("offline.invalid", APP_KEY, -1);
        assertFalse(new File(context.getFilesDir(), "sdkconfig.json").exists());
    }

    @Test
    public void aesGivesTheDataBackOnlyWithTheSameKey() throws Exception {
        assertTrue(AES256Encryption.isValid());
        byte[] data = "{\"sdkconfig\" : {}}".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = AES256Encryption.encrypt(data, "Android@" + APP_KEY);
        assertArrayEquals(data, AES256Encryption.decrypt(encrypted, "Android@" + APP_KEY));
        try {
            // A wrong key either throws or yields different bytes, and the test accepts both.
            assertFalse(Arrays.equals(data, AES256Encryption.decrypt(encrypted, "Android@other")));
        } catch (GeneralSecurityException expected) {
            // a wrong key mostly breaks the padding
        }
    }
}
