package com.elverel.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names one installed instance of one version of a service: base name, instance id and version.
 * Its text form, which is also the name of the service's directory, is
 * {@code <baseName>_<instanceId>.<version>}, for example {@code vizportal_0.20241.24.0101};
 * the instance name leaves out the version ({@code vizportal_0}).
 */
public final class ServiceIdentity implements Comparable<ServiceIdentity> {
    private static final String BASE_NAME_REGEX = "[A-Za-z][A-Za-z0-9\\-]*";
    private static final String VERSION_REGEX = "[A-Za-z0-9][A-Za-z0-9.\\-]*";
    private static final Pattern BASE_NAME = Pattern.compile(BASE_NAME_REGEX);
    private static final Pattern VERSION = Pattern.compile(VERSION_REGEX);
    private static final Pattern IDENTITY =
            Pattern.compile("(" + BASE_NAME_REGEX + ")_([0-9]+)\\.(" + VERSION_REGEX + ")");

    private final String m_baseName;
    private final String m_version;
    private final int m_instanceId;

    public ServiceIdentity(String baseName, String version, int instanceId) {
        validateBaseName(baseName);
        validateVersion(version);
        validateInstanceId(instanceId);
        m_baseName = baseName;
        m_version = version;
        m_instanceId = instanceId;
    }

    /**
     * Parses the text form, {@code <baseName>_<instanceId>.<version>}, or the path of a service
     * directory, whose name is that text.
     *
     * @throws IllegalArgumentException when the text is not an identity
     */
    @JsonCreator
    public static ServiceIdentity valueOf(String text) {
        Matcher matcher = IDENTITY.matcher(directoryName(Preconditions.checkNotNull(text, "text")));
        Preconditions.checkArgument(matcher.matches(), "Not a service identity: '%s'", text);
        return new ServiceIdentity(matcher.group(1), matcher.group(3), Integer.parseInt(matcher.group(2)));
    }

    public static boolean isServiceIdentity(String text) {
        return text != null && IDENTITY.matcher(directoryName(text)).matches();
    }

    /** The last name of a path, or the text itself when it is no path. */
    private static String directoryName(String text) {
        int end = text.length();
        while (end > 1 && (text.charAt(end - 1) == '/' || text.charAt(end - 1) == '\\')) {
            end--;
        }
        int start = Math.max(text.lastIndexOf('/', end - 1), text.lastIndexOf('\\', end - 1)) + 1;
        return text.substring(start, end);
    }

    /** {@code <baseName>_<instanceId>.<version>}, the name of the service's directory. */
    public static String getDirectoryName(String baseName, int instanceId, String version) {
        return new ServiceIdentity(baseName, version, instanceId).getDirectoryName();
    }

    public static void validateBaseName(String baseName) {
        Preconditions.checkArgument(baseName != null && BASE_NAME.matcher(baseName).matches(),
                "Invalid service base name: '%s'", baseName);
    }

    public static void validateVersion(String version) {
        Preconditions.checkArgument(version != null && VERSION.matcher(version).matches(),
                "Invalid service version: '%s'", version);
    }

    public static void validateInstanceId(int instanceId) {
        Preconditions.checkArgument(instanceId >= 0, "Invalid service instance id: %s", instanceId);
    }

    public String getBaseName() {
        return m_baseName;
    }

    public String getVersion() {
        return m_version;
    }

    public int getInstanceId() {
        return m_instanceId;
    }

    /** {@code <baseName>_<instanceId>} */
    public String getInstanceName() {
        return m_baseName + "_" + m_instanceId;
    }

    /** {@code <baseName>_<instanceId>.<version>} */
    public String getDirectoryName() {
        return getInstanceName() + "." + m_version;
    }

    /** The instance this identity is a version of. */
    public ServiceInstance getInstance() {
        return new ServiceInstance(m_baseName, m_instanceId);
    }

    public boolean isDifferentVersionOfSameInstance(ServiceIdentity other) {
        return other != null
                && m_baseName.equals(other.m_baseName)
                && m_instanceId == other.m_instanceId
                && !m_version.equals(other.m_version);
    }

    @Override
    public int compareTo(ServiceIdentity other) {
        int result = m_baseName.compareTo(other.m_baseName);
        if (result == 0) {
            result = Integer.compare(m_instanceId, other.m_instanceId);
        }
        if (result == 0) {
            result = m_version.compareTo(other.m_version);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceIdentity)) {
            return false;
        }
        ServiceIdentity that = (ServiceIdentity) o;
        return m_instanceId == that.m_instanceId && m_baseName.equals(that.m_baseName) && m_version.equals(that.m_version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_baseName, m_version, m_instanceId);
    }

    @JsonValue
    @Override
    public String toString() {
        return getDirectoryName();
    }
}
