/*
 * Drives the runner with a session provider whose every remote operation throws, and records each
 * command and each session deletion in order. Running the same job id twice and getting the same
 * two calls both times shows that the first failure deleted its session and left the id free for
 * another run.
 */
package com.elverel.domain.online.remoteagents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.site.ISite;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The runner keeps a job's remote session only while the job can still be cancelled.
 */
class RemoteExtractRefreshJobRunnerTest {

    @Test
    void aJobWhoseStartFailsFreesItsIdAndDeletesItsSession() {
        List<String> calls = new ArrayList<>();
        IRemoteQueryServiceSessionProvider session = new IRemoteQueryServiceSessionProvider() {
            public Map<String, String> doRemoteOperation(String command, Map<String, String> params) {
                calls.add(command);
                // Every command fails with IllegalStateException, which the runner is expected to
                // pass on to the caller.
                throw new IllegalStateException("agent unreachable");
            }

            public void deleteSession() {
                calls.add("deleteSession");
            }
        };
        // The factory ignores site, datasource and refresh type and always returns the one
        // recording session; the second constructor argument is null.
        RemoteExtractRefreshJobRunner runner = new RemoteExtractRefreshJobRunner((site, datasource, refresh) -> session, null);
        IDatasource datasource = fake(IDatasource.class, "ds");
        ISite site = fake(ISite.class, "site");

        assertThrows(IllegalStateException.class,
            () -> runner.runRemoteExtractRefreshJob("job-1", datasource, site, RemoteExtractRefreshType.FULL, "keychain"));
        // A second run under the same id fails the same way rather than being refused, which the
        // call list below confirms.
        assertThrows(IllegalStateException.class,
            () -> runner.runRemoteExtractRefreshJob("job-1", datasource, site, RemoteExtractRefreshType.FULL, "keychain"));
        assertEquals(List.of("RunRemoteExtractRefreshJob", "deleteSession", "RunRemoteExtractRefreshJob", "deleteSession"), calls);
    }

    /**
     * Every method of the proxy returns the given name, so it works only for methods that return
     * String or Object.
     */
    private static <T> T fake(Class<T> type, String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> name));
    }
}
