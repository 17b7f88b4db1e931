/*
 * Base class for outgoing messages. Each one holds one protocol line, and toString returns it
 * unchanged so SocketClient can println it.
 */
package com.cynorio.socket.packet;

public abstract class Packet {

    private final String line;

    Packet(String line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return line;
    }
}
