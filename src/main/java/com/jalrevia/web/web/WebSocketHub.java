/*
 * Keeps the set of connected live-update WebSocket clients and sends each broadcast to them as one
 * JSON string. The owning server adds and removes clients from connect and close events and calls
 * `broadcast` from its periodic push.
 */
package com.jalrevia.web.web;

import com.jalrevia.web.lib.gson.Gson;
import com.jalrevia.web.lib.javalin.websocket.WsContext;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class WebSocketHub {

    private final Gson gson;
    /**
     * A concurrent key set lets connects and closes on server threads race with broadcasts, and
     * allows removal while iterating.
     */
    private final Set<WsContext> clients = ConcurrentHashMap.newKeySet();

    public WebSocketHub(Gson gson) {
        this.gson = gson;
    }

    public void onConnect(WsContext context) {
        clients.add(context);
    }

    public void onClose(WsContext context) {
        clients.remove(context);
    }

    public void broadcast(Object payload) {
        // Serialized once per broadcast, not once per client.
        String message = gson.toJson(payload);
        for (WsContext client : clients) {
            if (client.session.isOpen()) {
                client.send(message);
            } else {
                // Sessions closed without a close event are pruned here during the loop.
                clients.remove(client);
            }
        }
    }

    public int getClientCount() {
        return clients.size();
    }
}
