package com.jalrevia.web.collector;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public final class ConsoleLogHandler extends Handler {
  private final ConsoleLogCapture capture;

  public ConsoleLogHandler(ConsoleLogCapture capture) {
    this.capture = capture;
  }

  @Override
  public void publish(LogRecord record) {
    // Records without a message are skipped rather than stored as empty lines.
    if (record == null || record.getMessage() == null) {
      return;
    }
    // Both branches pass the raw, unformatted message.
    capture.append(Logger.getLogger(record.getLoggerName()).getResourceBundle() == null
        ? record.getMessage()
        : record.getMessage());
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() throws SecurityException {
  }

  /**
   * The handler is attached to the root logger only, which the plugin logger's records also reach,
   * so each line is captured once; its INFO level excludes FINE and lower records.
   */
  public static void register(Plugin plugin, ConsoleLogCapture capture) {
    ConsoleLogHandler handler = new ConsoleLogHandler(capture);
    handler.setLevel(Level.INFO);
    Logger.getLogger("").addHandler(handler);
  }
}
