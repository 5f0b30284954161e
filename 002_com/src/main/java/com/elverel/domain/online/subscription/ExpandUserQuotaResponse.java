/*
 * Carries the response to a quota expansion as one mutable string, null until set.
 */
package com.elverel.domain.online.subscription;

public class ExpandUserQuotaResponse
{
    private String m_data;

    public String getData()
    {
        return m_data;
    }

    public void setData(String data)
    {
        m_data = data;
    }
}
