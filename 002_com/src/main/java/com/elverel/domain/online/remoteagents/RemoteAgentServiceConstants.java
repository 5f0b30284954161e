package com.elverel.domain.online.remoteagents;

/**
 * Constants for RemoteAgentService.
 */
public final class RemoteAgentServiceConstants {
    /**
     * The class only holds constants and is never instantiated.
     */
    private RemoteAgentServiceConstants() {}

    /**
     * The pool id for agents that are in the default pool
     */
    public static final String REMOTE_AGENT_DEFAULT_POOL_ID = "00000000-0000-0000-0000-000000000000";
}
