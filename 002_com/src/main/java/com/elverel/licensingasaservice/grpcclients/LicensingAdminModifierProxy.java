/*
 * Sends license activation, return and trial-activation requests to a remote activation service
 * over gRPC, and announces each success on a modify-events broker. Each public modifier puts its
 * remote call and its broker notification in a Callable and passes it to one shared helper. The
 * helper runs it through a RetryClient and turns failures into licensing exceptions. The gRPC
 * client is built lazily on first use and cleared when the retry layer reports a bad client state,
 * so the next call rebuilds it. Offline and ASR flows throw NotImplementedException, and license
 * resync does nothing.
 */
package com.elverel.licensingasaservice.grpcclients;

import com.google.common.annotations.VisibleForTesting;
import com.google.protobuf.Empty;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;
import com.vallalor.laas.v1.LAASServiceGrpc;
import com.vallalor.laas.v1.LicenseKey;
import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.service.StatusException;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.licensing.client.ILicensingAdminModifier;
import com.elverel.licensingasaservice.grpc.LicensingGRPCExceptionConverter;
import com.elverel.licensingasaservice.grpcclients.cachemanagement.ILicensingModifyEventsBroker;

import java.util.concurrent.Callable;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Admin Modifier Client with Grpc-client implementation.
 */
@Component("licensingAdminModifierProxy")
@ConditionalOnAppConfiguration(key = "features.AtrForServerV2")
public class LicensingAdminModifierProxy implements ILicensingAdminModifier
{
    private final Logger m_logger = LoggerFactory.getLogger(LicensingAdminModifierProxy.class);

    /**
     * Used only to read the retry count, so it must be assigned before initializeRetryClients
     * runs.
     */
    private final IAppConfig m_app;

    /**
     * Config key for the integer retry count; the admin read-only proxy reads the same key.
     */
    static final String CONFIG_DEFAULT_MAX_RETRIES_COUNT = "licensing.client_license_as_a_service.default_retries_max_count";

    //spring injected
    private LicensingGrpcClientFactory<ILicensingAsAServiceAdminModifier> m_grpcClientFactory;
    /**
     * Null until the first remote call builds it, and set back to null after a bad-state failure
     * so the next call builds a new one.
     */
    private ILicensingAsAServiceAdminModifier m_grpcLicensingAsAServiceClient; // grpc proxy generated in code for admin Modifier interface
    private final ILicensingModifyEventsBroker m_licensingModifyEventsBroker;
    private final IGrpcClientValidator m_grpcClientValidator;

    /**
     * One retry client, typed Void, shared by all three modifier calls because none of them
     * returns a value.
     */
    private RetryClient<Void> m_generalRetryClient;

    @Autowired
    public LicensingAdminModifierProxy(
            final IAppConfig appConfig,
            @Qualifier("licensingGrpcClientFactory")
            final LicensingGrpcClientFactory<ILicensingAsAServiceAdminModifier> grpcClientFactory,
            final ILicensingModifyEventsBroker licensingModifyEventsBroker,
            final IGrpcClientValidator grpcClientValidator)
    {
        m_logger.debug("Initializing Licensing Admin Modifier Proxy");
        m_app = appConfig;
        m_grpcClientFactory = grpcClientFactory;

        m_licensingModifyEventsBroker = licensingModifyEventsBroker;

        m_grpcClientValidator = grpcClientValidator;

        initializeRetryClients();
    }

    // Construct directly without all the spring magic during tests
    @VisibleForTesting
    LicensingAdminModifierProxy(
            final IAppConfig appConfig,
            final ILicensingAsAServiceAdminModifier lassServiceClient,
            final ILicensingModifyEventsBroker licensingModifyEventsBroker,
            final IGrpcClientValidator grpcClientValidator)
    {
        m_app = appConfig;
        // Must follow the m_app assignment, because initializeRetryClients reads the retry count
        // through m_app.
        initializeRetryClients();

        // With the client supplied up front, getGrpcLicensingAsAServiceClient finds it non-null
        // and returns it without validating, building or waiting.
        m_grpcLicensingAsAServiceClient = lassServiceClient;

        m_licensingModifyEventsBroker = licensingModifyEventsBroker;

        m_grpcClientValidator = grpcClientValidator;
    }

    /**
     * Each method is bound by annotation to a request name on the activation service. activate and
     * returnLicense send the serial wrapped in a LicenseKey; activateTrial takes no argument, so
     * its request message is Empty.
     */
    @VisibleForTesting
    @GrpcRemotableService(serviceName = "activationservice", grpcServiceClass = LAASServiceGrpc.class)
    public interface ILicensingAsAServiceAdminModifier
    {
        @GrpcRemotableMethod(requestName = "activate")
        void activate(final LicenseKey licenseKey);

        @GrpcRemotableMethod(requestName = "returnLicense")
        void returnLicense(final LicenseKey licenseKey);

        @GrpcRemotableMethod(requestName = "activateTrial", requestMessageClass = Empty.class)
        void activateTrial();
    }

    /**
     * Both constructors call this, so the retry count is read once and stays fixed for the proxy's
     * lifetime.
     */
    private void initializeRetryClients()
    {
        // values specified are the number of retries
        m_generalRetryClient = new RetryClient<Void>(m_app.getInt(CONFIG_DEFAULT_MAX_RETRIES_COUNT));
    }

    @Override
    public void activate(final String serial)
    {
        // Callables rather than Functions, to allow for void return value
        final Callable<Void> callable = () ->
        {
            // The client is fetched inside the Callable, so building it, including its two-second
            // wait, also falls under the retry and exception handling.
            getGrpcLicensingAsAServiceClient().activate(LicenseKey.newBuilder().setLicenseKey(serial).build());
            // The event is sent only after activate returns without throwing.
            m_licensingModifyEventsBroker.notify(ILicensingModifyEventsBroker.ModifyLicenseEvent.ACTIVATE_LICENSE);
            return null;
        };

        executeAndHandleExceptionForModifierMethods(callable);
    }

    @Override
    public void returnLicense(final String serial)
    {
        // Callables rather than Functions, to allow for void return value
        final Callable<Void> callable = () ->
        {
            getGrpcLicensingAsAServiceClient().returnLicense(LicenseKey.newBuilder().setLicenseKey(serial).build());
            // As in activate, RETURN_LICENSE is announced only after the remote return succeeds.
            m_licensingModifyEventsBroker.notify(ILicensingModifyEventsBroker.ModifyLicenseEvent.RETURN_LICENSE);
            return null;
        };

        executeAndHandleExceptionForModifierMethods(callable);
    }

    /**
     * Returns at once, with no remote call and no broker event.
     */
    @Override
    public void resyncLicenses()
    {
        // Not done by ServerV2
    }

    @Override
    public void activateTrial()
    {
        // Callables rather than Functions, to allow for void return value
        final Callable<Void> callable = () ->
        {
            getGrpcLicensingAsAServiceClient().activateTrial();
            m_licensingModifyEventsBroker.notify(ILicensingModifyEventsBroker.ModifyLicenseEvent.ACTIVATE_TRIAL);
            return null;
        };

        executeAndHandleExceptionForModifierMethods(callable);
    }

    /**
     * ClientException and StatusException become licensing exceptions through the converter. A bad
     * client state clears the cached client and is rethrown unchanged. Anything else becomes a
     * license.dll Exception with code 100. The specific catches must come before the catch of
     * Exception, or Java rejects them as unreachable.
     */
    private void executeAndHandleExceptionForModifierMethods(final Callable<Void> callable)
    {
        try
        {
            RetryClient.executeAndHandleUnavailableService(m_generalRetryClient, callable, m_logger);
        }
        catch(final ClientException ce)
        {
            throw LicensingGRPCExceptionConverter.convertGRPCClientExceptionToLicensingException(ce);
        }
        catch(final StatusException se)
        {
            throw LicensingGRPCExceptionConverter.convertGRPCServiceExceptionToLicensingException(se);
        }
        catch(RetryClient.GrpcClientBadStateException gcbse)
        {
            m_logger.warn("Lost connection to Activation Service, reset the grpc client.");
            // Clearing the field makes the next getGrpcLicensingAsAServiceClient call validate and
            // build a fresh client.
            m_grpcLicensingAsAServiceClient = null;
            throw gcbse;
        }
        catch(final Exception e)
        {
            m_logger.error("UNEXPECTED ERROR: LicensingAdminModifierProxy failed to connect to ActivationService.", e);
            final Throwable cause = e.getCause();
            // The cause's message wins: an exception wrapping a cause whose message is "timeout"
            // yields "timeout". With no cause, e's own message is used.
            final String exceptionMessage = (cause != null ? cause.getMessage() : e.getMessage());
            // Fully qualified so it does not clash with java.lang.Exception, which this block
            // catches.
            throw new com.elverel.license.dll.Exception(100, exceptionMessage);
        }
    }

    /**
     * This and the offline and ASR operations below always throw, so callers cannot use this proxy
     * for those flows.
     */
    @Override
    public boolean processOfflineActivationResponse(final String request)
    {
        throw new NotImplementedException("Process Offline Activation Response operation not support for Server ATR");
    }

    @Override
    public boolean processASRActivationResponse()
    {
        throw new NotImplementedException("Process ASR Activation Response operation not support for Server ATR");
    }

    @Override
    public void processOfflineReturnResponse(final String request)
    {
        throw new NotImplementedException("Process Offline Return Response operation not support for Server ATR");
    }

    @Override
    public String generateOfflineActivationRequest(final String serialNumber)
    {
        throw new NotImplementedException("Generate Offline Activation Request operation not support for Server ATR");
    }

    @Override
    public String generateOfflineReturnRequest(final String serialNumber)
    {
        throw new NotImplementedException("Generate Offline Return Request operation not support for Server ATR");
    }

    /**
     * Gets the gRPC client to talk to Activation Service, using Modifier interface.
     * @return ILicensingAsAServiceAdminModifier gRPC client
     */
    private ILicensingAsAServiceAdminModifier getGrpcLicensingAsAServiceClient()
    {
        // Lazy build on first use or after a reset: validate first, then create from the factory,
        // then wait.
        if (m_grpcLicensingAsAServiceClient == null)
        {
            m_logger.debug("Creating gRPC client");

            // make sure that we have a way to get a valid GrpcClient before proceeding
            m_grpcClientValidator.ensureValidGrpcClientCanBeEstablished();

            m_grpcLicensingAsAServiceClient = m_grpcClientFactory.getGrpcClient(ILicensingAsAServiceAdminModifier.class);

            // adding a 2 sec wait for the newly created grpc client before the first client request is made
            final int bufferTimeSeconds = 2;
            // 2 s × 1000 gives a 2000 ms pause, paid only on the build path and never when the
            // cached client is reused.
            RetryClient.sleepMillis(bufferTimeSeconds * 1000 /* ms */);
        }
        else
        {
            m_logger.debug("gRPC client already exists");
        }

        return m_grpcLicensingAsAServiceClient;
    }
}
