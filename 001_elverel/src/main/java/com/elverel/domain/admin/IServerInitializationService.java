package com.elverel.domain.admin;

public interface IServerInitializationService {
    boolean isServerInitializated();
    boolean isServerInResetMode();
    /**
     * Only the initialized state has a setter here; reset mode is read-only.
     */
    void  setServerAsInitialized();
    /** Marks the server uninitialized and in reset mode, as after a restore. */
    void setServerToResetMode();
}
