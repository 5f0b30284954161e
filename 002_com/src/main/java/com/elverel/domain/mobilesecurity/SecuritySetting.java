/*
 * Pairs a string key and an on/off flag with separate iOS and Android Config objects, so one
 * setting can carry a different severity and value for each platform.
 */
package com.elverel.domain.mobilesecurity;

public class SecuritySetting {

    private String m_key;
    /**
     * Starts false, so a setting is disabled until setEnabled(true) is called.
     */
    private boolean m_enabled = false;
    private Config m_ios;
    private Config m_android;

    public SecuritySetting() {
    }

    public String getKey() {
        return m_key;
    }

    public void setKey(String i_key) {
        m_key = i_key;
    }

    public boolean getEnabled() {
        return m_enabled;
    }

    public void setEnabled(boolean i_enabled) {
        m_enabled = i_enabled;
    }

    public Config getIos() {
        return m_ios;
    }

    public void setIos(Config i_Ios) {
        m_ios = i_Ios;
    }

    public Config getAndroid() {
        return m_android;
    }

    public void setAndroid(Config i_android) {
        m_android = i_android;
    }
}
