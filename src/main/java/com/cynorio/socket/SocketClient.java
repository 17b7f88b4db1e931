/*
 * Keeps one line-based text connection to the server host and port set in resources. It reports
 * progress on the event bus and copies the server's SOS state into preferences. connect starts a
 * reader thread that opens the socket, publishes the writer and then reads lines until the stream
 * ends. send writes one packet line on a short-lived thread, and close shuts the socket and clears
 * the session flag. The socket and writer fields are volatile because the caller's thread and
 * these worker threads share them.
 */
package com.cynorio.socket;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.SocketEvents.*;
import com.cynorio.socket.packet.Packet;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient {

    private final App app;
    private volatile Socket socket = new Socket();
    private volatile PrintWriter writer;

    public SocketClient(App app) {
        this.app = app;
    }

    public void connect() {
        // Each connect creates a new socket, and the thread keeps its own local reference. The
        // thread therefore always reads the socket it opened, while close acts on whatever the
        // field holds at that moment.
        final Socket socket = this.socket = new Socket();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sticky posts keep the latest connection state on the bus, so a subscriber that
                // registers later still receives it. State 3 goes out before the connection
                // attempt and state 4 after it succeeds.
                app.getEventBus().postSticky(new ConnectionStateEvent(3));
                try {
                    socket.connect(new InetSocketAddress(app.getString(R.string.server_host), app.getResources().getInteger(R.integer.server_port)));
                    writer = new PrintWriter(socket.getOutputStream(), true);
                    app.getEventBus().postSticky(new ConnectionStateEvent(4));
                    // The session is marked open only after connecting and creating the writer
                    // have both succeeded.
                    app.getPreferences().setSessionOpened(true);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // The loop's update clause posts a not-pending event after every line
                    // received, whatever the line says. This clears the pending state that send
                    // raised.
                    for (String line; (line = reader.readLine()) != null; app.getEventBus().post(new PendingResponseEvent(false))) {
                        if (line.startsWith("SOS ")) {
                            // For example, "SOS true" stores true. Any other text after the
                            // prefix, except true in any letter case, stores false.
                            app.getPreferences().setInDanger(Boolean.parseBoolean(line.substring(4)));
                        }
                    }
                    // End of stream is turned into an exception, so a server disconnect follows
                    // the same error path as a failed connect or read.
                    throw new EOFException();
                } catch (IOException e) {
                    // close() also makes the blocked read throw. Checking isClosed keeps that
                    // intended shutdown from being reported as an error.
                    if (!socket.isClosed()) {
                        writer = null;
                        app.getEventBus().post(new ExceptionEvent());
                    }
                }
            }
        }).start();
    }

    public void send(final Packet packet) {
        // The volatile field is read once, so the null check and the later write use the same
        // writer even if close runs in between.
        final PrintWriter writer = this.writer;
        if (writer == null) {
            // Without a live writer, the send fails at once with an error event and no pending
            // state is raised.
            app.getEventBus().post(new ExceptionEvent());
            return;
        }
        app.getEventBus().post(new PendingResponseEvent(true));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The writer was created with auto-flush, so println sends the line at once.
                // PrintWriter does not throw on write errors.
                writer.println(packet);
            }
        }).start();
    }

    public void close() {
        // Clearing the writer first makes later sends fail fast. Closing the socket then unblocks
        // the reader thread, whose catch sees a closed socket and stays silent.
        writer = null;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        app.getPreferences().setSessionOpened(false);
    }
}
