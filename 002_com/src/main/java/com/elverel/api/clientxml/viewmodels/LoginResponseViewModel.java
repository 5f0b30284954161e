/*
 * Carries the result of a login as child elements in the order authenticity_token,
 * workgroup_session_id, user, settings, error. Every field is a reference type, and a null field
 * produces no element, so a response holds whichever of these the caller set.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginResponseViewModel", propOrder = {"authenticityToken", "workgroupSessionId", "user", "settings", "error"})
public class LoginResponseViewModel {

    // Written as an element's text, not as an attribute, as are the workgroup session id.
    @XmlElement(name = "authenticity_token")
    protected String authenticityToken;

    @XmlElement(name = "workgroup_session_id")
    protected String workgroupSessionId;

    @XmlElement(name = "user")
    protected SiteUserViewModel user;

    @XmlElement(name = "settings")
    protected SettingsViewModel settings;

    @XmlElement(name = "error")
    protected ErrorViewModel error;

    public String getAuthenticityToken() {
        return authenticityToken;
    }

    public void setAuthenticityToken(String value) {
        this.authenticityToken = value;
    }

    public String getWorkgroupSessionId() {
        return workgroupSessionId;
    }

    public void setWorkgroupSessionId(String value) {
        this.workgroupSessionId = value;
    }

    public SiteUserViewModel getUser() {
        return user;
    }

    public void setUser(SiteUserViewModel value) {
        this.user = value;
    }

    public SettingsViewModel getSettings() {
        return settings;
    }

    public void setSettings(SettingsViewModel value) {
        this.settings = value;
    }

    public ErrorViewModel getError() {
        return error;
    }

    public void setError(ErrorViewModel value) {
        this.error = value;
    }
}
