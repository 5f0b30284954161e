/*
 * Value type for one manifest entry. Jackson reads it from JSON through the annotated constructor,
 * and JAXB writes it to XML through the annotated getters. Callers can also fill a
 * default-constructed instance with the chained setters.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * One config file of a gateway manifest: its path relative to the config folder (forward slashes),
 * the hash of its content and the hash algorithm. Equal when all three are equal.
 */
@XmlType(name = "configFile")
@JsonPropertyOrder({"name", "hashValue", "algorithm"})
public class IGConfigFileType {

    // This constructor is empty so JAXB and bean-style code can create an instance and fill it
    // through the setters; all three fields stay null until then.
    public IGConfigFileType() {
    }

    // Jackson builds instances here, and with required = true, JSON that omits name, hashValue or
    // algorithm fails to deserialize instead of leaving that field null.
    @JsonCreator
    public IGConfigFileType(
            @JsonProperty(value = "name", required = true) String name,
            @JsonProperty(value = "hashValue", required = true) String hashValue,
            @JsonProperty(value = "algorithm", required = true) String algorithm) {
        m_name = name;
        m_hashValue = hashValue;
        m_algorithm = algorithm;
    }

    private String m_name;
    private String m_hashValue;
    private String m_algorithm;

    @XmlElement
    public String getName() {
        return m_name;
    }

    // Setters return this so calls chain, and they change fields that equals and hashCode read, so
    // an instance must not be changed while it is a key in a hash map or set.
    public IGConfigFileType setName(String name) {
        m_name = name;
        return this;
    }

    @XmlElement
    public String getHashValue() {
        return m_hashValue;
    }

    public IGConfigFileType setHashValue(String hashValue) {
        m_hashValue = hashValue;
        return this;
    }

    @XmlElement
    public String getAlgorithm() {
        return m_algorithm;
    }

    public IGConfigFileType setAlgorithm(String algorithm) {
        m_algorithm = algorithm;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also rejects null, and lets an instance of a subclass compare equal
        // when its three fields match.
        if (!(obj instanceof IGConfigFileType)) {
            return false;
        }
        IGConfigFileType inst = (IGConfigFileType) obj;
        // Objects.equals counts two null fields as equal, so two default-constructed instances are
        // equal.
        return Objects.equals(m_name, inst.m_name)
            && Objects.equals(m_hashValue, inst.m_hashValue)
            && Objects.equals(m_algorithm, inst.m_algorithm);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three fields as equals, so equal instances give equal
        // hashes.
        return Objects.hash(m_name, m_hashValue, m_algorithm);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("name", m_name)
            .append("hashValue", m_hashValue)
            .append("algorithm", m_algorithm)
            .toString();
    }
}
