package com.elverel.domain.admin;

public interface IServerInitializationService {
    boolean isServerInitializated();
    boolean isServerInResetMode();
    /**
     * Only the initialized state has a setter here; reset mode is read-only.
     */
    void  setServerAsInitialized();
}
