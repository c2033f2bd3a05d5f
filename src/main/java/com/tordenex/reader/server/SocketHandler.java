/*
 * Serves one client connection: it builds an HttpSession over the socket's streams with a new temp
 * file manager and calls handleRequest repeatedly. Whatever happens, it then closes the streams
 * and the socket and unregisters the connection.
 */
package com.tordenex.reader.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * The runnable that will be used for every new client connection.
 */
class SocketHandler implements Runnable {
    final AcceptLoop acceptLoop;
    final Socket socket;
    final InputStream input;

    SocketHandler(AcceptLoop acceptLoop, Socket accept, InputStream inputStream) {
        this.acceptLoop = acceptLoop;
        this.socket = accept;
        this.input = inputStream;

    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
            TempFileManager tempFileManager = acceptLoop.server.tempFileManagerFactory.create();
            HttpSession session = new HttpSession(acceptLoop.server, tempFileManager, this.input, outputStream, this.socket.getInetAddress());
            // The loop ends only when the socket closes or handleRequest throws.
            while (!socket.isClosed()) {
                session.handleRequest();
            }
        } catch (Exception e) {
            // A shutdown SocketException ends the keep-alive loop quietly.
            if (!(e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage()))) {
                e.printStackTrace();
            }
        } finally {
            // Because this runs in finally, the server's connection registry is cleaned up even
            // after errors.
            HttpServer.closeQuietly(outputStream);
            HttpServer.closeQuietly(input);
            HttpServer.closeSocket(socket);
            acceptLoop.server.unregisterConnection(socket);
        }
    }
}
