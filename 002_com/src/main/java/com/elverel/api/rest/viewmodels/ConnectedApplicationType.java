package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder names only secret, the single child element; every other field is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectedApplicationType", propOrder = {
    "secret"
})
public class ConnectedApplicationType {

    // With no @XmlElement, each entry is written as a child element named "secret", in list order.
    protected List<ConnectedApplicationSecretType> secret;
    @XmlAttribute(name = "name")
    protected String name;
    // enabled and unrestrictedEmbedding are Boolean wrappers: null means the attribute was absent
    // and is omitted on output, which is not the same as false.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "clientId")
    protected String clientId;
    @XmlAttribute(name = "projectId")
    protected String projectId;
    // Kept as text in Java; Adapter1 is applied during binding and the schema type is dateTime.
    @XmlAttribute(name = "createdAt")
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected String createdAt;
    // Stored as one attribute string; any list inside it is not split or checked here.
    @XmlAttribute(name = "domainSafelist")
    protected String domainSafelist;
    @XmlAttribute(name = "unrestrictedEmbedding")
    protected Boolean unrestrictedEmbedding;

    /**
     * Gets the value of the secret property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the secret property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSecret().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ConnectedApplicationSecretType }
     *
     *
     */
    public List<ConnectedApplicationSecretType> getSecret() {
        // Never returns null; items added through the returned list are marshalled with this
        // object.
        if (secret == null) {
            secret = new ArrayList<ConnectedApplicationSecretType>();
        }
        return this.secret;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isEnabled() {
        // May return null; unboxing into boolean without a check throws NullPointerException.
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the clientId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Sets the value of the clientId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setClientId(String value) {
        this.clientId = value;
    }

    /**
     * Gets the value of the projectId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * Sets the value of the projectId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProjectId(String value) {
        this.projectId = value;
    }

    /**
     * Gets the value of the createdAt property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the value of the createdAt property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

    /**
     * Gets the value of the domainSafelist property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDomainSafelist() {
        return domainSafelist;
    }

    /**
     * Sets the value of the domainSafelist property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDomainSafelist(String value) {
        this.domainSafelist = value;
    }

    /**
     * Gets the value of the unrestrictedEmbedding property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isUnrestrictedEmbedding() {
        // May return null; unboxing into boolean without a check throws NullPointerException.
        return unrestrictedEmbedding;
    }

    /**
     * Sets the value of the unrestrictedEmbedding property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setUnrestrictedEmbedding(Boolean value) {
        this.unrestrictedEmbedding = value;
    }

}
