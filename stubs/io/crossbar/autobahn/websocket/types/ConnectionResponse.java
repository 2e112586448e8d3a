package io.crossbar.autobahn.websocket.types;

/**
 * Stand-in for autobahn-java's handshake response (not served by Maven Central): the subprotocol
 * the server chose, if any.
 */
public class ConnectionResponse {
    public final String protocol;

    public ConnectionResponse(String protocol) {
        this.protocol = protocol;
    }
}
