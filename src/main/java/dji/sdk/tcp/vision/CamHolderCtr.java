package dji.sdk.tcp.vision;

import dji.sdk.tcp.TcpLink;
import dji.sdk.tcp.record.DataRecordModel;
import dji.sdk.tcp.record.DataRecordQueue;

import java.io.DataInputStream;
import java.io.IOException;

// The link to the drone's camera/gimbal service: it carries VisionCmd's requests and queues each answer for the flight data record
public class CamHolderCtr extends TcpLink {
    private static CamHolderCtr instance;

    /**
     * Belongs to this link, so after close the next instance starts with an empty queue
     */
    private final DataRecordQueue dataRecordQueue = new DataRecordQueue();

    private CamHolderCtr() {
        super("camera", "192.168.1.2", 9000);
    }

    public static synchronized CamHolderCtr getinstance() {
        if (instance == null) {
            instance = new CamHolderCtr();
            instance.open();
        }
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.disconnect();
            instance = null;
        }
    }

    public DataRecordQueue getDataRecordQueue() {
        return dataRecordQueue;
    }

    // Each answer is its request's command byte, a length byte and that many bytes of data
    @Override
    protected void read(DataInputStream in) throws IOException {
        // Ends only when a read throws, as on close or a dropped connection; run logs it
        while (true) {
            int cmd = in.readUnsignedByte();
            // A length byte allows 0 to 255 bytes; 0 gives an empty answer that doPack drops
            byte[] data = new byte[in.readUnsignedByte()];
            in.readFully(data);
            // Stamped when the answer arrives, not when it was asked for
            dataRecordQueue.add(new DataRecordModel(System.currentTimeMillis(), cmd, data));
        }
    }
}
