package com.elverel.api.webclient.util;

/**
 * An action that a batch applies to each of its keys in turn.
 */
public interface IWebClientActionDelegate<T> {

    /**
     * Applies the action to one key; whatever it throws is recorded against that key.
     */
    void applyTo(T key) throws Exception;
}
