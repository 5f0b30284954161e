package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for connectionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionType", propOrder = {"connectionCredentials", "datasource"})
public class ConnectionType {

    protected ConnectionCredentialsType connectionCredentials;
    @XmlAttribute(name = "dbClass")
    protected String dbClass;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "password")
    protected String password;
    @XmlAttribute(name = "serverAddress")
    protected String serverAddress;
    @XmlAttribute(name = "serverPort")
    protected Integer serverPort;
    @XmlAttribute(name = "userName")
    protected String userName;
    @XmlAttribute(name = "embedPassword")
    protected Boolean embedPassword;
    @XmlAttribute(name = "queryTaggingEnabled")
    protected Boolean queryTaggingEnabled;
    protected DataSourceType datasource;
    @XmlAttribute(name = "type")
    protected String type;

    /**
     * Gets the value of the connectionCredentials property.
     */
    public ConnectionCredentialsType getConnectionCredentials() {
        return connectionCredentials;
    }

    /**
     * Sets the value of the connectionCredentials property.
     */
    public void setConnectionCredentials(ConnectionCredentialsType value) {
        this.connectionCredentials = value;
    }

    /**
     * Gets the value of the dbClass property.
     */
    public String getDbClass() {
        return dbClass;
    }

    /**
     * Sets the value of the dbClass property.
     */
    public void setDbClass(String value) {
        this.dbClass = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the password property.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the serverAddress property.
     */
    public String getServerAddress() {
        return serverAddress;
    }

    /**
     * Sets the value of the serverAddress property.
     */
    public void setServerAddress(String value) {
        this.serverAddress = value;
    }

    /**
     * Gets the value of the serverPort property.
     */
    public Integer getServerPort() {
        return serverPort;
    }

    /**
     * Sets the value of the serverPort property.
     */
    public void setServerPort(Integer value) {
        this.serverPort = value;
    }

    /**
     * Gets the value of the userName property.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the value of the userName property.
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Gets the value of the embedPassword property.
     */
    public Boolean isEmbedPassword() {
        return embedPassword;
    }

    /**
     * Sets the value of the embedPassword property.
     */
    public void setEmbedPassword(Boolean value) {
        this.embedPassword = value;
    }

    /**
     * Gets the value of the queryTaggingEnabled property.
     */
    public Boolean isQueryTaggingEnabled() {
        return queryTaggingEnabled;
    }

    /**
     * Sets the value of the queryTaggingEnabled property.
     */
    public void setQueryTaggingEnabled(Boolean value) {
        this.queryTaggingEnabled = value;
    }

    /**
     * Gets the value of the datasource property.
     */
    public DataSourceType getDatasource() {
        return datasource;
    }

    /**
     * Sets the value of the datasource property.
     */
    public void setDatasource(DataSourceType value) {
        this.datasource = value;
    }

    /**
     * Gets the value of the type property.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(String value) {
        this.type = value;
    }
}
