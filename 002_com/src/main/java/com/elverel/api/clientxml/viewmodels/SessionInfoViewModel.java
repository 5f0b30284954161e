/*
 * Pairs a site user view model with a settings block; both are optional child elements, written
 * user first and then settings.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SessionInfoViewModel", propOrder = {"user", "settings"})
public class SessionInfoViewModel {

    @XmlElement(name = "user")
    protected SiteUserViewModel user;

    // The settings content is open-ended: SettingsViewModel keeps whatever elements it finds as
    // raw DOM nodes.
    @XmlElement(name = "settings")
    protected SettingsViewModel settings;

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
}
