/*
 * Runs a named command with string parameters over a session and returns a string map of results;
 * a separate call deletes that session.
 */
package com.elverel.domain.online.remoteagents;

import java.util.Map;

public interface IRemoteQueryServiceSessionProvider {

    Map<String, String> doRemoteOperation(final String command, final Map<String, String> params);

    public void deleteSession();

}
