/*
 * Keeps a bounded in-memory list of recent admin actions and also appends each action as one line
 * to action-log.txt in the plugin's data folder. log adds the entry to the deque and trims it
 * before writing the file, so an entry stays in memory even if the write fails. getRecentEntries
 * returns a copy of whatever the deque holds at that moment.
 */
package com.jalrevia.web.collector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public final class ActionLogService {
  private final Plugin plugin;
  private final int capacity;
  private final Deque<ActionLogEntry> entries = new ConcurrentLinkedDeque<>();
  private final Path logFile;

  public ActionLogService(Plugin plugin, int capacity) {
    this.plugin = plugin;
    this.capacity = capacity;
    this.logFile = plugin.getDataFolder().toPath().resolve("action-log.txt");
  }

  public void log(String action, String target, boolean success, String message) {
    ActionLogEntry entry = new ActionLogEntry(Instant.now().toString(), action, target, success, message);
    entries.addLast(entry);
    // Removes entries from the head so only the newest capacity entries remain; with capacity 3,
    // the fourth call to log drops the first entry.
    while (entries.size() > capacity) {
      entries.pollFirst();
    }
    try {
      // Creating the parent folder on every call lets the first write succeed even when the data
      // folder does not exist yet.
      Files.createDirectories(logFile.getParent());
      // Each line has the form "timestamp | action | target | OK or FAIL | message", and the file
      // keeps every line because it is never trimmed.
      String line = entry.timestamp()
          + " | "
          + entry.action()
          + " | "
          + entry.target()
          + " | "
          + (entry.success() ? "OK" : "FAIL")
          + " | "
          + entry.message()
          + System.lineSeparator();
      Files.writeString(
          logFile,
          line,
          StandardOpenOption.CREATE,
          StandardOpenOption.APPEND);
    } catch (IOException exception) {
      // Write failures are logged only at FINE, so default log levels do not show them, and the
      // caller is not told.
      plugin.getLogger().log(Level.FINE, "Failed to write action log", exception);
    }
  }

  public List<ActionLogEntry> getRecentEntries() {
    // The copy lists entries oldest first and is not affected by later calls to log.
    return Collections.unmodifiableList(new ArrayList<>(entries));
  }

  public record ActionLogEntry(
      String timestamp,
      String action,
      String target,
      boolean success,
      String message) {
  }
}
