/*
 * Issues single-use login tickets and redeems them. Each trusted* entry point resolves a user by
 * password, by name for a listed host, or from the authenticated caller. It hands that user to
 * issue, which purges expired rows, builds the ticket and stores only its hash-based guid. A
 * failed lookup returns NO_TICKET. authenticate decodes the payload, consumes the matching row,
 * then checks site, age, client address and user in that order, and deleteTicketsByUser removes a
 * user's rows by the guid prefix that issue writes.
 */
package com.elverel.domain.user.auth;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.TicketNotFoundException;
import com.vallalor.core.config.IAppConfig;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Issues and redeems trusted tickets. A ticket is its payload (site user, system user, site, the
 * client address it is bound to, whether it opens a trusted session, when it was issued) and a
 * random part; the trusted_tickets table holds, for each ticket not yet redeemed, the site user's
 * id and the SHA-256 of the ticket as its guid, so a ticket is redeemed once, by deleting its row,
 * and an altered ticket matches no row. The hosts that may ask for tickets for any user are the
 * addresses in wgserver.trusted_hosts.
 */
@Service
public class TrustedTicketService implements ITrustedTicketService {
    static final String NO_TICKET = "-1";
    /**
     * This is three minutes, 180000 ms; it is used both to purge old rows on issue and to reject
     * old payloads on redeem.
     */
    static final long TICKET_LIFETIME_MILLIS = 3 * 60 * 1000L;
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final IUserService m_userService;
    private final IAppConfig m_app;

    @PersistenceContext
    private EntityManager m_entityManager;

    @Autowired
    public TrustedTicketService(@Lazy IUserService userService, IAppConfig app) {
        m_userService = userService;
        m_app = app;
    }

    @Override
    @Transactional
    public String trustedUserAndPass(int siteId, String username, String password) {
        IUser user = m_userService.validateUser(siteId, username, password);
        return user == null ? NO_TICKET : issue(user, "", false);
    }

    @Override
    @Transactional
    public String trustedClientIp(TrustedClientIpParams params, int siteId) {
        List<String> trustedHosts = m_app.getPropertyAsList("wgserver.trusted_hosts", String.class);
        if (params.remoteIp == null || !trustedHosts.contains(params.remoteIp)) {
            return NO_TICKET;
        }
        IUser user = m_userService.getUserByName(params.username, siteId, false);
        // An empty client address leaves the ticket unbound, because authenticate skips the
        // address check for an empty field; tickets from this path also open a trusted session.
        return user == null ? NO_TICKET : issue(user, params.clientIp == null ? "" : params.clientIp, true);
    }

    @Override
    @Transactional
    public String trustedUser(IAuthenticatedUser authenticatedUser, ISession session) {
        IUser user = authenticatedUser.getUser();
        return user == null ? NO_TICKET : issue(user, "", false);
    }

    private String issue(IUser user, String clientIp, boolean trustedSession) {
        long now = System.currentTimeMillis();
        // Purging on each issue keeps rows that authenticate would reject as too old from piling
        // up.
        m_entityManager.createNativeQuery("DELETE FROM trusted_tickets WHERE created_at < ?1")
                .setParameter(1, new Timestamp(now - TICKET_LIFETIME_MILLIS)).executeUpdate();
        String payload = user.getId() + "\n" + user.getSystemUser().getId() + "\n" + user.getSiteId() + "\n"
                + clientIp + "\n" + trustedSession + "\n" + now;
        // The 24 random bytes encode to 32 unpadded Base64url characters, so two tickets with the
        // same payload issued in the same millisecond still differ.
        byte[] random = new byte[24];
        SECURE_RANDOM.nextBytes(random);
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String ticket = encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(random);
        m_entityManager.createNativeQuery("INSERT INTO trusted_tickets (guid, created_at) VALUES (?1, ?2)")
                .setParameter(1, guid(user.getId(), ticket)).setParameter(2, new Timestamp(now)).executeUpdate();
        return ticket;
    }

    /**
     * The site user id prefix lets deleteTicketsByUser match rows with LIKE; for user 5 the guid
     * is "5:" followed by the 64 hex digits of the SHA-256 of the whole ticket.
     */
    private static String guid(int userId, String ticket) {
        return userId + ":" + DigestUtils.sha256Hex(ticket);
    }

    @Override
    @Transactional(noRollbackFor = TicketNotFoundException.class)
    public TicketAuthenticationResult authenticate(String ticket, String clientIp, int siteId)
            throws TicketNotFoundException {
        String[] fields;
        int userId;
        try {
            // Only the part before the first dot is decoded. A missing dot makes substring throw,
            // bad Base64 throws IllegalArgumentException and a non-numeric id throws
            // NumberFormatException, and each becomes the same not-found error. The -1 limit keeps
            // trailing empty fields, so the six-field check below is exact.
            fields = new String(Base64.getUrlDecoder().decode(ticket.substring(0, ticket.indexOf('.'))),
                    StandardCharsets.UTF_8).split("\n", -1);
            userId = Integer.parseInt(fields[0]);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            throw notFound("Invalid ticket");
        }
        if (fields.length != 6) {
            throw notFound("Invalid ticket");
        }
        // The row is deleted before the remaining checks, and the transaction does not roll back
        // on TicketNotFoundException, so a ticket that fails a later check is still used up.
        int deleted = m_entityManager.createNativeQuery("DELETE FROM trusted_tickets WHERE guid = ?1")
                .setParameter(1, guid(userId, ticket)).executeUpdate();
        if (deleted == 0) {
            throw notFound("No such ticket, or it was redeemed already");
        }
        if (Integer.parseInt(fields[2]) != siteId) {
            throw notFound("The ticket is for another site");
        }
        // Expiry is measured from the issue time in the payload: a ticket issued at t=0 is
        // accepted up to t=180000 ms and rejected from 180001 ms on.
        if (Long.parseLong(fields[5]) + TICKET_LIFETIME_MILLIS < System.currentTimeMillis()) {
            throw notFound("The ticket has expired");
        }
        if (!fields[3].isEmpty() && !fields[3].equals(clientIp)) {
            throw notFound("The ticket is bound to another client address");
        }
        // The user is looked up by site and system user id and must have the payload's site user
        // id, so the ticket fails once that system user no longer maps to the same site user on
        // the site.
        IUser user = m_userService.getSiteUser(siteId, Integer.parseInt(fields[1]));
        if (user == null || user.getId() != userId) {
            throw notFound("The ticket's user is no longer a user of the site");
        }
        return new TicketAuthenticationResult(user, Boolean.parseBoolean(fields[4]));
    }

    private static TicketNotFoundException notFound(String message) {
        return new TicketNotFoundException(CommonErrorCode.LOGIN_FAILED, message);
    }

    @Override
    @Transactional
    public void deleteTicketsByUser(IAuthenticatedUser authenticatedUser, int userId) {
        // The colon keeps user 5's pattern 5:% from matching rows of user 50.
        m_entityManager.createNativeQuery("DELETE FROM trusted_tickets WHERE guid LIKE ?1")
                .setParameter(1, userId + ":%").executeUpdate();
    }
}
