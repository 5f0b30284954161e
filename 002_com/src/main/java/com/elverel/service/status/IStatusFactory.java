package com.elverel.service.status;

/**
 * Turns the outcome of one status probe into a status.
 *
 * @param <C> what the probe found
 * @param <S> the status type
 */
@FunctionalInterface
public interface IStatusFactory<C, S>
{
    /**
     * @param exception the failure of the probe, or null when it got an answer
     */
    S createStatus(C context, Exception exception);
}
