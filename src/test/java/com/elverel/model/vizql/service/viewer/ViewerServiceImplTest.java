package com.elverel.model.vizql.service.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.model.vizql.SessionInfo;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.SetupForViewResponse;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/** A reused sticky session whose keychain changed is cached again with the new keychain version. */
class ViewerServiceImplTest {

    static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> answer.apply(method.getName(), args)));
    }

    @Test
    void aChangedKeychainIsCachedWithTheNextVersion() throws Exception {
        IEncryptedAttributesService encryption = proxy(IEncryptedAttributesService.class, (name, args) ->
            "encryptAttribute".equals(name) ? new EncryptedAttribute(1, (String) args[0])
                : new UnencryptedAttribute(1, ((EncryptedAttribute) args[0]).getEncryptedText()));
        List<Long> cachedVersions = new ArrayList<>();
        IVizqlSessionService sessions = proxy(IVizqlSessionService.class, (name, args) -> {
            if ("saveStickySessionInfoToCache".equals(name)) {
                cachedVersions.add(((SessionInfo) args[0]).getKeychainVersion());
            }
            return null;
        });
        ISessionService wgSessions = proxy(ISessionService.class, (name, args) -> null);
        ViewerServiceImpl service = new ViewerServiceImpl(null, null, encryption, null, null, null, null, null,
            null, null, sessions, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, wgSessions, null, null, null, null, null, null);
        SessionInfo cached = new SessionInfo(new SetupForViewResponse(), 0L, "key", "wg", 1L,
            new EncryptedAttribute(1, "old"));
        Method update = ViewerServiceImpl.class.getDeclaredMethod("updateKeychainVersionIfKeychainMismatch",
            SessionInfo.class, String.class, ISession.class);
        update.setAccessible(true);

        update.invoke(service, cached, "new", null);

        assertEquals(List.of(2L), cachedVersions);
    }
}
