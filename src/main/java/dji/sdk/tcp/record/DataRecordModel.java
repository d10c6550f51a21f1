package dji.sdk.tcp.record;

// One answer from the drone as it was received
public class DataRecordModel {
    final long time;
    final int cmd;
    final byte[] data;

    /**
     * Keeps the array given, not a copy
     */
    public DataRecordModel(long time, int cmd, byte[] data) {
        this.time = time;
        this.cmd = cmd;
        this.data = data;
    }
}
