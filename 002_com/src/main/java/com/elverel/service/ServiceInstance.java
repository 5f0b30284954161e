/*
 * Names a service instance apart from its version. It is built from or parsed into a base name and
 * instance id, using ServiceIdentity's validation rules for both. Ordering goes by base name then
 * instance id, which are exactly the fields equals and hashCode use, so ordering and equality
 * agree.
 */
package com.elverel.service;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance of a service, whatever its version: {@code <baseName>_<instanceId>}, for example
 * {@code vizportal_0}.
 */
public final class ServiceInstance implements Comparable<ServiceInstance> {
    /**
     * The base name cannot contain "_", so the first underscore always splits name from id. The id
     * is digits only, with no sign.
     */
    private static final Pattern NAME = Pattern.compile("([A-Za-z][A-Za-z0-9\\-]*)_([0-9]+)");
    private static final Comparator<ServiceInstance> ORDER =
            Comparator.comparing(ServiceInstance::getBaseName).thenComparingInt(ServiceInstance::getInstanceId);

    private final String m_baseName;
    private final int m_instanceId;

    public ServiceInstance(String baseName, int instanceId) {
        ServiceIdentity.validateBaseName(baseName);
        ServiceIdentity.validateInstanceId(instanceId);
        m_baseName = baseName;
        m_instanceId = instanceId;
    }

    /**
     * Parses an instance name, {@code <baseName>_<instanceId>}.
     *
     * @throws IllegalArgumentException when the text is no instance name
     */
    public static ServiceInstance parseName(String name) {
        Matcher matcher = NAME.matcher(Preconditions.checkNotNull(name, "name"));
        Preconditions.checkArgument(matcher.matches(), "Not a service instance name: '%s'", name);
        // Example: "vizportal_0" gives base "vizportal" and id 0. "vizportal_0.1" fails because
        // the whole text must match. A digit run past int range makes parseInt throw
        // NumberFormatException, which is also an IllegalArgumentException.
        return new ServiceInstance(matcher.group(1), Integer.parseInt(matcher.group(2)));
    }

    public String getBaseName() {
        return m_baseName;
    }

    public int getInstanceId() {
        return m_instanceId;
    }

    public String getName() {
        return m_baseName + "_" + m_instanceId;
    }

    @Override
    public int compareTo(ServiceInstance other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServiceInstance)) {
            return false;
        }
        ServiceInstance other = (ServiceInstance) obj;
        return m_instanceId == other.m_instanceId && m_baseName.equals(other.m_baseName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_baseName, m_instanceId);
    }

    @Override
    public String toString() {
        return getName();
    }
}
