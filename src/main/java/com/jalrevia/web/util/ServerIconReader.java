/*
 * Loads server-icon.png from the server root and returns it as a base64 PNG data URL. The encoded
 * result is cached in static fields, keyed by the file's last-modified time, so an unchanged icon
 * is not read and encoded again.
 */
package com.jalrevia.web.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ServerIconReader {
    private static volatile String cachedDataUrl;
    private static volatile long cachedModified;

    private ServerIconReader() {
    }

    public static String readDataUrl(File serverRoot, Logger logger) {
        if (serverRoot == null) {
            return null;
        }

        File iconFile = new File(serverRoot, "server-icon.png");
        if (!iconFile.isFile()) {
            return null;
        }

        long modified = iconFile.lastModified();
        // A cache hit needs a stored URL and a matching timestamp. Replacing the file changes
        // lastModified and forces a fresh read.
        if (cachedDataUrl != null && modified == cachedModified) {
            return cachedDataUrl;
        }

        try {
            byte[] bytes = Files.readAllBytes(iconFile.toPath());
            // An empty file returns null and leaves the cache as it was.
            if (bytes.length == 0) {
                return null;
            }
            cachedDataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes);
            cachedModified = modified;
            return cachedDataUrl;
        } catch (IOException exception) {
            // A read failure is logged and returns null, and any earlier cached value stays in
            // place.
            logger.log(Level.WARNING, "Failed to read server-icon.png", exception);
            return null;
        }
    }
}
