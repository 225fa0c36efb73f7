package com.jalrevia.web.lib.jetty.websocket.server;

/**
 * Responsible for creating an endpoint class instance.
 */
public interface JettyWebSocketCreator
{
    /**
     * Create the Endpoint for use in this request.
     *
     * @param req the upgrade request information
     * @param resp the upgrade response information
     * @return the pojo / endpoint to use, or null to deny this handshake
     */
    Object createWebSocket(JettyServerUpgradeRequest req, JettyServerUpgradeResponse resp);
}
