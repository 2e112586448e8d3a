package io.crossbar.autobahn.websocket.types;

/**
 * Stand-in for autobahn-java's connection options (not served by Maven Central): only TCP_NODELAY.
 */
public class WebSocketOptions {
    private boolean tcpNoDelay = true;

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public boolean getTcpNoDelay() {
        return tcpNoDelay;
    }
}
