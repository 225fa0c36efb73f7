/*
 * Holds the most recent non-blank console lines, each trimmed and prefixed with its capture time
 * in brackets, and drops the oldest line once capacity is exceeded.
 */
package com.jalrevia.web.collector;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class ConsoleLogCapture {
  private final int capacity;
  private final Deque<String> lines = new ConcurrentLinkedDeque<>();

  public ConsoleLogCapture(int capacity) {
    this.capacity = capacity;
  }

  public void append(String line) {
    // Null and whitespace-only lines are skipped, so they never get a timestamp or take up
    // capacity.
    if (line == null || line.isBlank()) {
      return;
    }
    lines.addLast("[" + Instant.now().toString() + "] " + line.trim());
    while (lines.size() > capacity) {
      lines.pollFirst();
    }
  }

  public List<String> getRecentLines() {
    return Collections.unmodifiableList(new ArrayList<>(lines));
  }
}
