package com.elverel.domain.publishing.workbook;

/**
 * Allows to attach runnables that will be executed either on success or failure. The actual object type that implements this
 * interface might have specific semantics related with its graceful execution (for example, a first in-first out execution semantics).
 */
public interface IPublishingPostProcessingContext {
    /**
     * Attaches actions that needs to be executed after a successful commit.
     *
     * @param action The runnable method that will executed.
     */
    void doOnSuccess(Runnable action);

    /**
     * Attaches actions that needs to be executed after a failed commit.
     *
     * @param action The runnable method that will executed.
     */
    void doOnFailure(Runnable action);

    /**
     * Attaches actions that needs to be executed after commit (on succeed and failed), in other words, CLEAN UP.
     *
     * @param action The runnable method that will executed.
     */
    void doAlways(Runnable action);
}
