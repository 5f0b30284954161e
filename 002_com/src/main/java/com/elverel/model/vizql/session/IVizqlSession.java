package com.elverel.model.vizql.session;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap;
import com.elverel.model.vizql.service.handler.BootstrapHandler;
import com.elverel.nativeapi.dll.VQLSessionPtr;

/**
 * Provides access to & information about an active vizql session
 */
public interface IVizqlSession extends AutoCloseable, IImmutableVizqlSession {
    /**
     * Returns the underlying native VQL session.
     */
    VQLSessionPtr getNativeSession();

    /** unlocks vizql session, in case someone forgot to do it while out of the code block.
     *   locking & unlocking manually is strongly discouraged, and this call only protects happy path:
     *   (1) no uncaught exceptions
     *   (2) no recursion on the same thread
     */
    void unlock();

    /**
     * Narrowed from AutoCloseable.close() to throw no checked exception, so try-with-resources
     * blocks need no catch.
     */
    @Override
    void close();

    boolean wasAlreadyBootstrapped();

    void markAsBootstrapped();

    IVizqlSessionAttributes getAttributes();

    /**
     * Can add params that will bootstrap native engine. Call performDeferredBootstrap when you're ready.
     *
     * @param builder under build
     * @param bootstrapHandler to perform the actual bootstrapping, so layering isn't messed up
     */
    void setParamsForDeferredBootstrap(final VizqlWorkerBootstrap.BootstrapWorkerParameters.Builder builder, BootstrapHandler bootstrapHandler);

    /** returns whether or not performDeferredBootstrap will do anything */
    boolean hasDeferredBootstrap();

    /** in case of a pending bootstrap, will perform it. */
    void performDeferredBootstrap();
}
