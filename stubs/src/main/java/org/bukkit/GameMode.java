/* Stand-in for the Paper 1.21 API type of this name: only the members JalreviaWeb and the stand-in server call. */
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    ADVENTURE,
    SPECTATOR
}
