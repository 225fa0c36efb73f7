/*
 * Declares the operations for mapping path specs to creators, registering endpoint classes and
 * setting a default creator. It also makes every implementation report the SERVER behavior.
 */
package com.jalrevia.web.lib.jetty.websocket.server;

import com.jalrevia.web.lib.jetty.websocket.api.WebSocketBehavior;
import com.jalrevia.web.lib.jetty.websocket.api.WebSocketPolicy;

import java.util.Set;

/**
 * Interface representing the Factory used for WebSocket creation.
 */
public interface JettyWebSocketServletFactory extends WebSocketPolicy
{
    void addMapping(String pathSpec, JettyWebSocketCreator creator);

    void register(Class<?> endpointClass);

    void setCreator(JettyWebSocketCreator creator);

    JettyWebSocketCreator getMapping(String pathSpec);

    boolean removeMapping(String pathSpec);

    Set<String> getAvailableExtensionNames();

    /**
     * Implementations get SERVER unless they override this default, and the other methods have no
     * body, so each implementation must supply them.
     */
    @Override
    default WebSocketBehavior getBehavior()
    {
        return WebSocketBehavior.SERVER;
    }
}
