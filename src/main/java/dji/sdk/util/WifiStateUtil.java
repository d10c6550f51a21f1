package dji.sdk.util;

import java.io.IOException;
import java.net.InetAddress;

public class WifiStateUtil {
    // Whether the host answers within the time; false when it can't be resolved
    public static boolean ping(String host, int timeoutMs) {
        try {
            // Without ICMP rights Java tries TCP port 7, so a live host can give false
            return InetAddress.getByName(host).isReachable(timeoutMs);
        } catch (IOException e) {
            return false;
        }
    }
}
