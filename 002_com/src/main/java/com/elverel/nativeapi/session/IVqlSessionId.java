package com.elverel.nativeapi.session;

/**
 * Implementations expose the session id only through its toString form.
 */
public interface IVqlSessionId {

    /**
     *  A string representation of the session id.
     */
    @Override
    public abstract String toString();

}
