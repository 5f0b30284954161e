/*
 * Decorates another ExecutorService so that each task handed in through execute, submit, invokeAll
 * or invokeAny is first wrapped, on the submitting thread, with that thread's current gRPC Context
 * and the configured span name. The wrapped task then goes to the delegate, which alone schedules
 * and runs it. Futures, results and exceptions come back from the delegate unchanged. The shutdown
 * and termination calls pass straight through with no wrapping.
 */
package com.elverel.endeavour.client;

import io.grpc.Context;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An executor service whose tasks run in the context of the thread that submitted them, each in a
 * span of the given name (a child of the submitter's current span). A task submitted with no
 * current span starts no trace of its own.
 */
public final class ExecutorServiceWithContext implements ExecutorService {
    /**
     * Does all the real scheduling and running; every submission path here forwards to it after
     * wrapping.
     */
    private final ExecutorService delegate;
    /**
     * Passed to every wrapper this executor creates, so all tasks submitted through one instance
     * share the same span name.
     */
    private final String spanName;

    public ExecutorServiceWithContext(ExecutorService delegate, String spanName) {
        this.delegate = delegate;
        this.spanName = spanName;
    }

    /**
     * Context.current() is read at submit time on the caller's thread, not when a worker picks the
     * task up. A task that sits queued for a long time still carries the context its submitter
     * had.
     */
    private Runnable wrap(Runnable task) {
        return new RunnableWithContext(task, Context.current(), spanName, false);
    }

    private <T> Callable<T> wrap(Callable<T> task) {
        return new CallableWithContext<>(task, Context.current(), spanName, false);
    }

    /**
     * Wraps the callables in the collection's iteration order into a new list. The futures that
     * invokeAll returns therefore line up with the caller's collection. An empty collection gives
     * an empty list, and the delegate handles that as it would any empty input.
     */
    private <T> List<Callable<T>> wrapAll(Collection<? extends Callable<T>> tasks) {
        List<Callable<T>> wrapped = new ArrayList<>(tasks.size());
        for (Callable<T> task : tasks) {
            wrapped.add(wrap(task));
        }
        return wrapped;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(wrap(command));
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        // The delegate returns the tasks it still holds, so these are the wrappers, or the
        // delegate's futures around them, rather than the objects the caller passed in.
        return delegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return delegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return delegate.awaitTermination(timeout, unit);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return delegate.submit(wrap(task));
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        // Only the runnable is wrapped; result is handed to the delegate as given and becomes the
        // future's value once the task completes.
        return delegate.submit(wrap(task), result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return delegate.submit(wrap(task));
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        return delegate.invokeAll(wrapAll(tasks));
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        return delegate.invokeAll(wrapAll(tasks), timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        return delegate.invokeAny(wrapAll(tasks));
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.invokeAny(wrapAll(tasks), timeout, unit);
    }
}
