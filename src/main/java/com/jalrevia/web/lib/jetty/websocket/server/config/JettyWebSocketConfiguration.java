package com.jalrevia.web.lib.jetty.websocket.server.config;

import com.jalrevia.web.lib.jetty.webapp.AbstractConfiguration;
import com.jalrevia.web.lib.jetty.webapp.FragmentConfiguration;
import com.jalrevia.web.lib.jetty.webapp.MetaInfConfiguration;
import com.jalrevia.web.lib.jetty.webapp.WebAppConfiguration;
import com.jalrevia.web.lib.jetty.webapp.WebInfConfiguration;
import com.jalrevia.web.lib.jetty.webapp.WebXmlConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WebSocket Configuration for {@link com.jalrevia.web.lib.jetty.webapp.WebAppContext}
 */
public class JettyWebSocketConfiguration extends AbstractConfiguration
{
    private static final Logger LOG = LoggerFactory.getLogger(JettyWebSocketConfiguration.class);

    /**
     * The package names below are prefixes, so each ends with a dot to keep it from also matching
     * a sibling package that merely starts with the same text.
     */
    public JettyWebSocketConfiguration()
    {
        // This configuration runs after web.xml, META-INF, WEB-INF and fragment processing, so it
        // sees the web app's full descriptor and jar set.
        addDependencies(
            WebXmlConfiguration.class,
            MetaInfConfiguration.class,
            WebInfConfiguration.class,
            FragmentConfiguration.class
        );

        // Ensure we process any discovered annotations properly after discovery.
        addDependents("com.jalrevia.web.lib.jetty.annotations.AnnotationConfiguration", WebAppConfiguration.class.getName());

        // Add common/shared classes
        protectAndExpose("com.jalrevia.web.lib.jetty.websocket.api.");

        // Add server classes.
        protectAndExpose("com.jalrevia.web.lib.jetty.websocket.server.");

        // Add servlet/app classes
        protectAndExpose("com.jalrevia.web.lib.jetty.websocket.servlet.");

        // hide the contents of a core jetty server
        hide("com.jalrevia.web.lib.jetty.server.internal.");
        hide("com.jalrevia.web.lib.jetty.server.config.");
    }
}
