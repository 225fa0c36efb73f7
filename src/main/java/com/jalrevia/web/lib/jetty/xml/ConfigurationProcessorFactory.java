package com.jalrevia.web.lib.jetty.xml;

/**
 * Factory to create a {@link ConfigurationProcessor} based on the element/config provided.
 */
public interface ConfigurationProcessorFactory
{
    /*
     * Get a ConfigurationProcessor for the given configuration.
     *
     * @see ConfigurationProcessor#init(Resource, Node, XmlConfiguration)
     * @param element the element
     * @param location the location
     */
    ConfigurationProcessor getConfigurationProcessor(String element, String location);
}
