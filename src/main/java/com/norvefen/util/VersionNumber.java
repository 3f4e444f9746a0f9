/*
 * Holds a non-null version string and orders versions by comparing their numeric segments one by
 * one. Both constructors finish in setVersion, which rejects null, and compareTo delegates to
 * compareVersions.
 */
package com.norvefen.util;

import android.text.TextUtils;

public class VersionNumber implements Comparable {
    public VersionNumber(String version) {
        setVersion(version);
    }

    /**
     * Builds the string "major.minor.patch-suffix" and skips any empty part: ("2", "5", "", "1")
     * gives "2.5-1". A null major makes the StringBuilder constructor throw NullPointerException
     * before setVersion runs.
     */
    public VersionNumber(String major, String minor, String patch, String suffix) {
        StringBuilder builder = new StringBuilder(major);

        if (!TextUtils.isEmpty(minor))
            builder.append('.').append(minor);
        if (!TextUtils.isEmpty(patch))
            builder.append('.').append(patch);
        if (!TextUtils.isEmpty(suffix))
            builder.append('-').append(suffix);

        setVersion(builder.toString());
    }

    private String version;

    private void setVersion(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");

        this.version = version;
    }

    /**
     * Splits both strings on '-' or '.', treats missing trailing segments as 0, and stops at the
     * first segment that differs, returning -1, 0 or 1. A null argument ranks below this version,
     * giving 1. Example: "1.10" vs "1.9" compares 1 with 1, then 10 > 9, giving 1, while "1.2" vs
     * "1.2.0" gives 0. Each segment reached must parse as an int, so comparing "1.0-beta" with
     * "1.0-rc" throws NumberFormatException.
     */
    public int compareVersions(VersionNumber version2) {
        int comparisonResult = 0;

        if (version2 != null) {

            String[] version1Array = this.getVersion().split("-|\\.");
            String[] version2Array = version2.getVersion().split("-|\\.");
            int version1len = version1Array.length;
            int version2len = version2Array.length;

            int i = 0;
            int maxlen = Math.max(version1len, version2len);

            for ( ; i < maxlen; i++) {
                int v1Segment;
                int v2Segment;
                if (i < version1len)
                    v1Segment = Integer.parseInt(version1Array[i]);
                else
                    v1Segment = 0;
                if (i < version2len)
                    v2Segment = Integer.parseInt(version2Array[i]);
                else
                    v2Segment = 0;

                if (v1Segment < v2Segment) {
                    comparisonResult = -1;
                    break;
                } else if (v1Segment > v2Segment) {
                    comparisonResult = 1;
                    break;
                }
            }
        } else {
            comparisonResult = 1;
        }

        return comparisonResult;
    }

    public final String getVersion() {
        return this.version;
    }

    /**
     * Any argument that is not a VersionNumber throws ClassCastException. A null argument passes
     * the cast and yields 1.
     */
    @Override
    public int compareTo(Object other) {
        return this.compareVersions((VersionNumber) other);
    }
}
