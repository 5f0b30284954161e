package com.elverel.model.vizql.service.command.cloudconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.elverel.model.vizql.service.command.CommandParams;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.nativeapi.commands.ParamName;
import com.elverel.nativeapi.dll.BuilderVars;
import com.elverel.nativeapi.dll.VQLSessionPtr;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** A connection data parameter without an auth option is passed on unchanged. */
class AddCloudConnectionInterceptorTest {

    @Test
    void aConnectionWithoutAnAuthOptionIsLeftUnchanged() {
        VQLSessionPtr nativeSession = new VQLSessionPtr(0, false) {
            @Override
            public BuilderVars GetBuilderVars() {
                return new BuilderVars(0, false) {
                    @Override
                    public boolean GetMinimizeNames() {
                        return true;
                    }
                };
            }
        };
        IVizqlSession session = (IVizqlSession) Proxy.newProxyInstance(IVizqlSession.class.getClassLoader(),
            new Class<?>[] {IVizqlSession.class},
            (self, method, args) -> "getNativeSession".equals(method.getName()) ? nativeSession : null);
        CommandParams p = new CommandParams(null, "tabdoc", "establish-connection");
        p.setVizqlSession(session, false);
        String connection = "{\"class\":\"postgres\",\"server\":\"localhost\"}";
        p.params.put(ParamName.getDataParamMinified(611), connection);

        assertSame(p, new AddCloudConnectionInterceptor().preProcess(p));
        assertEquals(connection, p.params.get(ParamName.getDataParamMinified(611)));
    }
}
