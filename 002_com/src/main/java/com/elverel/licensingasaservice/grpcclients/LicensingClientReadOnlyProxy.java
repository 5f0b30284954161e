package com.elverel.licensingasaservice.grpcclients;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.google.protobuf.Empty;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.laas.v1.GetLicenseInfoResponse;
import com.vallalor.laas.v1.IsOEMLicenseResponse;
import com.vallalor.laas.v1.IsTrialResponse;
import com.vallalor.laas.v1.LAASServiceGrpc;
import com.vallalor.laas.v1.LookupByProductKeyRequest;
import com.vallalor.laas.v1.LookupByProductKeyResponse;
import com.vallalor.laas.v1.LookupCapacitiesAndFilterDuplicatesResponse;
import com.vallalor.laas.v1.NeedValidLicenseResponse;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.licensing.ILicenseInfo;
import com.elverel.domain.licensing.client.ILicensingClientReadOnly;
import com.elverel.license.dll.NoLicenseException;
import com.elverel.licensingasaservice.grpc.ILicensingAsAServiceProtobufConverter;
import com.elverel.licensingasaservice.grpcclients.cachemanagement.ILicensingManagedCache;
import com.elverel.licensingasaservice.grpcclients.cachemanagement.ILicensingModifyEventsBroker;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Implements read-only methods of ILicensingClient as a gRPC client makes calls to the Licensing as a Service service.
 */
@Component("licensingClientReadOnlyProxy")
@ConditionalOnAppConfiguration(key = "features.AtrForServerV1")
public class LicensingClientReadOnlyProxy implements ILicensingClientReadOnly, IGrpcClientValidator {
    private final Logger m_logger = LoggerFactory.getLogger(LicensingClientReadOnlyProxy.class);

    @VisibleForTesting
    static final String LICENSEINFO_CACHE_TTL_SECONDS_KEY  = "licensing.client_license_as_a_service_cache.license_info.ttl_seconds";

    @VisibleForTesting
    static final String NEED_VALID_LICENSE_CACHE_TTL_SECONDS_KEY = "licensing.client_license_as_a_service_cache.need_valid_license.ttl_seconds";

    @VisibleForTesting
    static final String CONFIG_DEFAULT_MAX_RETRIES_COUNT = "licensing.client_license_as_a_service.default_retries_max_count";

    private final IAppConfig m_app;

    private ILicensingAsAServiceProtobufConverter m_licensingAsAServiceProtobufConverter;

    /**
     * Cache of values for LicenseInfo.
     */
    private final LoadingCache<String, ILicenseInfo> m_licenseInfoCache;

    /**
     * Cache of values for NeedValidLicense
     */
    private final LoadingCache<String, Boolean> m_needValidLicenseCache;

    private final ILicensingModifyEventsBroker m_licensingModifyEventsBroker;

    private int m_appConfigMaxRetries;

    private LicensingGrpcClientFactory<ILicensingAsAService> m_grpcClientFactory;

    // Not marking this final because it will be instantiated on reestablishing a valid grpc client
    private ILicensingAsAService m_grpcLicensingAsAServiceClient;

    // This lock is used to prevent multithreaded race conditions on creating a valid grpc client should the
    // client originally encounter a problem.
    private final Lock m_grpcClientLock = new ReentrantLock();

    /**
     * @param appConfig                      An instance of {@link IAppConfig}.
     * @param grpcClientFactory              Produces a client capable of communicating with grpc
     * @param licensingModifyEventsBroker          Broker with which the client caches are registered for invalidation.
     */
    @Autowired
    public LicensingClientReadOnlyProxy(final IAppConfig appConfig,
                        @Qualifier("licensingGrpcClientFactory") LicensingGrpcClientFactory<ILicensingAsAService> grpcClientFactory,
                        final ILicensingAsAServiceProtobufConverter licensingAsAServiceProtobufConverter,
                        final ILicensingModifyEventsBroker licensingModifyEventsBroker) {
        m_logger.debug("Initializing");
        m_app = appConfig;
        m_licensingAsAServiceProtobufConverter = licensingAsAServiceProtobufConverter;
        // The cache builders read their TTL through m_app, so m_app must already be assigned.
        m_licenseInfoCache = buildLicenseInfoCache();
        m_needValidLicenseCache = buildNeedValidLicenseCache();
        // The retry count is read once here. Later configuration changes do not reach the retry
        // clients.
        m_appConfigMaxRetries = m_app.getInt(CONFIG_DEFAULT_MAX_RETRIES_COUNT);
        m_grpcClientFactory = grpcClientFactory;
        m_licensingModifyEventsBroker = licensingModifyEventsBroker;
        // The retry clients take their count from m_appConfigMaxRetries, so that field must be
        // read first. The cache loaders use these retry clients, but caches load lazily, so
        // building the caches earlier is fine.
        initilizeRetryClients();
        registerClientCaches();

        // This re-reads configuration, so the logged TTL can differ from the one the caches were
        // built with.
        m_logger.debug("getLicenseInfoCacheTtlSeconds() = " + getLicenseInfoCacheTtlSeconds());
        m_logger.debug("getNeedValidLicenseCacheTtlSeconds() = " + getNeedValidLicenseCacheTtlSeconds());
    }

    /**
     * The parameter order differs from the autowired constructor so that the two overloads, which
     * take the same four types, stay distinct. This constructor does not register the caches with
     * the broker.
     */
    @VisibleForTesting
    public LicensingClientReadOnlyProxy(final IAppConfig appConfig,
                        final ILicensingAsAServiceProtobufConverter licensingAsAServiceProtobufConverter,
                        final LicensingGrpcClientFactory<ILicensingAsAService> grpcClientFactory,
                        final ILicensingModifyEventsBroker licensingModifyEventsBroker) {
        m_app = appConfig;
        m_licensingAsAServiceProtobufConverter = licensingAsAServiceProtobufConverter;
        m_licenseInfoCache = buildLicenseInfoCache();
        m_needValidLicenseCache = buildNeedValidLicenseCache();
        m_appConfigMaxRetries = m_app.getInt(CONFIG_DEFAULT_MAX_RETRIES_COUNT);
        m_licensingModifyEventsBroker = licensingModifyEventsBroker;
        initilizeRetryClients();
    }

    /**
     * Registers the caches so that when i receive an event to invalidate the cache i am ready.
     */
    private void registerClientCaches() {
        // Invalidation clears only the Guava caches. The secondary needValidLicense value keeps
        // its last setting until the next successful load.
        m_licensingModifyEventsBroker.registerCache(ILicensingManagedCache.ManagedCache.LICENSING_INFO, () -> m_licenseInfoCache.invalidateAll());
        m_licensingModifyEventsBroker.registerCache(ILicensingManagedCache.ManagedCache.NEED_VALID_LICENSE, () -> m_needValidLicenseCache.invalidateAll());
    }

    /**
     * Gets the cache TTL in seconds for the license information.
     *
     * @return The cache TTL in seconds for the license information.
     */
    private int getLicenseInfoCacheTtlSeconds() {
        return m_app.getInt(LICENSEINFO_CACHE_TTL_SECONDS_KEY);
    }

    /**
     * Gets the cache TTL in seconds for the needValidLicense information.
     *
     * @return The cache TTL in seconds for the needValidLicense information.
     */
    private int getNeedValidLicenseCacheTtlSeconds() {
        return m_app.getInt(NEED_VALID_LICENSE_CACHE_TTL_SECONDS_KEY);
    }

    private void initilizeRetryClients() {
        m_licenseInfoRetryClient = new RetryClient<ILicenseInfo>(m_appConfigMaxRetries);
        m_isOemRetryClient = new RetryClient<Boolean>(m_appConfigMaxRetries);
        m_needValidLicenseRetryClient = new RetryClient<Boolean>(m_appConfigMaxRetries);
        m_capacitiesRetryClient = new RetryClient<Map<String, ILicenseInfo>>(m_appConfigMaxRetries);
        m_productKeyRetryClient = new RetryClient<ILicenseInfo>(m_appConfigMaxRetries);
        m_isTrialRetryClient = new RetryClient<Boolean>(m_appConfigMaxRetries);
    }

    private LoadingCache<String, ILicenseInfo> buildLicenseInfoCache() {
        return CacheBuilder.newBuilder()
                .maximumSize(1)
                .expireAfterWrite(getLicenseInfoCacheTtlSeconds(), TimeUnit.SECONDS)
                .build(
                        new CacheLoader<String, ILicenseInfo>() {
                            @Override
                            public ILicenseInfo load(String cacheKey) throws Exception {
                                m_logger.info("Loading LicenseInfoCache.");
                                return LicensingClientReadOnlyProxy.this.fetchLicenseInfo();
                            }
                        }
                );
    }

    /**
     * Gets the server's license information.
     *
     * @return The server's license information.
     */
    @VisibleForTesting
    public ILicenseInfo fetchLicenseInfo() throws ServiceUnavailableException {

        // The client is looked up inside the callable, so each retry attempt picks up a client
        // that may have been rebuilt since the previous attempt.
        Callable<ILicenseInfo> callable = () -> m_licensingAsAServiceProtobufConverter.toLicenseInfoBusinessLayerEntity(getGrpcLicensingAsAServiceClient().getLicenseInfo());

        return executeAndHandleExceptionForClientReadOnlyMethods(m_licenseInfoRetryClient, callable);
    }

    // Whether the current grpc client has been created and validated.
    AtomicBoolean m_validGrpcClientCreated = new AtomicBoolean(false);

    private RetryClient<ILicenseInfo> m_licenseInfoRetryClient;

    private RetryClient<Boolean> m_isOemRetryClient;

    private RetryClient<Boolean> m_needValidLicenseRetryClient;

    /**
     * This creates a valid grpc client if the current one is invalid.
     *
     * @return The grpc client
     */
    private ILicensingAsAService getGrpcLicensingAsAServiceClient() {

        // This provides the following level of protection from calling createInThreadSafeMannerValidatedGrpcClient() in most instances.
        // Should a valid client exist the client is returned without a lock. This saves needless attempts to lock to create a client
        // when there are valid clients being used.
        if (m_grpcLicensingAsAServiceClient == null || m_validGrpcClientCreated.get() == false) {
            // Client hasn't been assigned or is found to be invalid.
            m_logger.info("getGrpcLicensingAsAServiceClient() - Attempting to create valid gRPC client");
            createInThreadSafeMannerValidatedGrpcClient();
        } else {
            // Client exists and seems valid
            m_logger.debug("getGrpcLicensingAsAServiceClient() - Validated gRPC client already exists");
        }

        return m_grpcLicensingAsAServiceClient;
    }

    /**
     * This function should only be called by the first pass thread that finds an invalid or missing m_grpcLicensingAsAServiceClient,
     * all other threads should block.
     * This instantiates a gRPC client to replace stale references pointing to dead sockets.
     * It blocks all callers while it tries to reconnect to the server. It will time out if it fails to make a valid gRPC call after
     * a consecutive 30 seconds of retries.
     */
    private void createInThreadSafeMannerValidatedGrpcClient() {
        // this method is currently called by client methods which need a working client

        // While it is executing the gRPC client should be created and in a valid state
        // This is done to stop multiple concurrent calls from clobbering the grpc client

        // This should block all but one thread.
        try {
            m_logger.info("createInThreadSafeMannerValidatedGrpcClient() - acquiring through m_grpcClientLock.lock()");
            m_grpcClientLock.lock();
            m_logger.info("createInThreadSafeMannerValidatedGrpcClient() - m_grpcClientLock.lock() acquired.Other threads should wait.");

            // It is possible that a thread which is holding up other threads already ran this through and set
            // m_validGrpcClientCreated to true, so we need to double-check - i.e. we don't continue to
            // re-establish the client after the last thread initialized a valid client.
            // The lock is released by the finally clause.
            if (m_validGrpcClientCreated.get() == true) {
                m_logger.info("createInThreadSafeMannerValidatedGrpcClient() - releasing lock through m_grpcClientLock.unlock() as m_validGrpcClientCreated = " + m_validGrpcClientCreated);
                return;
            }

            // Worst case with these values is 3 attempts of (2 s buffer + 10 s sleep) = 36 s plus
            // call time before the exception is thrown. The lock is held the whole time, so every
            // caller needing a client waits that long.
            int sleepRetryTimeSeconds = 10;
            int maxRetryTimesToValidateGrpcClient = 3;
            int retryAttempt = 0;
            int bufferTimeSeconds = 2;
            // If the last retry attempt to fix the client runs out then we need to throw this as the cause in
            // the GrpcClientBadStateException.
            IllegalStateException grpcClientBadStateCause = null;

            while (retryAttempt < maxRetryTimesToValidateGrpcClient) {
                try {
                    // The new client replaces the field before validation. On the fast path,
                    // concurrent readers are not blocked by the lock, so they can see this client
                    // before it is validated.
                    m_grpcLicensingAsAServiceClient = m_grpcClientFactory.getGrpcClient(ILicensingAsAService.class);

                    // Buffer time to allow the grpc client to sufficiently initialize in the work done above
                    RetryClient.sleepMillis(bufferTimeSeconds * 1000);

                    // Validation is done as a double check as the first call to the grpc service can fail because
                    // the recreated grpc client is not quite ready yet
                    m_logger.info("m_grpcLicensingAsAServiceClient being intialized.");
                    validateArbitrarilyChosenMethodOnGrpcClient(m_grpcLicensingAsAServiceClient);
                    m_logger.info("m_grpcLicensingAsAServiceClient being validated using method m_grpcLicensingAsAServiceClient.needValidLicense().");
                    m_validGrpcClientCreated.set(true);
                    m_logger.info("m_grpcLicensingAsAServiceClient is now validated through happy path execution of method.");
                    break;
                } catch (RetryClient.GrpcClientBadStateException illegalStateExceptionInItself) {
                    m_logger.warn("The gRpc Client is currently in an invalid state.Trying to reestablish in " + sleepRetryTimeSeconds + " seconds.");
                    // The cause is cast without a check; it is stored as the cause of the
                    // exception thrown once all attempts fail.
                    grpcClientBadStateCause = (IllegalStateException)illegalStateExceptionInItself.getCause();
                    RetryClient.sleepMillis(sleepRetryTimeSeconds * 1000);
                    retryAttempt++;
                } catch (IllegalStateException ise) {
                    m_logger.warn("The gRpc Client is currently in an invalid state.Trying to reestablish in " + sleepRetryTimeSeconds + " seconds.");
                    grpcClientBadStateCause = ise;
                    RetryClient.sleepMillis(sleepRetryTimeSeconds * 1000);
                    retryAttempt++;
                } catch (Exception e) {
                    // must be some sort of unchecked exception being thrown but not an illegalstateexception - i.e. leave it to something else to handle it.
                    m_validGrpcClientCreated.set(true);
                    m_logger.warn("m_grpcLicensingAsAServiceClient is now validated as an Exception was thrown but was not a RetryClient.GrpcClientBadStateException.", e);
                    break;
                }
            }

            // The flag stays false after the throw, so the next caller repeats the whole
            // create-and-validate sequence.
            if (m_validGrpcClientCreated.get() == false) {
                // We weren't even able to get past the validation step
                String failedGrpcClientMessage = "gRpc Client could not be fixed after " + maxRetryTimesToValidateGrpcClient + " retries sleeping for " + sleepRetryTimeSeconds + " at a time. Original cause logged here.";
                m_logger.error(failedGrpcClientMessage, grpcClientBadStateCause);
                throw new RetryClient.GrpcClientBadStateException(failedGrpcClientMessage,grpcClientBadStateCause);
            }
        } finally {
            m_logger.info("createInThreadSafeMannerValidatedGrpcClient() - releasing lock through m_grpcClientLock.unlock() through finally clause with m_validGrpcClientCreated = " + m_validGrpcClientCreated);
            m_grpcClientLock.unlock();
        }
    }

    /**
     * This method is here to validate a call to a the same grpc client service that is being used for all other calls
     * to the grpc service from the proxy. This said, there is nothing special about needValidLicense() except for
     * reusing it's secondary cache, which is updated with the fetched value.
     * @param grpcLicensingAsAServiceClient the grpc client to validate
     */
    private void validateArbitrarilyChosenMethodOnGrpcClient(ILicensingAsAService grpcLicensingAsAServiceClient) {
        Callable<Boolean> callable = () -> m_licensingAsAServiceProtobufConverter.toNeedValidLicenseBusinessEntity(grpcLicensingAsAServiceClient.needValidLicense());
        // This uses a count of 1 instead of the configured maximum, so the outer loop in
        // createInThreadSafeMannerValidatedGrpcClient sets the pacing between attempts.
        RetryClient<Boolean> validatorRetryClient = new RetryClient<Boolean>(1);

        boolean needValidLicenseFetchedValue = RetryClient.executeAndHandleUnavailableServiceForReadOnlyMethods(validatorRetryClient, callable, m_logger);
        // This seeds the value that contended needValidLicense() callers read. It does not fill
        // m_needValidLicenseCache.
        m_needValidLicenseAtomicSecondaryCachedValue.set(needValidLicenseFetchedValue);
    }

    /**
     * This method is here to establish a valid grpc client when one does not exist.
     */
    @Override
    public void ensureValidGrpcClientCanBeEstablished() {
        // This can block for the full rebuild time and throws GrpcClientBadStateException if the
        // client cannot be validated. If the flag is already true, nothing is checked.
        String logMessage = "ensureValidGrpcClientCanBeEstablished() - m_validGrpcClientCreated = " + m_validGrpcClientCreated.get();
        m_logger.info(logMessage);
        if (m_validGrpcClientCreated.get() == false) {
            createInThreadSafeMannerValidatedGrpcClient();
        }
        // if m_validGrpcClientCreated is true it still may have problems but it is impossible to
        // tell whether it does have problems or not until we actually try and call the relevant read only methods
    }

    @Override
    public ILicenseInfo getLicenseInfo() {
        try {
            m_logger.debug("Before Cache - getLicenseInfo()");
            // There is only this one fixed key, which is why the cache holds at most one entry.
            // Any load failure arrives wrapped in UncheckedExecutionException and is replaced by
            // NoLicenseException, dropping the cause. A failed load is not cached, so the next
            // call tries again.
            ILicenseInfo result = m_licenseInfoCache.getUnchecked("ServerLicenseInfoCacheKey");
            m_logger.debug("After Cache - getLicenseInfo()");
            return result;
        } catch (UncheckedExecutionException ex) {
            throw new NoLicenseException();
        }
    }

    @Override
    public boolean isOemLicense() {
        Callable<Boolean> callable = () -> m_licensingAsAServiceProtobufConverter.toIsOemLicenseBusinessEntity(getGrpcLicensingAsAServiceClient().isOEMLicense());
        return executeAndHandleExceptionForClientReadOnlyMethods(m_isOemRetryClient, callable);
    }

    // Last known needValidLicense value, returned while another thread holds m_needValidLicenseLock.
    private final AtomicBoolean m_needValidLicenseAtomicSecondaryCachedValue = new AtomicBoolean(true);
    private final ReentrantLock m_needValidLicenseLock = new ReentrantLock();
    private RetryClient<Map<String, ILicenseInfo>> m_capacitiesRetryClient;
    private RetryClient<ILicenseInfo> m_productKeyRetryClient;
    private RetryClient<Boolean> m_isTrialRetryClient;

    /**
     * Returns the needValidLicense value from the cache. While another thread is loading it, the backup cached
     * value is returned instead of blocking.
     * @return  the needValidLicense cached value if it exists.
     */
    @Override
    public boolean needValidLicense() {
        // tryLock never blocks. Because the cache load below runs while this lock is held, a load
        // that is rebuilding the client can take tens of seconds. Other callers get the last known
        // value during that time.
        if (m_needValidLicenseLock.tryLock() == false) {
            // Only one thread at a time performs the work; if we can't get the lock we return the last known value.
            return m_needValidLicenseAtomicSecondaryCachedValue.get();
        } else {
            try {
                boolean needValidLicenseCachedValue = m_needValidLicenseCache.getUnchecked("NeedValidLicenseCacheKey");
                m_needValidLicenseAtomicSecondaryCachedValue.set(needValidLicenseCachedValue);
                return needValidLicenseCachedValue;
            }
            catch(UncheckedExecutionException ex) {
                Throwable cause = ex.getCause();
                // Bad-state and no-license failures both answer true, and the secondary value is
                // left as it was. Any other cause is rethrown.
                if(cause instanceof  RetryClient.GrpcClientBadStateException) {
                    return true;
                } else if(cause instanceof  NoLicenseException) {
                    return true;
                } else {
                    throw ex;
                }
            }
            finally {
                m_needValidLicenseLock.unlock();
            }
        }
    }

    private LoadingCache<String, Boolean> buildNeedValidLicenseCache() {
        return CacheBuilder.newBuilder()
                .maximumSize(1)
                .expireAfterWrite(getNeedValidLicenseCacheTtlSeconds(),TimeUnit.SECONDS)
                .build(
                        new CacheLoader<String, Boolean>() {
                            @Override
                            public Boolean load(String cacheKey) throws Exception {
                                m_logger.info("Loading NeedValidLicense Value.");
                                return LicensingClientReadOnlyProxy.this.fetchNeedValidLicense();
                            }
                        }
                );
    }

    /**
     * This method fetches the value from the Licensing as a Service microservice, the cache should
     * call this method.
     * @return the latest value from the gRPC service.
     */
    @VisibleForTesting
    public boolean fetchNeedValidLicense() throws ServiceUnavailableException {

        Callable<Boolean> callable = () -> m_licensingAsAServiceProtobufConverter.toNeedValidLicenseBusinessEntity(getGrpcLicensingAsAServiceClient().needValidLicense());

        return executeAndHandleExceptionForClientReadOnlyMethods(m_needValidLicenseRetryClient, callable);
    }

    @Override
    public Map<String, ILicenseInfo> lookupCapacitiesAndFilterDuplicates() {
        try {
            Callable<Map<String, ILicenseInfo>> callable = () -> m_licensingAsAServiceProtobufConverter.toLookupCapacitiesAndFilterDuplicatesBusinessLayerEntity(getGrpcLicensingAsAServiceClient().lookupCapacitiesAndFilterDuplicates());
            Map<String, ILicenseInfo> licenseCapacities = executeAndHandleExceptionForClientReadOnlyMethods(m_capacitiesRetryClient, callable);
            // A null result becomes an empty immutable map, so callers never receive null.
            return licenseCapacities != null ? licenseCapacities : Map.of();
        } catch (RetryClient.GrpcClientBadStateException gcbse) {
            return Map.of(); // return something that can be easily ignored and on which the calling driver behaves a certain way
        } catch (NoLicenseException nle) {
            return Map.of(); // return something that can be easily ignored and on which the calling driver behaves a certain way
        }
    }

    @Override
    public ILicenseInfo lookupByProductKey(final String serial) {
        Callable<ILicenseInfo> callable = () -> {
            // Protobuf setters reject null, so a null serial throws NullPointerException inside
            // the callable, during the retried call.
            LookupByProductKeyRequest request = LookupByProductKeyRequest.newBuilder().setSerial(serial).build();
            ILicenseInfo licenseInfo = m_licensingAsAServiceProtobufConverter.toLicenseInfoBusinessLayerEntity(getGrpcLicensingAsAServiceClient().lookupByProductKey(request));
            return licenseInfo;
        };

        return executeAndHandleExceptionForClientReadOnlyMethods(m_productKeyRetryClient, callable);
    }

    @Override
    public boolean isTrial() {
        Callable<Boolean> callable = () -> m_licensingAsAServiceProtobufConverter.toIsTrialBusinessEntity(getGrpcLicensingAsAServiceClient().isTrial());
        return executeAndHandleExceptionForClientReadOnlyMethods(m_isTrialRetryClient, callable);
    }

    /***
     * This wraps code for gRPC client read only calls.
     *
     * It picks out the particular "GrpcClientBadStateException" exception from the retry client
     * should the retry client exhaust itself looking for a fully-functional gRPC call.
     * This should occur when the connection has been lost between the client and the server.
     *
     * @param <T> The passed in type created as part of create callable.
     *
     */
    private <T> T executeAndHandleExceptionForClientReadOnlyMethods(RetryClient<T> retryClient, Callable<T> callable) {

        try {
            return RetryClient.executeAndHandleUnavailableServiceForReadOnlyMethods(retryClient, callable, m_logger);
        } catch(RetryClient.GrpcClientBadStateException gcbse) {
            // Reset the client so that the next call re-establishes it, then rethrow.
            m_logger.warn("Lost connection to Activation Service, reset the grpc client.");
            // Clearing both the client and the flag sends the next
            // getGrpcLicensingAsAServiceClient() call down the locked path that rebuilds the
            // client. The reset runs without m_grpcClientLock.
            m_grpcLicensingAsAServiceClient = null;
            m_validGrpcClientCreated.set(false);
            throw gcbse;
        }
    }

    // These methods are all read-only from the Web Server and call out to the Licensing As a Service Microservice
    @GrpcRemotableService(serviceName = "activationservice", grpcServiceClass = LAASServiceGrpc.class)
    @VisibleForTesting
    public interface ILicensingAsAService {

        /**
         * The no-argument calls send Empty. lookupByProductKey passes its own request message
         * instead.
         */
        @GrpcRemotableMethod(requestName = "getLicenseInfo", requestMessageClass = Empty.class)
        GetLicenseInfoResponse getLicenseInfo();

        @GrpcRemotableMethod(requestName = "isOEMLicense", requestMessageClass = Empty.class)
        IsOEMLicenseResponse isOEMLicense();

        @GrpcRemotableMethod(requestName = "needValidLicense", requestMessageClass = Empty.class)
        NeedValidLicenseResponse needValidLicense();

        @GrpcRemotableMethod(requestName = "isTrial", requestMessageClass = Empty.class)
        IsTrialResponse isTrial();

        @GrpcRemotableMethod(requestName = "lookupCapacitiesAndFilterDuplicates", requestMessageClass = Empty.class)
        LookupCapacitiesAndFilterDuplicatesResponse lookupCapacitiesAndFilterDuplicates();

        @GrpcRemotableMethod(requestName = "lookupByProductKey")
        LookupByProductKeyResponse lookupByProductKey(LookupByProductKeyRequest request);
    }

}
