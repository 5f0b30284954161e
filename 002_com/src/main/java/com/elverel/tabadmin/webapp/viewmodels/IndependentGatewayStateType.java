/*
 * Captures a gateway's reported state: a version string and the manifest of config files. Jackson
 * requires both when it builds an instance. The fluent setters replace each value outright, unlike
 * the manifest's own setter, which appends. Equality delegates to IGManifestType.equals, so two
 * states with the same version and the same config files in a different order are equal.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlType(name = "gatewayState")
@JsonPropertyOrder({"tableauVersion", "manifest"})
public class IndependentGatewayStateType {

    public IndependentGatewayStateType() {
    }

    @JsonCreator
    public IndependentGatewayStateType(
            @JsonProperty(value = "tableauVersion", required = true) String tableauVersion,
            @JsonProperty(value = "manifest", required = true) IGManifestType manifest) {
        // Stores the given manifest instance itself, so later additions to that manifest's set
        // show up in this state.
        m_tableauVersion = tableauVersion;
        m_manifest = manifest;
    }

    private String m_tableauVersion;
    private IGManifestType m_manifest;

    @XmlElement
    public String getTableauVersion() {
        return m_tableauVersion;
    }

    public IndependentGatewayStateType setTableauVersion(String version) {
        m_tableauVersion = version;
        return this;
    }
    @XmlElement
    public IGManifestType getManifest() {
        return m_manifest;
    }

    public IndependentGatewayStateType setManifest(IGManifestType manifest) {
        m_manifest = manifest;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndependentGatewayStateType)) {
            return false;
        }
        IndependentGatewayStateType inst = (IndependentGatewayStateType) obj;
        return java.util.Objects.equals(getTableauVersion(), inst.getTableauVersion())
            && java.util.Objects.equals(getManifest(), inst.getManifest());
    }

    @Override
    public int hashCode() {
        // Hashing goes through the manifest's hashCode, which keeps equal states on equal hashes.
        return java.util.Objects.hash(getTableauVersion(), getManifest());
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("tableauVersion", m_tableauVersion)
            .append("manifest", m_manifest)
            .toString();
    }
}
