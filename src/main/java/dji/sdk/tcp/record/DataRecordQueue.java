package dji.sdk.tcp.record;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// The drone's answers that wait to be written to the flight data record
public class DataRecordQueue {
    /**
     * Each call locks alone; reading an index then removing it holds only while one thread removes
     */
    private final List<DataRecordModel> items = new ArrayList<DataRecordModel>();

    public synchronized void add(DataRecordModel item) {
        items.add(item);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized DataRecordModel getItem(int index) {
        return items.get(index);
    }

    public synchronized void removeItem(int index) {
        items.remove(index);
    }

    // The record's line in the day's log: the time of day, the request and the answer's bytes in hex; null when it has no bytes
    public byte[] doPack(DataRecordModel item) {
        if (item.data.length == 0) {
            return null;
        }
        // In the default time zone; e.g. cmd 3 with bytes {0x5a, -1} at 14:03:07.042 gives
        // "14:03:07.042 3 5a ff"
        StringBuilder line = new StringBuilder(String.format(Locale.US, "%tT.%<tL %d", item.time, item.cmd));
        for (byte b : item.data) {
            line.append(String.format(" %02x", b));
        }
        return line.append('\n').toString().getBytes(StandardCharsets.US_ASCII);
    }
}
