/*
 * Holds a user's settings as five optional strings set once at construction. Each getter is
 * annotated so that Jackson leaves a null value out of the JSON rather than writing null.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public class UserSettingsViewModel
{
    private String m_email;
    private String m_startPage;
    private String m_language;
    private String m_locale;
    private String m_timeZoneId;
    
    public UserSettingsViewModel(String email, String startPage, String language, String locale, String timeZoneId)
    {
        m_email = email;
        m_startPage = startPage;
        m_language = language;
        m_locale = locale;
        m_timeZoneId = timeZoneId;
    }
    
    /**
     * The same rule holds on every getter: a null value is omitted, but an empty string is still
     * written.
     */
    @JsonInclude(Include.NON_NULL)
    public String getEmail()
    {
        return m_email;
    }
    
    @JsonInclude(Include.NON_NULL)
    public String getStartPage()
    {
        return m_startPage;
    }
    
    @JsonInclude(Include.NON_NULL)
    public String getLanguage()
    {
        return m_language;
    }
    
    @JsonInclude(Include.NON_NULL)
    public String getLocale()
    {
        return m_locale;
    }
    
    @JsonInclude(Include.NON_NULL)
    public String getTimeZoneId()
    {
        return m_timeZoneId;
    }
}
