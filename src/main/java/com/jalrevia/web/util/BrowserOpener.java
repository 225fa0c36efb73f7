/*
 * Static helper that tries to show a URL in the default browser through AWT Desktop. It reports
 * the outcome only through the given logger and never throws to its caller.
 */
package com.jalrevia.web.util;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Logger;

public final class BrowserOpener {
    private BrowserOpener() {
    }

    /**
     * Opens the URL in the desktop's browser. Where there is no desktop, or opening fails, this only
     * logs it.
     */
    public static void open(String url, Logger logger) {
        try {
            // Both checks are needed: a desktop can exist without BROWSE support, and either lack
            // leads to the manual-open message.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(URI.create(url));
                logger.info("Opened web panel in browser.");
            } else {
                logger.info("Could not open browser: no desktop available. Open " + url + " manually.");
            }
        } catch (Exception exception) {
            logger.warning("Could not open browser: " + exception.getMessage() + ". Open " + url + " manually.");
        }
    }
}
