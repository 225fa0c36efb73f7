/*
 * Sliding-window limiter that keeps, per key, the System.nanoTime stamps of accepted calls in the
 * last second.
 */
package com.jalrevia.web.web;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Allows at most maxPerSecond acquisitions per key within any one-second window.
 */
public final class RateLimiter {
    private static final long WINDOW_NANOS = 1_000_000_000L;

    private final int maxPerSecond;
    /**
     * One deque per key, created on first use and never removed.
     */
    private final Map<String, Deque<Long>> requests = new ConcurrentHashMap<>();

    public RateLimiter(int maxPerSecond) {
        this.maxPerSecond = maxPerSecond;
    }

    public boolean tryAcquire(String key) {
        long now = System.nanoTime();
        Deque<Long> times = requests.computeIfAbsent(key, ignored -> new ArrayDeque<>());
        // Locking the key's deque makes pruning, the size check and the append one step, so two
        // threads can't both take the last free slot.
        synchronized (times) {
            while (!times.isEmpty() && now - times.peekFirst() >= WINDOW_NANOS) {
                times.pollFirst();
            }
            // Example with max 2: stamps at 0 s and 0.4 s refuse a call at 0.9 s, while a call at
            // 1.0 s prunes the first stamp and is accepted. Refused calls are never recorded, so
            // they don't extend the wait.
            if (times.size() >= maxPerSecond) {
                return false;
            }
            times.addLast(now);
            return true;
        }
    }
}
