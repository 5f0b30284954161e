/*
 * Holds the state of one cancellation request for a session: the command name it targets, and
 * thread-safe flags telling whether a matching command was skipped or the request was cancelled.
 * Once set, a flag stays set for the life of the request.
 */
package com.elverel.model.vizql.service.command;

import java.util.concurrent.atomic.AtomicBoolean;

class CancellationRequest {

    private AtomicBoolean m_wasSkipped = new AtomicBoolean(false);

    private AtomicBoolean m_wasCancelled = new AtomicBoolean(false);

    private final String m_commandName;

    CancellationRequest(String commandName) {

        m_commandName = commandName;
    }

    public String getCommandName() {

        return m_commandName;
    }

    public void markAsSkipped() {

        m_wasSkipped.set(true);
    }

    public void markAsCancelled() {

        m_wasCancelled.set(true);
    }

    public boolean getWasSkipped() {

        return m_wasSkipped.get();
    }

    public boolean getWasCancelled() {

        return m_wasCancelled.get();
    }
}
