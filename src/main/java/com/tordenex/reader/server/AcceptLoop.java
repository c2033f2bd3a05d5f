/*
 * Runs the server's accept loop: each accepted socket is registered with the server, given a
 * five-second read timeout, and passed with its input stream to the async runner as a
 * SocketHandler.
 */
package com.tordenex.reader.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The runnable that will be used for the main listening thread.
 */
class AcceptLoop implements Runnable {

    final HttpServer server;

    AcceptLoop(HttpServer server) {
        this.server = server;
    }

    @Override
    public void run() {
        // IOExceptions from accept or setup are swallowed, so only a closed server socket ends the
        // loop.
        do {
            try {
                Socket accept = server.serverSocket.accept();
                server.registerConnection(accept);
                accept.setSoTimeout(5000);
                InputStream inputStream = accept.getInputStream();
                server.asyncRunner.exec(new SocketHandler(this, accept, inputStream));
            } catch (IOException e) {

            }
        } while (!server.serverSocket.isClosed());
    }
}
