package com.elverel.api.webclient.viewmodels;

/**
 * The signed in user's session: the user, the site, the server and whether the session came from
 * a restricted trusted ticket.
 */
public class SessionViewModel
{
    public final SessionUserViewModel user;
    public final SessionSiteViewModel site;
    public final ServerInfoViewModel server;
    public final boolean isRestrictedTrustedTicketSession;

    public SessionViewModel(SessionUserViewModel user, SessionSiteViewModel site, ServerInfoViewModel server,
                            boolean isRestrictedTrustedTicketSession)
    {
        this.user = user;
        this.site = site;
        this.server = server;
        this.isRestrictedTrustedTicketSession = isRestrictedTrustedTicketSession;
    }
}
