package com.elverel.domain.observers;

/**
 * Is told about changes of one kind.
 *
 * @param <T> what describes a change
 */
public interface IObserver<T> {

    void notify(T data);
}
