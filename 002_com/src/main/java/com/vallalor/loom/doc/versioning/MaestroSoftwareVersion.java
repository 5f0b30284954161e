package com.vallalor.loom.doc.versioning;

import java.util.Arrays;
import java.util.Objects;

/**
 * A release of the flow authoring software, as {@code year.release.patch} (e.g. {@code 2020.3.1});
 * ordered by release.
 */
public final class MaestroSoftwareVersion implements Comparable<MaestroSoftwareVersion> {

    private final int[] m_parts;

    private MaestroSoftwareVersion(int[] parts) {
        m_parts = parts;
    }

    /** The version of the text; IllegalArgumentException if it is not of the form above. */
    public static MaestroSoftwareVersion parse(String version) {
        if (version == null || !version.trim().matches("\\d+\\.\\d+\\.\\d+")) {
            throw new IllegalArgumentException("Not a release version: " + version);
        }
        return new MaestroSoftwareVersion(Arrays.stream(version.trim().split("\\.")).mapToInt(Integer::parseInt).toArray());
    }

    public String getVersionString() {
        return m_parts[0] + "." + m_parts[1] + "." + m_parts[2];
    }

    @Override
    public int compareTo(MaestroSoftwareVersion other) {
        return Arrays.compare(m_parts, other.m_parts);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MaestroSoftwareVersion && Arrays.equals(m_parts, ((MaestroSoftwareVersion) other).m_parts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Arrays.hashCode(m_parts));
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
