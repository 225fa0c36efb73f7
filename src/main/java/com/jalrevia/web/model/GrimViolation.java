/*
 * Carries a check string, a verbose string, a time string and an int vl, each set once and exposed
 * unchanged by its getter.
 */
package com.jalrevia.web.model;

public class GrimViolation {
    private final String check;
    private final String verbose;
    private final String time;
    private final int vl;

    public GrimViolation(String check, String verbose, String time, int vl) {
        this.check = check;
        this.verbose = verbose;
        this.time = time;
        this.vl = vl;
    }

    public String getCheck() { return check; }
    public String getVerbose() { return verbose; }
    public String getTime() { return time; }
    public int getVl() { return vl; }
}
