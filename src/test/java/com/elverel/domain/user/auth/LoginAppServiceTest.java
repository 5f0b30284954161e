package com.elverel.domain.user.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.AmbiguousSiteException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/** The rule of a sign-in without a site: the default site, unless the caller asks a user of several sites to name one. */
class LoginAppServiceTest {

    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    static ISite site(int id) {
        return proxy(ISite.class, (name, args) -> "getId".equals(name) ? id : null);
    }

    @Test
    void aUserOfSeveralSitesSignsInToTheDefaultSiteUnlessAskedToNameOne() throws Exception {
        ISystemUser alice = proxy(ISystemUser.class, (name, args) -> null);
        List<Object[]> logins = new ArrayList<>();
        IAuthenticationService authentication = proxy(IAuthenticationService.class, (name, args) -> {
            if ("authenticate".equals(name) && "alice".equals(args[0]) && "secret".equals(args[1])) {
                return alice;
            }
            if ("login".equals(name)) {
                logins.add(args);
            }
            return null;
        });
        IEncryptionService encryption = proxy(IEncryptionService.class,
            (name, args) -> "decrypt".equals(name) && "cipher".equals(args[0]) && "key".equals(args[1]) ? "secret" : null);
        TreeSet<ISite> sites = new TreeSet<>(Comparator.comparingInt(ISite::getId));
        sites.add(site(1));
        sites.add(site(2));
        IUserService users = proxy(IUserService.class, (name, args) -> "getSitesWithMembership".equals(name) ? sites : null);
        ISiteService siteService = proxy(ISiteService.class, (name, args) -> "getDefaultSite".equals(name) ? site(2) : null);
        LoginAppService service = new LoginAppService(authentication, encryption, users, siteService, null, null, null);

        assertThrows(AmbiguousSiteException.class,
            () -> service.login("key", "alice", "cipher", true, new RemoteIPChain("10.0.0.5", new ArrayList<>())));
        service.login("key", "alice", "cipher", false, new RemoteIPChain("10.0.0.5", new ArrayList<>()));
        assertEquals(1, logins.size());
        assertEquals(2, ((ISite) logins.get(0)[1]).getId());
        assertSame(alice, logins.get(0)[2]);
        assertEquals("10.0.0.5", logins.get(0)[3]);
    }
}
