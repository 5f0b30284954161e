/*
 * Answers admin read-only licensing queries. It lists license servers and product-key serials from
 * a remote activation service over gRPC, builds entitlement info locally, and forwards the
 * remaining queries to LicensingClientReadOnlyProxy. Each remote query runs in a Callable through
 * its own RetryClient, and the injected converter turns the protobuf response into a
 * business-layer map. The gRPC client is built lazily after the delegate, acting as validator,
 * approves it, and it is dropped after a bad-state failure so it is rebuilt later. The two remote
 * queries never surface bad-state or no-license failures; callers get an empty map instead.
 */
package com.elverel.licensingasaservice.grpcclients;

import com.google.protobuf.Empty;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.laas.v1.GetProductKeySerialsResponse;
import com.vallalor.laas.v1.LAASServiceGrpc;
import com.vallalor.laas.v1.LookupServersAndFilterDuplicatesResponse;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.licensing.EntitlementLicenseInfo;
import com.elverel.domain.licensing.IEntitlementLicenseInfo;
import com.elverel.domain.licensing.ILicenseInfo;
import com.elverel.domain.licensing.client.ILicensingClientLocalMachine;
import com.elverel.domain.licensing.client.LicensingAdminReadOnlyBase;
import com.elverel.license.dll.NoLicenseException;
import com.elverel.licensingasaservice.grpc.ILicensingAsAServiceProtobufConverter;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("licensingAdminReadOnlyProxy")
@ConditionalOnAppConfiguration(key = "features.AtrForServerV2")
public class LicensingAdminReadOnlyProxy extends LicensingAdminReadOnlyBase
{
    private final Logger m_logger = LoggerFactory.getLogger(LicensingAdminReadOnlyProxy.class);

    //spring injected
    private final LicensingGrpcClientFactory<ILicensingAsAService> m_grpcClientFactory;
    /**
     * Null until the first remote query, and reset to null by
     * executeAndHandleExceptionForAdminReadOnlyMethods on a bad client state.
     */
    private ILicensingAsAService m_grpcLicensingAsAServiceClient; // grpc proxy generated in code for admin interface
    /**
     * There is one retry client per result type because RetryClient is generic; both use the same
     * configured retry count.
     */
    private final RetryClient<Map<String, ILicenseInfo>> m_serversRetryClient;
    private final RetryClient<Map<String, String>> m_getProductKeySerialsClient;
    private final LicensingClientReadOnlyProxy m_licensingClientReadOnlyProxyDelegate; /*delegate to Client Read Only for calls Service does not implement*/
    private final ILicensingAsAServiceProtobufConverter m_licensingAsAServiceProtobufConverter;
    private final IGrpcClientValidator m_grpcClientValidator;
    private final int m_appConfigMaxRetries;
    private final ILicensingClientLocalMachine m_licensingClientLocalMachine;

    static final String CONFIG_DEFAULT_MAX_RETRIES_COUNT = "licensing.client_license_as_a_service.default_retries_max_count";

    @GrpcRemotableService(serviceName = "activationservice", grpcServiceClass = LAASServiceGrpc.class)
    public interface ILicensingAsAService
    {
        @GrpcRemotableMethod(requestName = "lookupServersAndFilterDuplicates", requestMessageClass = Empty.class)
        LookupServersAndFilterDuplicatesResponse lookupServersAndFilterDuplicates();

        @GrpcRemotableMethod(requestName = "getProductKeySerials", requestMessageClass = Empty.class)
        GetProductKeySerialsResponse getProductKeySerials();
    }

    @Autowired
    public LicensingAdminReadOnlyProxy(
            final IAppConfig appConfig,
            @Qualifier("licensingGrpcClientFactory")
            final LicensingGrpcClientFactory<LicensingClientReadOnlyProxy.ILicensingAsAService> grpcClientFactory,
            @Qualifier("licensingGrpcClientFactory")
            final LicensingGrpcClientFactory<ILicensingAsAService> grpcAdminFactory,
            @Qualifier("serverProductKeyService")
            final ILicensingClientLocalMachine licensingClientLocalMachine,
            final ILicensingAsAServiceProtobufConverter licensingAsAServiceProtobufConverter,
            final LicensingClientReadOnlyProxy licensingClientReadOnlyProxy)
    {
        m_licensingClientReadOnlyProxyDelegate = licensingClientReadOnlyProxy;
        m_licensingAsAServiceProtobufConverter = licensingAsAServiceProtobufConverter;

        // values specified are the number of retries
        m_appConfigMaxRetries = appConfig.getInt(CONFIG_DEFAULT_MAX_RETRIES_COUNT);

        // additionally need the admin one to access grpc Admin-interface to ActivationService
        m_grpcClientFactory = grpcAdminFactory;
        m_getProductKeySerialsClient = new RetryClient<Map<String, String>>(m_appConfigMaxRetries);
        m_serversRetryClient = new RetryClient<Map<String, ILicenseInfo>>(m_appConfigMaxRetries);

        m_licensingClientLocalMachine = licensingClientLocalMachine;
        // The client read-only proxy doubles as the validator, so both proxies share one check
        // before a gRPC client is created.
        m_grpcClientValidator = licensingClientReadOnlyProxy;

        m_logger.debug("Initializing");
    }

    @Override
    public Map<String, String> getProductKeySerials()
    {
        try
        {
            // The client fetch sits inside the Callable, so validation, creation and the
            // two-second wait all run under the retry handling.
            final Callable<Map<String, String>> callable = () -> m_licensingAsAServiceProtobufConverter.toGetProductKeySerialsBusinessLayerEntity(getGrpcLicensingAsAServiceClient().getProductKeySerials());
            final Map<String, String> productKeySerials = executeAndHandleExceptionForAdminReadOnlyMethods(m_getProductKeySerialsClient, callable);
            // A null result becomes an empty immutable map, so callers never get null and cannot
            // modify the fallback.
            return productKeySerials != null ? productKeySerials : Map.of();
        }
        catch (RetryClient.GrpcClientBadStateException gcbse)
        {
            // The helper has already nulled the cached client before rethrowing, so swallowing the
            // exception here keeps the reset; the caller just sees no serials.
            return Map.of();
        }
        catch (NoLicenseException nle) // just return an empty map
        {
            return Map.of();
        }
    }

    @Override
    public Map<String, ILicenseInfo> lookupServersAndFilterDuplicates()
    {
        try
        {
            // Same pattern as getProductKeySerials, with its own retry client and converter
            // method.
            final Callable<Map<String, ILicenseInfo>> callable = () -> m_licensingAsAServiceProtobufConverter.toLookupServersAndFilterDuplicatesBusinessLayerEntity(getGrpcLicensingAsAServiceClient().lookupServersAndFilterDuplicates());
            final Map<String, ILicenseInfo> licenseServers = executeAndHandleExceptionForAdminReadOnlyMethods(m_serversRetryClient, callable);
            return licenseServers != null ? licenseServers : Map.of();
        }
        catch (RetryClient.GrpcClientBadStateException gcbse)
        {
            return Map.of();
        }
        catch (NoLicenseException nle) // just return an empty map
        {
            return Map.of();
        }
    }

    /**
     * Given a serial and a LicenseInfo object, get an Entitlement info.
     * This method implementation creates an entitlement info based on the specified input parameters
     */
    @Override
    public IEntitlementLicenseInfo getEntitlementLicenseInfo(final String serial, final ILicenseInfo licenseInfo)
    {
        // No remote call is made; the entitlement is built from the arguments alone.
        return EntitlementLicenseInfo.EntitlementLicenseInfoFactory.getEntitlementLicenseInfo(serial, licenseInfo);
    }

    /**
     * Only a bad client state is handled here, by clearing the cached client and rethrowing it.
     * Every other exception from the read-only retry path reaches the caller unchanged.
     */
    private <T> T executeAndHandleExceptionForAdminReadOnlyMethods(final RetryClient<T> retryClient, final Callable<T> callable)
    {
        try
        {
            // Uses the read-only variant of the RetryClient helper, not the one the modifier proxy
            // uses.
            return RetryClient.executeAndHandleUnavailableServiceForReadOnlyMethods(retryClient, callable, m_logger);
        }
        catch(RetryClient.GrpcClientBadStateException gcbse)
        {
            m_logger.warn("Lost connection to Activation Service, reset the grpc client.");
            m_grpcLicensingAsAServiceClient = null;
            throw gcbse;
        }
    }

    /**
     * Gets the gRPC client to talk to Activation Service, using the admin interface.
     * @return ILicensingAsAService gRPC client
     */
    private ILicensingAsAService getGrpcLicensingAsAServiceClient()
    {
        // On first use or after a reset, validate through the delegate, then create from the admin
        // factory, then wait before the first request.
        if (m_grpcLicensingAsAServiceClient == null)
        {
            m_logger.info("getGrpcLicensingAsAServiceClient() -- Creating gRPC client");

            // make sure that we have a way to get a valid GrpcClient before proceeding
            m_grpcClientValidator.ensureValidGrpcClientCanBeEstablished();
            // Reached only if the validation call returns normally.
            m_logger.info("getGrpcLicensingAsAServiceClient() -- ensureGrpcClientCanBeEstablished() succeeded.");

            m_grpcLicensingAsAServiceClient = m_grpcClientFactory.getGrpcClient(ILicensingAsAService.class);

            // adding a 2 sec wait for the newly created grpc client before the first client request is made
            final int bufferTimeSeconds = 2;
            // 2 × 1000 = 2000 ms, spent only when a new client is built.
            RetryClient.sleepMillis(bufferTimeSeconds * 1000 /* ms */);
        }
        else
        {
            m_logger.debug("gRPC client already exists");
        }

        return m_grpcLicensingAsAServiceClient;
    }


    // BEGIN delegate to Client Read Only Proxy methods

    @Override
    public ILicenseInfo getLicenseInfo() { return m_licensingClientReadOnlyProxyDelegate.getLicenseInfo(); }

    /**
     * These delegates add no retry or empty-map fallback; results and exceptions come straight
     * from the client read-only proxy.
     */
    @Override
    public boolean isOemLicense() { return m_licensingClientReadOnlyProxyDelegate.isOemLicense(); }

    @Override
    public boolean needValidLicense() { return m_licensingClientReadOnlyProxyDelegate.needValidLicense(); }

    @Override
    public boolean isTrial() { return m_licensingClientReadOnlyProxyDelegate.isTrial(); }

    @Override
    public Map<String, ILicenseInfo> lookupCapacitiesAndFilterDuplicates() { return m_licensingClientReadOnlyProxyDelegate.lookupCapacitiesAndFilterDuplicates(); }

    // exceptions propagated up the stack
    @Override
    public ILicenseInfo lookupByProductKey(final String serial) { return m_licensingClientReadOnlyProxyDelegate.lookupByProductKey(serial); }

    /**
     * Gives the base class the bean injected under the serverProductKeyService qualifier.
     */
    @Override
    protected ILicensingClientLocalMachine getLicensingClientLocalMachine()
    {
        return m_licensingClientLocalMachine;
    }

}
