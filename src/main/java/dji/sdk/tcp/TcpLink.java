package dji.sdk.tcp;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// A TCP link to the drone at the address of the settings dji.sdk.<name>.host and dji.sdk.<name>.port.
// It connects on a thread of its own, so that no caller waits for the drone, and hands what comes in to read().
public class TcpLink implements Runnable {
    private static final int CONNECT_TIMEOUT = 3000;

    /**
     * A closed Socket can't connect again, so a link is used once and a new one made after
     * disconnect
     */
    private final Socket socket = new Socket();
    private final String name;
    private final String defaultHost;
    private final int defaultPort;

    protected TcpLink(String name, String defaultHost, int defaultPort) {
        this.name = name;
        this.defaultHost = defaultHost;
        this.defaultPort = defaultPort;
    }

    /**
     * Returns at once; a failed connection is only logged
     */
    protected void open() {
        new Thread(this, name).start();
    }

    @Override
    public void run() {
        try {
            // Unset or non-numeric settings fall back to the defaults
            String host = System.getProperty("dji.sdk." + name + ".host", defaultHost);
            socket.connect(new InetSocketAddress(host, Integer.getInteger("dji.sdk." + name + ".port", defaultPort)), CONNECT_TIMEOUT);
            read(new DataInputStream(socket.getInputStream()));
        } catch (IOException e) {
            Log.i(name, "link ended: " + e);
        }
    }

    protected void read(DataInputStream in) throws IOException {
    }

    public void send(byte[] data) {
        // Timers on several threads send; the lock keeps each write whole
        synchronized (socket) {
            // Stays true after close, so a send after disconnect fails and is logged; before
            // connecting, data is dropped
            if (socket.isConnected()) {
                try {
                    socket.getOutputStream().write(data);
                } catch (IOException e) {
                    Log.i(name, "send failed: " + e);
                }
            }
        }
    }

    protected void disconnect() {
        try {
            // Also ends the reading thread, whose blocked read then throws
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
