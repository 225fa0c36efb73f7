package com.jalrevia.web.collector;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.plugin.Plugin;

public final class ConsoleLogHandler extends Handler {
  private static final Formatter MESSAGE_FORMATTER = new SimpleFormatter();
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
    // The message is formatted as the console shows it: parameters and resource bundle keys filled in.
    capture.append(MESSAGE_FORMATTER.formatMessage(record));
  }

  @Override
  public void flush() {
  }

  @Override
  public void close() throws SecurityException {
  }

  /**
   * The handler is attached to the root logger only, which the plugin logger's records also reach,
   * so each line is captured once; its INFO level excludes FINE and lower records. The caller
   * removes the returned handler from the root logger on disable.
   */
  public static ConsoleLogHandler register(Plugin plugin, ConsoleLogCapture capture) {
    ConsoleLogHandler handler = new ConsoleLogHandler(capture);
    handler.setLevel(Level.INFO);
    Logger.getLogger("").addHandler(handler);
    return handler;
  }
}
