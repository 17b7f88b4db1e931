/*
 * A packet that carries free text to the server as one line, prefixed with MESSAGE and a space.
 */
package com.cynorio.socket.packet;

public class MessagePacket extends Packet {

    public MessagePacket(String text) {
        super("MESSAGE " + text);
    }
}
