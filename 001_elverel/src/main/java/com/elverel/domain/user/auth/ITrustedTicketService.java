package com.elverel.domain.user.auth;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.exceptions.TicketNotFoundException;

/**
 * Issues trusted tickets (one-time tokens that sign a user in without a password) and redeems them.
 * A ticket that could not be issued is answered as "-1".
 */
public interface ITrustedTicketService {

    /**
     * What a trusted host sends when asking for a ticket on behalf of a user.
     */
    class TrustedClientIpParams {
        /** The address the request came from (the trusted host). */
        public String remoteIp;
        /** The user the ticket is for. */
        public String username;
        /** The address of the user's browser, to which the ticket may be bound; may be empty. */
        public String clientIp;
    }

    /**
     * The outcome of redeeming a ticket.
     */
    class TicketAuthenticationResult {
        /** The user the ticket was issued for. */
        public final IUser m_user;
        /** Whether the session to open for the user is a trusted session. */
        public final boolean m_isTrustedSession;

        public TicketAuthenticationResult(IUser user, boolean isTrustedSession) {
            m_user = user;
            m_isTrustedSession = isTrustedSession;
        }
    }

    /**
     * Issues a ticket for the user named, after checking the password, on the site.
     *
     * @return the ticket, or "-1" when none is issued
     */
    String trustedUserAndPass(int siteId, String username, String password);

    /**
     * Issues a ticket for the user named in the params, when the requesting host is trusted.
     *
     * @return the ticket, or "-1" when none is issued
     */
    String trustedClientIp(TrustedClientIpParams params, int siteId);

    /**
     * Issues a ticket for the signed-in user of the session.
     *
     * @return the ticket, or "-1" when none is issued
     */
    String trustedUser(IAuthenticatedUser authenticatedUser, ISession session);

    /**
     * Redeems the ticket: it must exist for the site, be unexpired, and match the client address it
     * is bound to; it cannot be redeemed again.
     *
     * @throws TicketNotFoundException when there is no such ticket to redeem
     */
    TicketAuthenticationResult authenticate(String ticket, String clientIp, int siteId) throws TicketNotFoundException;

    /**
     * Deletes all tickets issued for the user.
     */
    void deleteTicketsByUser(IAuthenticatedUser authenticatedUser, int userId);
}
