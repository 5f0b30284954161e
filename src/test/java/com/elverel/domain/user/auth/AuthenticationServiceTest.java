package com.elverel.domain.user.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Sign-in with user name and password: a wrong password and an impersonation the signing user may
 * not make are refused before any session is made (the session service is absent here).
 */
class AuthenticationServiceTest {

    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> answers.get(method.getName())));
    }

    private static IUser user(boolean systemAdmin, boolean siteAdmin) {
        ISystemUser systemUser = stub(ISystemUser.class, Map.of("getState", ISystemUser.State.active));
        return stub(IUser.class, Map.of("getSystemUser", systemUser, "isSystemAdmin", systemAdmin,
                "isSiteAdmin", siteAdmin));
    }

    private static AuthenticationService service(IUser signingUser, IUser target) {
        ISite site = stub(ISite.class, Map.of("getId", 1, "getStatus", ISite.Status.active));
        ISiteService sites = stub(ISiteService.class, Map.of("getDefaultSite", site));
        IUserService users = (IUserService) Proxy.newProxyInstance(IUserService.class.getClassLoader(),
                new Class<?>[] {IUserService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("validateUser")) {
                        return "right".equals(args[2]) ? signingUser : null;
                    }
                    return method.getName().equals("getUserForLuid") ? target : null;
                });
        return new AuthenticationService(null, users, sites, null, null, null, null);
    }

    @Test
    void wrongPasswordAndForbiddenImpersonationAreRefused() {
        IUser siteAdmin = user(false, true);
        AuthenticationService service = service(siteAdmin, user(true, false));

        assertThrows(LoginFailedException.class, () -> service.loginWithImpersonationOrAsSelf(
                "", "admin", "wrong", null, null, Collections.emptySet()));
        LoginFailedException refused = assertThrows(LoginFailedException.class,
                () -> service.loginWithImpersonationOrAsSelf("", "admin", "right", "luid-of-system-admin", null,
                        Collections.emptySet()));
        assertEquals(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, refused.getErrorCode());
    }
}
