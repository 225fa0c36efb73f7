package com.jalrevia.web.lib.jetty.websocket.server;

import com.jalrevia.web.lib.jetty.websocket.api.ExtensionConfig;
import com.jalrevia.web.lib.jetty.websocket.api.UpgradeResponse;

import java.io.IOException;
import java.util.List;

/**
 * JettyServerUpgradeResponse
 */
public interface JettyServerUpgradeResponse extends UpgradeResponse
{
    /**
     * Adds a value alongside any already present for this header name, whereas setHeader replaces
     * them.
     */
    void addHeader(String name, String value);

    void setHeader(String name, String value);

    void setHeader(String name, List<String> values);

    /**
     * Response Forbidden (HTTP/403)
     *
     * @param message the reason
     * @throws IOException if unable to send reason.
     */
    void sendForbidden(String message) throws IOException;

    /**
     * Provide HTTP Response error
     *
     * @param statusCode the http response status code
     * @param message the http response status message (if supported by protocol)
     * @throws IOException if unable to send error response.
     */
    void sendError(int statusCode, String message) throws IOException;

    void setAcceptedSubProtocol(String protocol);

    void setExtensions(List<ExtensionConfig> extensions);

    void setStatusCode(int statusCode);

    /**
     * Once the response is committed, its status and headers have gone out and can no longer
     * change.
     */
    boolean isCommitted();
}
