/*
 * Keeps two bounded series, TPS and RAM percent, which record fills together so that equal indexes
 * refer to the same sample. The getters return snapshot copies.
 */
package com.jalrevia.web.collector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MetricsHistory {
  private final int capacity;
  private final List<Double> tpsHistory = new CopyOnWriteArrayList<>();
  private final List<Double> ramHistory = new CopyOnWriteArrayList<>();

  public MetricsHistory(int capacity) {
    this.capacity = capacity;
  }

  public void record(double tps, double ramPercent) {
    append(tpsHistory, tps);
    append(ramHistory, ramPercent);
  }

  public List<Double> getTpsHistory() {
    return Collections.unmodifiableList(new ArrayList<>(tpsHistory));
  }

  public List<Double> getRamHistory() {
    return Collections.unmodifiableList(new ArrayList<>(ramHistory));
  }

  private void append(List<Double> list, double value) {
    // Values are rounded to two decimals: 19.876 becomes 1987.6, then 1988, then 19.88. Past
    // capacity, the oldest sample at index 0 is removed.
    list.add(Math.round(value * 100.0) / 100.0);
    while (list.size() > capacity) {
      list.remove(0);
    }
  }
}
