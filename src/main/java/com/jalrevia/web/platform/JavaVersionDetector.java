/*
 * Reads the running JVM's version and vendor once, at construction, and checks the major version
 * against the inclusive 21–25 window. The major number comes from Runtime.version().feature(), or
 * else from parsing the java.version property. The supported flag and the status message both come
 * from that single number.
 */
package com.jalrevia.web.platform;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaVersionDetector {
    public static final int MIN_SUPPORTED = 21;
    public static final int MAX_SUPPORTED = 25;

    /**
     * Matches strings such as "17" or "1.8.0_392": up to three dot-separated numbers, then an
     * optional suffix starting with '.', '_' or '-'.
     */
    private static final Pattern LEGACY_VERSION_PATTERN = Pattern.compile("^(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:[._-].*)?$");

    private final int majorVersion;
    private final String rawVersion;
    private final String vendor;
    private final boolean supported;

    public JavaVersionDetector() {
        Runtime.Version runtimeVersion = Runtime.version();
        this.rawVersion = runtimeVersion.toString();
        this.vendor = System.getProperty("java.vendor", "unknown");
        this.majorVersion = resolveMajorVersion(runtimeVersion);
        // Both bounds are inclusive, so 21 and 25 count as supported. The -1 from a failed parse
        // falls below the minimum.
        this.supported = majorVersion >= MIN_SUPPORTED && majorVersion <= MAX_SUPPORTED;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public String getRawVersion() {
        return rawVersion;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isSupported() {
        return supported;
    }

    public String getDisplayVersion() {
        return "Java " + majorVersion;
    }

    public String getStatusMessage() {
        if (supported) {
            return "Supported runtime (21-25)";
        }

        // Reached only when unsupported, so anything not below 21 must be above 25. For example,
        // major 26 gets the "Untested" message.
        if (majorVersion < MIN_SUPPORTED) {
            return "Unsupported runtime. Java 21 or newer is required.";
        }

        return "Untested runtime. Plugin is verified for Java 21-25.";
    }

    private static int resolveMajorVersion(Runtime.Version runtimeVersion) {
        int feature = runtimeVersion.feature();
        if (feature > 0) {
            return feature;
        }

        String property = System.getProperty("java.version", "");
        Matcher matcher = LEGACY_VERSION_PATTERN.matcher(property);
        if (!matcher.matches()) {
            // -1 marks an unparseable version string, which the constructor then treats as
            // unsupported.
            return -1;
        }

        // For "1.8.0_392", group 1 is 1 and group 2 is 8, so 8 is returned. For "17.0.2", the
        // first part, 17, is returned as is.
        int first = Integer.parseInt(matcher.group(1));
        String second = matcher.group(2);
        // Legacy "1.x" version strings carry the major version in the second part
        if (first == 1 && second != null) {
            return Integer.parseInt(second);
        }

        return first;
    }
}
