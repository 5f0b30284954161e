package com.elverel.model.vizql.service.command.cancellation;

import com.elverel.nativeapi.session.VqlSessionId;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracker for storing cancellation events - stores a concurrent map of cancellation requests keyed on session ID.
 * A group of helper functions are provided for start/end of cancellation request bookkeeping, as well as a function for determining whether a new command can be executed
 * based on the existence/state of a request.
 */
public class CancellationTracker
{
    /**
     * Holds at most one request per session; a newer start replaces the older one.
     */
    private ConcurrentHashMap<VqlSessionId, CancellationRequest> m_requests = new ConcurrentHashMap<VqlSessionId, CancellationRequest>();

    public CancellationTracker()
    {
    }

    /**
     * Given a session ID and a command name, returns true if there is no request for that session ID. Otherwise, if the
     * request was for the same command name, it is marked as skipped; the command can execute only if the request was
     * neither skipped nor cancelled.
     */
    public boolean canExecute(VqlSessionId vqlSessionID, String commandName)
    {
        CancellationRequest request = m_requests.get(vqlSessionID);
        if (request == null)
        {
            //No cancellation was requested for this session
            return true;
        }

        // A later command with the same name as the cancelled one marks the request skipped. That
        // refuses this command and every later command for the session until the request is ended
        // or replaced.
        if (request.getCommandName().equals(commandName))
        {
            request.markAsSkipped();
        }

        // Example: with a request for "A", canExecute("B") is true, canExecute("A") is false, and
        // canExecute("B") is false from then on.
        return !request.getWasSkipped() && !request.getWasCancelled();
    }

    /**
     * Will create a new cancellation request that consists of a command name as well as a state flag indicating whether
     * the request was skipped by a subsequent call to the same session id. If an entry existed for the same session id,
     * the pre-existing request will be overwritten with the new request.
     * @return the latest cancellation request that was created
     */
    public CancellationRequest startCancellationRequest(VqlSessionId vqlSessionID, String commandName)
    {
        CancellationRequest currentCancellationRequest = new CancellationRequest(commandName);
        // put replaces any earlier request for the session. A caller still holding the old object
        // can set its flags, but canExecute no longer reads them.
        m_requests.put(vqlSessionID, currentCancellationRequest);
        return currentCancellationRequest;
    }

    /**
     * Removes an entry from the request map given the session id - note that because we're overwriting on multiple
     * requests of the same session id, we always remove the latest request (even if the command name was different)
     */
    public void endCancellationRequest(VqlSessionId vqlSessionID)
    {
        // Does nothing when the session has no request.
        m_requests.remove(vqlSessionID);
    }
}
