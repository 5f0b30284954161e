package com.elverel.domain.user.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.TicketNotFoundException;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.junit.jupiter.api.Test;

/** The rules the redemption of a trusted ticket rests on: once only, unaltered, from the bound address. */
class TrustedTicketServiceTest {

    /**
     * Each call reaches the lambda as its method name and arguments; null answers leave
     * primitive-returning methods to throw on unboxing.
     */
    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    /** The trusted_tickets rows, kept as their guids, for the service's three statements. */
    static EntityManager ticketTable(Set<String> guids) {
        // Every entity-manager call is taken as creating a query from the SQL in its first
        // argument, and each query keeps its own bound parameters.
        return proxy(EntityManager.class, (name, args) -> {
            String sql = (String) args[0];
            Map<Integer, Object> params = new HashMap<>();
            return Proxy.newProxyInstance(Query.class.getClassLoader(), new Class<?>[] {Query.class}, (self, method, qargs) -> {
                if ("setParameter".equals(method.getName())) {
                    params.put((Integer) qargs[0], qargs[1]);
                    // setParameter returns the query itself, so chained calls keep binding into
                    // the same map.
                    return self;
                }
                // An INSERT stores parameter 1 and reports one row.
                if (sql.startsWith("INSERT")) {
                    guids.add((String) params.get(1));
                    return 1;
                }
                // Any other execution reports one row only if it filters on guid and that guid was
                // present, and it removes the guid, so a second redemption sees zero rows.
                return sql.contains("guid = ?1") && guids.remove(params.get(1)) ? 1 : 0;
            });
        });
    }

    static TrustedTicketService service(Set<String> guids) throws Exception {
        // The stubs chain system user 3 to site user 7 on site 1.
        ISystemUser systemUser = proxy(ISystemUser.class, (name, args) -> "getId".equals(name) ? 3 : null);
        IUser user = proxy(IUser.class, (name, args) -> "getId".equals(name) ? 7 : "getSiteId".equals(name) ? 1
            : "getSystemUser".equals(name) ? systemUser : null);
        // Since && binds tighter than ||, getUserByName answers only for "alice", while
        // getSiteUser answers for any arguments.
        IUserService users = proxy(IUserService.class, (name, args) ->
            "getUserByName".equals(name) && "alice".equals(args[0]) || "getSiteUser".equals(name) ? user : null);
        TrustedTicketService service = new TrustedTicketService(users, proxy(com.vallalor.core.config.IAppConfig.class,
            (name, args) -> "getPropertyAsList".equals(name) ? java.util.Arrays.asList("10.0.0.1") : null));
        Field entityManager = TrustedTicketService.class.getDeclaredField("m_entityManager");
        entityManager.setAccessible(true);
        entityManager.set(service, ticketTable(guids));
        return service;
    }

    @Test
    void aTicketIsRedeemedOnceUnalteredAndFromTheAddressItIsBoundTo() throws Exception {
        Set<String> guids = new HashSet<>();
        TrustedTicketService service = service(guids);

        ITrustedTicketService.TrustedClientIpParams params = new ITrustedTicketService.TrustedClientIpParams();
        params.remoteIp = "10.0.0.9";
        params.username = "alice";
        params.clientIp = "192.168.1.5";
        assertEquals("-1", service.trustedClientIp(params, 1));

        params.remoteIp = "10.0.0.1";
        // The ticket is issued from the trusted host and bound to client address 192.168.1.5.
        String ticket = service.trustedClientIp(params, 1);
        // Swapping the last character between A and B always changes the ticket.
        String altered = ticket.substring(0, ticket.length() - 1) + (ticket.endsWith("A") ? "B" : "A");
        assertThrows(TicketNotFoundException.class, () -> service.authenticate(altered, "192.168.1.5", 1));
        // A redemption from the bound address yields user 7 in a trusted session and removes the
        // row.
        ITrustedTicketService.TicketAuthenticationResult result = service.authenticate(ticket, "192.168.1.5", 1);
        assertEquals(7, result.m_user.getId());
        assertTrue(result.m_isTrustedSession);
        assertThrows(TicketNotFoundException.class, () -> service.authenticate(ticket, "192.168.1.5", 1));

        // A fresh ticket is needed because the first one is spent; this one is refused from
        // 192.168.1.6.
        String bound = service.trustedClientIp(params, 1);
        assertThrows(TicketNotFoundException.class, () -> service.authenticate(bound, "192.168.1.6", 1));
    }

    /** A stored ticket older than its lifetime (3 minutes), or issued for another site, is refused. */
    @Test
    void aTicketIsRedeemedOnlyWithinItsLifetimeOnItsOwnSite() throws Exception {
        Set<String> guids = new HashSet<>();
        TrustedTicketService service = service(guids);
        // URL-safe Base64 without padding.
        java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder().withoutPadding();
        // The last field is an issue time 181,000 ms ago, one second past the three-minute
        // lifetime of 180,000 ms.
        String expired = encoder.encodeToString(("7\n3\n1\n\ntrue\n" + (System.currentTimeMillis() - 181_000))
            .getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ".x";
        // The row is stored under the "7:" prefix and the ticket's SHA-256 hex, so the lookup
        // finds it and the refusal must come from the age check.
        guids.add("7:" + org.apache.commons.codec.digest.DigestUtils.sha256Hex(expired));
        assertTrue(assertThrows(TicketNotFoundException.class, () -> service.authenticate(expired, "", 1)).getMessage()
            .contains("The ticket has expired"));

        ITrustedTicketService.TrustedClientIpParams params = new ITrustedTicketService.TrustedClientIpParams();
        params.remoteIp = "10.0.0.1";
        params.username = "alice";
        // The ticket is issued for site 1 and presented at site 2.
        String ticket = service.trustedClientIp(params, 1);
        assertTrue(assertThrows(TicketNotFoundException.class, () -> service.authenticate(ticket, "", 2)).getMessage()
            .contains("The ticket is for another site"));
    }
}
