package io.crossbar.autobahn.websocket.types;

/**
 * Stand-in for autobahn-java's handshake response (not served by Maven Central); nothing reads
 * from it here.
 */
public class ConnectionResponse {
}
