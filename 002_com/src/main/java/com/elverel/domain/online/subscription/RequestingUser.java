package com.elverel.domain.online.subscription;

/**
 * The user who asked for a subscription change: display name, email and user LUID. Fields stay
 * mutable and unchecked, so any may be null.
 */
public class RequestingUser
{
    private String m_name;
    private String m_email;
    private String m_userLuid;

    public RequestingUser(String name, String email, String userLuid)
    {
        m_name = name;
        m_email = email;
        m_userLuid = userLuid;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getEmail()
    {
        return m_email;
    }

    public void setEmail(String email)
    {
        m_email = email;
    }

    public String getUserLuid()
    {
        return m_userLuid;
    }

    public void setUserLuid(String userLuid)
    {
        m_userLuid = userLuid;
    }
}
