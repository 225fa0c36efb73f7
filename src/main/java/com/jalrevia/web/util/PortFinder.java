/*
 * Scans consecutive ports on a bind address and returns the first one a ServerSocket can bind.
 */
package com.jalrevia.web.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public final class PortFinder {
    private PortFinder() {
    }

    public static int findAvailablePort(String bind, int startPort, int maxAttempts) {
        for (int offset = 0; offset < maxAttempts; offset++) {
            // With startPort 8080 and maxAttempts 3, it tries 8080, 8081 and 8082. If none binds,
            // startPort is returned anyway.
            int port = startPort + offset;
            if (isPortAvailable(bind, port)) {
                return port;
            }
        }

        return startPort;
    }

    private static boolean isPortAvailable(String bind, int port) {
        try (ServerSocket socket = new ServerSocket()) {
            // The socket is closed by try-with-resources right after binding, so the port is only
            // probed, not reserved.
            socket.setReuseAddress(false);
            socket.bind(new InetSocketAddress(bind, port));
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }
}
