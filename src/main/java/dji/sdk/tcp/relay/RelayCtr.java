/*
 * Keeps one relay link at a time: getinstance creates it and starts its connect thread, and close
 * disconnects it and forgets it.
 */
package dji.sdk.tcp.relay;

import dji.sdk.tcp.TcpLink;

// The link to the range extender's relay
public class RelayCtr extends TcpLink {
    private static RelayCtr instance;

    private RelayCtr() {
        super("relay", "192.168.1.1", 9001);
    }

    public static synchronized RelayCtr getinstance() {
        if (instance == null) {
            instance = new RelayCtr();
            instance.open();
        }
        return instance;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.disconnect();
            // A closed socket can't connect again, so the next getinstance builds a new link.
            instance = null;
        }
    }
}
