package com.elverel.domain.user.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.exceptions.LoginFailedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.PasswordExpiredException;
import com.elverel.domain.user.exceptions.PasswordValidationAccountBlockedException;
import com.elverel.domain.user.exceptions.PasswordValidationRateLimitingException;
import com.vallalor.core.config.IAppConfig;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Sign-in with user name and password: a wrong password and an impersonation the signing user may
 * not make are refused before any session is made (the session service is absent here); failed
 * password checks in a row lock the user out, then block them, until an administrator's reset; a
 * forced update refuses the right password.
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
        return new AuthenticationService(null, users, sites, null, null, null, null, null);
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

    @Test
    void failedPasswordsLockOutThenBlockUntilResetAndAForcedUpdateRefusesTheRightOne() {
        EncryptionService encryption = new EncryptionService(null, null, null, null, null, null);
        String salt = encryption.generateSalt();
        ISystemUser alice = stub(ISystemUser.class, Map.of("getId", 5, "getSalt", salt,
                "getHashedPassword", encryption.calculatePasswordHash("right", salt)));
        Map<String, Integer> settings = Map.of("wgserver.login_rate_limiting.max_failures", 2,
                "wgserver.login_rate_limiting.lockout_seconds", 0, "wgserver.login_rate_limiting.block_failures", 4);
        IAppConfig app = (IAppConfig) Proxy.newProxyInstance(IAppConfig.class.getClassLoader(),
                new Class<?>[] {IAppConfig.class}, (proxy, method, args) -> Optional.ofNullable(settings.get(args[0])));
        AuthenticationService service = new AuthenticationService(null, null, null, encryption, null, null, null, app);

        assertFalse(service.checkPassword(alice, "wrong"));
        assertTrue(service.checkPassword(alice, "right"));
        for (int i = 0; i < 4; i++) {
            assertFalse(service.checkPassword(alice, "wrong"));
        }
        assertThrows(PasswordValidationAccountBlockedException.class, () -> service.checkPassword(alice, "right"));
        service.resetLoginRateLimiting(5);
        assertTrue(service.checkPassword(alice, "right"));

        AuthenticationService lockingOut = new AuthenticationService(null, null, null, encryption, null, null, null,
                (IAppConfig) Proxy.newProxyInstance(IAppConfig.class.getClassLoader(), new Class<?>[] {IAppConfig.class},
                        (proxy, method, args) -> Optional.ofNullable(Map.of("wgserver.login_rate_limiting.max_failures", 2,
                                "wgserver.login_rate_limiting.lockout_seconds", 600).get(args[0]))));
        assertFalse(lockingOut.checkPassword(alice, "wrong"));
        assertNull(lockingOut.nextPasswordValidationAttempt(5));
        assertFalse(lockingOut.checkPassword(alice, "wrong"));
        assertNotNull(lockingOut.nextPasswordValidationAttempt(5));
        assertThrows(PasswordValidationRateLimitingException.class, () -> lockingOut.checkPassword(alice, "right"));

        service.setPasswordUpdateRequired(5, true);
        assertThrows(PasswordExpiredException.class, () -> service.checkPassword(alice, "right"));
        assertFalse(service.checkPassword(alice, "wrong"));
        service.setPasswordUpdateRequired(5, false);
        assertTrue(service.checkPassword(alice, "right"));
    }
}
