/*
 * Keeps at most one cancellation request per session id in a concurrent map, and lets command
 * execution ask whether a command may still run. A request lives from startCancellationRequest
 * until endCancellationRequest removes it.
 */
package com.elverel.model.vizql.service.command;

import com.elverel.nativeapi.session.VqlSessionId;

import java.util.concurrent.ConcurrentHashMap;

class CancellationTracker {

    private ConcurrentHashMap<VqlSessionId, CancellationRequest> m_requests = new ConcurrentHashMap<>();

    /**
     * Example: after a request for "X" is started, canExecute(s, "Y") returns true; canExecute(s,
     * "X") marks the request skipped and returns false. Every later call for that session, for "Y"
     * too, then returns false until the request ends.
     */
    public boolean canExecute(VqlSessionId sessionID, String commandName) {
        CancellationRequest cancellationRequest = m_requests.get(sessionID);

        if (cancellationRequest == null) {

            return true;
        } else {

            // If this command's name matches what the last cancellation command we saw requested, then this
            // command request should be skipped
            if (cancellationRequest.getCommandName().equals(commandName)) {

                cancellationRequest.markAsSkipped();
            }

            // Either flag blocks every command for the session, not just the one whose name
            // matched.
            return !cancellationRequest.getWasSkipped() && !cancellationRequest.getWasCancelled();
        }
    }

    public CancellationRequest startCancellationRequest(VqlSessionId sessionID, String commandName) {

        CancellationRequest cancellationRequest = new CancellationRequest(commandName);
        // Replaces any earlier request for the same session, so only the latest command name and
        // flags apply.
        m_requests.put(sessionID, cancellationRequest);

        return cancellationRequest;
    }

    public void endCancellationRequest(VqlSessionId sessionID) {

        // Removing the entry lets all commands for the session run again.
        m_requests.remove(sessionID);
    }
}
