package com.tordenex.reader.server;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small embedded HTTP server. start() binds the host and port and runs the accept loop on a
 * daemon thread; every connection is handled by an HttpSession through the AsyncRunner, and
 * each request is answered by serve().
 */
public abstract class HttpServer {

    final String hostname;
    final int port;
    ServerSocket serverSocket;
    AsyncRunner asyncRunner;
    TempFileManagerFactory tempFileManagerFactory;
    private final Set<Socket> openConnections = new HashSet<Socket>();
    private Thread listenThread;

    public HttpServer(int port, String hostname) {
        this.port = port;
        this.hostname = hostname;
        this.asyncRunner = new DefaultAsyncRunner();
        this.tempFileManagerFactory = new DefaultTempFileManagerFactory(this);
    }

    /**
     * Answers one request. The header names are lower case; parms holds the query and form
     * parameters; files holds the raw request body under "postData".
     */
    public abstract Response serve(String uri, Method method,
            Map<String, String> header, Map<String, String> parms,
            Map<String, String> files);

    /** Binds the socket and starts listening. */
    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(hostname != null ? new InetSocketAddress(hostname, port)
                : new InetSocketAddress(port));
        listenThread = new Thread(new AcceptLoop(this));
        listenThread.setDaemon(true);
        listenThread.setName("NanoHttpd Main Listener");
        listenThread.start();
    }

    /** Closes the listening socket and every open connection, then waits for the listener. */
    public void stop() {
        closeQuietly(serverSocket);
        closeAllConnections();
        if (listenThread != null) {
            try {
                listenThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    synchronized void registerConnection(Socket socket) {
        openConnections.add(socket);
    }

    synchronized void unregisterConnection(Socket socket) {
        openConnections.remove(socket);
    }

    synchronized void closeAllConnections() {
        List<Socket> sockets = new ArrayList<Socket>(openConnections);
        for (Socket socket : sockets) {
            closeSocket(socket);
        }
        openConnections.clear();
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    static void closeSocket(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
