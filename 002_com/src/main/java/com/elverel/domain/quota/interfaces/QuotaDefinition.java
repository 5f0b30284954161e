/*
 * Holds an immutable namespace and quota name that together select which quota each quota service
 * call reads or changes.
 */
package com.elverel.domain.quota.interfaces;

public class QuotaDefinition
{
    private final String m_namespace;
    private final String m_quotaName;

    public QuotaDefinition(String namespace, String quotaName)
    {
        m_namespace = namespace;
        m_quotaName = quotaName;
    }

    public String getNamespace()
    {
        return m_namespace;
    }

    public String getQuotaName()
    {
        return m_quotaName;
    }
}
