/*
 * Bundles the parts of one quota increase request: the ServerSiteIdentifier naming the site, the
 * UserQuotaIncrease with the counts to add, and a RequestingUser. The constructor takes all three,
 * and each can be swapped later through its setter. References are stored rather than copied, so a
 * later change to a shared ServerSiteIdentifier or UserQuotaIncrease shows through this order.
 */
package com.elverel.domain.online.subscription;

public class UserQuotaIncreaseOrder
{
    private ServerSiteIdentifier m_serverSiteIdentifier;
    private UserQuotaIncrease m_userQuotaIncrease;
    private RequestingUser m_requestingUser;

    public UserQuotaIncreaseOrder(ServerSiteIdentifier serverSiteIdentifier, UserQuotaIncrease userQuotaIncrease, RequestingUser requestingUser)
    {
        m_serverSiteIdentifier = serverSiteIdentifier;
        m_userQuotaIncrease = userQuotaIncrease;
        m_requestingUser = requestingUser;
    }

    public ServerSiteIdentifier getServerSiteIdentifier()
    {
        return m_serverSiteIdentifier;
    }

    public void setServerSiteIdentifier(ServerSiteIdentifier serverSiteIdentifier)
    {
        m_serverSiteIdentifier = serverSiteIdentifier;
    }

    public UserQuotaIncrease getUserQuotaIncrease()
    {
        return m_userQuotaIncrease;
    }

    public void setUserQuotaIncrease(UserQuotaIncrease userQuotaIncrease)
    {
        m_userQuotaIncrease = userQuotaIncrease;
    }

    public RequestingUser getRequestingUser()
    {
        return m_requestingUser;
    }

    public void setRequestingUser(RequestingUser requestingUser)
    {
        m_requestingUser = requestingUser;
    }
}
