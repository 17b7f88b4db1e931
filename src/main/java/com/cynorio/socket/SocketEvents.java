/*
 * Event types that SocketClient posts on the bus: a numeric connection state, a connection error,
 * and whether a sent packet is still waiting for any line from the server.
 */
package com.cynorio.socket;

public class SocketEvents {

    public static class ConnectionStateEvent {
        public final int state;

        public ConnectionStateEvent(int state) {
            this.state = state;
        }
    }

    public static class ExceptionEvent {
    }

    public static class PendingResponseEvent {
        public final boolean pending;

        public PendingResponseEvent(boolean pending) {
            this.pending = pending;
        }
    }
}
