/*
 * Holds a package's name and version as an immutable value. Jackson writes it through the
 * annotated getters and reads it by passing both properties to the Builder's creator and then
 * calling build. Equality, hashing and the text form all use both fields.
 */
package com.elverel.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * A package that a service needs: its name and version.
 */
@JsonDeserialize(builder = Package.Builder.class)
public final class Package {

    private final String m_name;
    private final String m_version;

    /**
     * Private, so every instance comes from Builder.build, whose constructor has already rejected
     * a null name or version; equals relies on both being non-null.
     */
    private Package(String name, String version) {
        m_name = name;
        m_version = version;
    }

    @JsonProperty("name")
    public String getName() {
        return m_name;
    }

    @JsonProperty("version")
    public String getVersion() {
        return m_version;
    }

    /** {@code <name>.<version>}, the name of the package's directory. */
    @JsonIgnore
    public String getNameAndVersion() {
        // Example: name "libfoo" and version "1.2" give "libfoo.1.2". Dots are not escaped, so
        // name "a.b" with version "c" and name "a" with version "b.c" give the same text.
        return m_name + "." + m_version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Package)) {
            return false;
        }
        Package other = (Package) obj;
        // No null checks are needed because the Builder guarantees both fields.
        return m_name.equals(other.m_name) && m_version.equals(other.m_version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_name, m_version);
    }

    @Override
    public String toString() {
        return getNameAndVersion();
    }

    @JsonPOJOBuilder(withPrefix = "with")
    public static final class Builder {
        private final String m_name;
        private final String m_version;

        /**
         * If the JSON lacks a property, the creator gets null and checkNotNull throws, so
         * deserialization fails rather than building a partial package.
         */
        @JsonCreator
        public Builder(@JsonProperty("name") String name, @JsonProperty("version") String version) {
            m_name = Preconditions.checkNotNull(name, "name");
            m_version = Preconditions.checkNotNull(version, "version");
        }

        public Package build() {
            return new Package(m_name, m_version);
        }
    }
}
