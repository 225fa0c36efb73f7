/* Stand-in for the Paper server class of this name: its presence tells PlatformDetector that the host is Paper. */
package io.papermc.paper.configuration;

public final class PaperConfigurations {
    private PaperConfigurations() {
    }
}
