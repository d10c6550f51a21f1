package dji.sdk.tcp.vision;

import java.util.Timer;
import java.util.TimerTask;

// The requests that poll the drone's state; each runs on a timer of its own until it is cancelled
public class VisionCmd {
    public static final int GET_FLY_CONTROL_STATE = 1;
    public static final int GET_CONTROLLER_INFO = 2;
    public static final int GET_POWER = 3;
    public static final int GET_CAMERA_SYSTEM = 4;

    public static Timer send_get_fly_contrl_state() {
        return sendEvery(GET_FLY_CONTROL_STATE, 500);
    }

    public static Timer send_getControll_info() {
        return sendEvery(GET_CONTROLLER_INFO, 1000);
    }

    public static Timer send_get_power() {
        return sendEvery(GET_POWER, 2000);
    }

    public static Timer send_getCam_sys() {
        return sendEvery(GET_CAMERA_SYSTEM, 1000);
    }

    // A request is its command byte and a length byte of 0
    private static Timer sendEvery(int cmd, long periodMs) {
        final CamHolderCtr link = CamHolderCtr.getinstance();
        // The byte keeps the command's low 8 bits; these commands are 1 to 4
        final byte[] request = {(byte) cmd, 0};
        // A daemon timer doesn't hold the JVM open; it sends until cancelled, to this link even
        // once it is closed
        Timer timer = new Timer("VisionCmd " + cmd, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                link.send(request);
            }
        }, 0, periodMs);
        return timer;
    }
}
