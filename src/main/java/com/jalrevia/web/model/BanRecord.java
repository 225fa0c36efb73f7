/*
 * Carries one ban entry as four strings and an active flag, all fixed in the constructor and read
 * back through getters with no validation.
 */
package com.jalrevia.web.model;

public class BanRecord {
    private final String player;
    private final String reason;
    private final String source;
    private final String date;
    /**
     * The active flag is stored as given and is not worked out from the date string.
     */
    private final boolean active;

    public BanRecord(String player, String reason, String source, String date, boolean active) {
        this.player = player;
        this.reason = reason;
        this.source = source;
        this.date = date;
        this.active = active;
    }

    public String getPlayer() { return player; }
    public String getReason() { return reason; }
    public String getSource() { return source; }
    public String getDate() { return date; }
    public boolean isActive() { return active; }
}
