package com.igexin.b.a.b.a.a;

import java.io.IOException;
import java.net.Socket;

/**
 * Plain stand-in for the Getui push SDK's TCP connection (push service): it opens no network
 * connection. It keeps the state its handler {@link i} reads and sends i the messages of a
 * connection's life: 0 connect if idle, 2 connected (with the socket), 1 connect finished,
 * 3 closed.
 */
public class d {
    private final i handler = new i(this);
    private boolean closed = true;
    /** A connect is under way. */
    boolean k;
    /** The connection's socket, and its reader and writer (markers: no I/O here). */
    Socket h;
    Object i;
    Object j;

    /**
     * Connects now, or when the handler gets to it.
     */
    public void f(boolean now) {
        if (now) {
            e();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Connecting or connected.
     */
    boolean j() {
        return k || !closed;
    }

    void e() {
        k = true;
        handler.obtainMessage(2, new Socket()).sendToTarget();
    }

    static void access$2500(d connection, Socket socket) {
        connection.h = socket;
        connection.i = socket;
        connection.j = socket;
        connection.closed = false;
        connection.handler.sendEmptyMessage(1);
    }

    boolean i() {
        return closed;
    }

    /**
     * Drops what is left of a closed connection.
     */
    void g() {
        k();
        h = null;
    }

    /**
     * Stops the reader and writer.
     */
    void k() {
        i = null;
        j = null;
    }

    /**
     * Closes the connection; the handler is told when it is closed.
     */
    void f() {
        try {
            if (h != null) {
                h.close();
            }
        } catch (IOException ignored) {
        }
        closed = true;
        handler.sendEmptyMessage(3);
    }
}
