/*
 * A packet that carries the danger flag as "SOS true" or "SOS false", the same prefix SocketClient
 * parses in server lines.
 */
package com.cynorio.socket.packet;

public class SosPacket extends Packet {

    public SosPacket(boolean danger) {
        super("SOS " + danger);
    }
}
