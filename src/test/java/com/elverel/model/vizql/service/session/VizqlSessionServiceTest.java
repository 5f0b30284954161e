package com.elverel.model.vizql.service.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.domain.user.auth.VizqlSessionData;
import com.elverel.model.vizql.SessionInfo;
import com.vallalor.siteisolation.SiteContextDecorator;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** A cached sticky session of another workgroup session is not written into the caller's session mapping. */
class VizqlSessionServiceTest {

    @Test
    void anotherSessionsStickyEntryIsNotMappedIntoTheCallersSession() {
        SetupForViewResponse setup = new SetupForViewResponse();
        setup.sessionId = "their-vql-session";
        SessionInfo theirs = new SessionInfo(setup, 0L, "key", "their-wg-session", 1L, new EncryptedAttribute(1, ""));
        VizqlSessionService service = new VizqlSessionService(null, new SiteContextDecorator()) {
            @Override
            public SessionInfo findViewSetupOnlyIfCached(String stickyVqlSessionKey) {
                return theirs;
            }
        };
        service.m_vizportalSessionService = (ISessionService) Proxy.newProxyInstance(
            ISessionService.class.getClassLoader(), new Class<?>[] {ISessionService.class}, (self, method, args) -> null);
        VizqlSessionData data = new VizqlSessionData();
        ISession mine = (ISession) Proxy.newProxyInstance(ISession.class.getClassLoader(), new Class<?>[] {ISession.class},
            (self, method, args) -> "getVizqlData".equals(method.getName()) ? data
                : "getSessionId".equals(method.getName()) ? "my-wg-session" : false);

        assertNull(service.getStickySessionInfoOnlyIfCached(mine, "key", new Date(0)));
        assertEquals(Collections.emptyMap(), data.googleTabs);
    }
}
