// Stand-in for the drone, which can't be had here, on loopback. Its camera/gimbal service answers each request
// (a command byte and a length byte, then that many bytes) with a reply for that request in the same frame:
// the battery's percent for the power request, draining as it runs, else the count of answers given so far.
// Its relay port takes a connection and reads until it closes. It counts the connections open on each.
package stubs;

import dji.sdk.tcp.vision.VisionCmd;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class DroneStandIn implements Closeable {
    public final AtomicInteger cameraOpen = new AtomicInteger();
    public final AtomicInteger relayOpen = new AtomicInteger();
    private final ServerSocket camera = listen(cameraOpen, true);
    private final ServerSocket relay = listen(relayOpen, false);
    private int answers;

    public DroneStandIn() throws IOException {
    }

    public void pointSettingsHere() {
        System.setProperty("dji.sdk.camera.host", "127.0.0.1");
        System.setProperty("dji.sdk.camera.port", String.valueOf(camera.getLocalPort()));
        System.setProperty("dji.sdk.relay.host", "127.0.0.1");
        System.setProperty("dji.sdk.relay.port", String.valueOf(relay.getLocalPort()));
    }

    private ServerSocket listen(final AtomicInteger open, final boolean answer) throws IOException {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    open.incrementAndGet();
                    daemon(() -> serve(socket, open, answer));
                }
            } catch (IOException closed) {
                // the stand-in was closed
            }
        });
        return server;
    }

    private void serve(Socket socket, AtomicInteger open, boolean answer) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int cmd = in.readUnsignedByte();
                in.readFully(new byte[in.readUnsignedByte()]);
                if (answer) {
                    byte[] reply = reply(cmd);
                    out.write(cmd);
                    out.write(reply.length);
                    out.write(reply);
                }
            }
        } catch (IOException ended) {
            open.decrementAndGet();
        }
    }

    private synchronized byte[] reply(int cmd) {
        answers++;
        if (cmd == VisionCmd.GET_POWER) {
            return new byte[] {(byte) Math.max(0, 100 - answers / 10)};
        }
        return ByteBuffer.allocate(4).putInt(answers).array();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        camera.close();
        relay.close();
    }
}
