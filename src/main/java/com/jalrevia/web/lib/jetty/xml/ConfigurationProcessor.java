package com.jalrevia.web.lib.jetty.xml;

import com.jalrevia.web.lib.jetty.util.resource.Resource;

/**
 * Configuration processor that performs an action on the configured object.
 *
 * @see ConfigurationProcessorFactory#getConfigurationProcessor(String, String)
 */
public interface ConfigurationProcessor
{
    /**
     * Initialize the ConfigurationProcessor
     *
     * @param resource the resource
     * @param config the config
     * @param configuration the configuration
     */
    void init(Resource resource, XmlParser.Node config, XmlConfiguration configuration);

    /**
     * Configure this processor onto the configurable object provided.
     *
     * Intended use after constructor
     *
     * @param configurableObject the configurable object
     * @return the altered object
     * @throws Exception if unable to perform the configuration
     */
    Object configure(Object configurableObject) throws Exception;

    /**
     * Perform processing without a configured object.
     *
     * Use case here is for {@link ConfigurationProcessor} implementations that
     * 1) do not alter the configured object, and 2) that do not need access to
     * the configured object to make decisions.
     *
     * Intended use is post construct, shortly before {@link XmlConfiguration} finishes.
     *
     * @return the object to return from the overall {@link XmlConfiguration#configure()}
     * @throws Exception if unable to perform the configuration
     */
    Object configure() throws Exception;
}
