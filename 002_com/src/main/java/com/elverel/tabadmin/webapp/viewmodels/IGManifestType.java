/*
 * Holds a manifest as an insertion-ordered set of config file entries, bound to XML through JAXB
 * and to JSON through Jackson as "configFiles". The getter creates the set on first use, and the
 * other members reach it through that getter. The exception is toString, which reads the field
 * directly and prints null for a fresh instance.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlType(name = "manifest")
public class IGManifestType {

    public IGManifestType() {
    }

    @JsonCreator
    public IGManifestType(@JsonProperty(value = "configFiles", required = true) Set<IGConfigFileType> configFiles) {
        getConfigFiles().addAll(configFiles);
    }

    private LinkedHashSet<IGConfigFileType> m_configFiles;

    @XmlElement(name="configFiles")
    @JsonProperty("configFiles")
    public Set<IGConfigFileType> getConfigFiles() {
        if (m_configFiles == null)
            m_configFiles = new LinkedHashSet<IGConfigFileType>();
        return m_configFiles;
    }

    public IGManifestType addConfigFiles(IGConfigFileType... configFiles) {
        getConfigFiles().addAll(Arrays.asList(configFiles));
        return this;
    }

    /**
     * Adds to the current contents rather than replacing them: calling with {a} and then with {b}
     * leaves the set holding both a and b.
     */
    public IGManifestType setConfigFiles(Set<IGConfigFileType> configFiles) {
        getConfigFiles().addAll(configFiles);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IGManifestType)) {
            return false;
        }
        IGManifestType inst = (IGManifestType) obj;
        return java.util.Objects.equals(getConfigFiles(), inst.getConfigFiles());
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getConfigFiles());
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("configFiles", m_configFiles)
            .toString();
    }
}
