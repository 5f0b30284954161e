/*
 * Serves the REST endpoints for license checks and usage registration of external power tools.
 * Each endpoint first checks the API version, a feature flag and whether the server runs in saas
 * mode, and answers not-found when disabled; it then checks required fields. License queries go
 * through the server license service, and the result is mapped into a license-info response. Usage
 * registration is queued on a shared background pool, so the request returns without waiting, and
 * the pool is shut down when the bean is destroyed. Permission and argument errors raised during
 * the work are rethrown as forbidden and bad-request REST errors.
 */
package com.elverel.api.rest.licensing;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.LicenseInfoType;
import com.elverel.api.rest.viewmodels.LicenseStateType;
import com.elverel.api.rest.viewmodels.PowerToolActivationType;
import com.elverel.api.rest.viewmodels.PowerToolLicensingType;
import com.elverel.api.rest.viewmodels.PowerToolRegistrationType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.licensing.IServerLicenseService;
import com.elverel.domain.licensing.PowerToolLicenseInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiLicensingAppService
{
    /**
     * The pool is static, so one cached pool is shared by all instances of this class. Threads are
     * created on demand and reused when idle. Errors thrown by registration on these threads never
     * reach the REST caller.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();
    private final Logger m_logger = LoggerFactory.getLogger(RestApiLicensingAppService.class);
    private final IAppConfig m_appConfig;
    private final IServerLicenseService m_serverLicenseService;

    private static final String LICENSING_FEATURE_FLAG = "PowerToolsLicensing";
    /**
     * The decoupled flag gates the separate licensing and registration endpoints, both at V3_15 or
     * later.
     */
    private static final String DECOUPLE_FEATURE_FLAG = "DecouplePowerToolsLicensingAndRegistration";

    @Autowired
    public RestApiLicensingAppService(IAppConfig app, IServerLicenseService licenseService)
    {
        m_appConfig = app;
        m_serverLicenseService = licenseService;
        m_logger.debug("RestApiLicensingAppService setup complete");
    }

    /**
     * Shuts down in two phases. It stops accepting work and waits up to 5 seconds, then interrupts
     * running registrations and waits up to 5 more, logging a warning if threads still remain.
     * Because the pool is static, any instance's execute call after this throws
     * RejectedExecutionException, so the registration endpoints must not run after destroy.
     */
    @PreDestroy
    public void destroy()
    {
        m_logger.debug("Shutting down thread pool in RestApiLicensingAppService");
        THREAD_POOL.shutdown();  // Disable new tasks from being submitted
        try
        {
            // Wait a while for existing tasks to terminate
            if (!THREAD_POOL.awaitTermination(5, TimeUnit.SECONDS))
            {
                THREAD_POOL.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!THREAD_POOL.awaitTermination(5, TimeUnit.SECONDS))
                {
                    m_logger.warn("ExecutorService did not shutdown cleanly");
                }
            }
        }
        catch (InterruptedException ie)
        {
            // (Re-)Cancel if current thread also interrupted
            THREAD_POOL.shutdownNow();
            // Preserve interrupt status
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Requires V3_5 or later plus the licensing flag, and is never enabled in saas mode. After the
     * checks it fetches the license info for the user and product. Only if power tools are allowed
     * does it queue usage registration. The response carries the license info either way and does
     * not wait for registration.
     */
    public TsResponse requestPowerToolActivation(
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        PowerToolActivationType powerToolActivationType)
    {
        try
        {
            if (!isEnabled(apiVersion, RestApiVersion.V3_5, LICENSING_FEATURE_FLAG, false))
            {
                throw new ResourceNotFoundRestException(
                    "requestPowerToolActivation is not enabled",
                    RestApiErrorResponseCode.UNKNOWN_RESOURCE, "");
            }

            String id = powerToolActivationType.getId();
            String product = powerToolActivationType.getProduct();
            String productVersion = powerToolActivationType.getProductVersion();

            // All three fields are required because registration uses them; a missing one fails
            // before any license lookup.
            if (id == null || product == null || productVersion == null)
            {
                throw new BadRequestRestException("Required parameter is missing");
            }

            PowerToolLicenseInfo powerToolLicenseInfo = m_serverLicenseService
                    .getPowerToolsLicenseInfo(authUser, product);

            if (powerToolLicenseInfo.isPowerToolsAllowed())
            {
                // The lambda captures these locals, so they must stay effectively final.
                THREAD_POOL.execute(() -> registerPowerToolUsage(id, product, productVersion));
            }

            TsResponse result = new TsResponse();
            result.setLicenseInfo(convertPowerToolLicenseInfoToRESTApiLicenseInfoType(powerToolLicenseInfo));
            return result;
        }
        catch (PermissionDeniedException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.licensing.requestPowerToolActivation", exc);
        }
        catch (IllegalArgumentException exc)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.licensing.requestPowerToolActivation", exc);
        }
    }

    /**
     * Does the same license lookup as activation but without registration, and is gated on the
     * decoupled flag at V3_15. Like activation, it is off in saas mode. The allowed result is only
     * logged.
     */
    public TsResponse requestPowerToolLicensing(
        RestApiVersion apiVersion,
        IAuthenticatedUser authUser,
        PowerToolLicensingType powerToolLicensingType)
    {
        try
        {
            if (!isEnabled(apiVersion, RestApiVersion.V3_15, DECOUPLE_FEATURE_FLAG, false))
            {
                throw new ResourceNotFoundRestException(
                    "requestPowerToolLicensing is not enabled",
                    RestApiErrorResponseCode.UNKNOWN_RESOURCE, "");
            }

            String product = powerToolLicensingType.getProduct();

            if (product == null)
            {
                throw new BadRequestRestException("Required parameter is missing");
            }

            PowerToolLicenseInfo powerToolLicenseInfo = m_serverLicenseService
                    .getPowerToolsLicenseInfo(authUser, product);

            m_logger.info(String.format("requestPowerToolLicensing isPowerToolsAllowed=%b product=%s",
                powerToolLicenseInfo.isPowerToolsAllowed(), product));

            TsResponse result = new TsResponse();
            result.setLicenseInfo(convertPowerToolLicenseInfoToRESTApiLicenseInfoType(powerToolLicenseInfo));
            return result;
        }
        catch (PermissionDeniedException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.licensing.requestPowerToolLicensing", exc);
        }
        catch (IllegalArgumentException exc)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.licensing.requestPowerToolLicensing", exc);
        }
    }

    /**
     * This is the one endpoint allowed in saas mode, and it needs no user. It queues registration
     * unconditionally, with no license check, and returns nothing. Success therefore only means
     * the work was queued.
     */
    public void requestPowerToolRegistration(
        RestApiVersion apiVersion,
        PowerToolRegistrationType powerToolRegistrationType)
    {
        try
        {
            if (!isEnabled(apiVersion, RestApiVersion.V3_15, DECOUPLE_FEATURE_FLAG, true))
            {
                throw new ResourceNotFoundRestException(
                    "requestPowerToolRegistration is not enabled",
                    RestApiErrorResponseCode.UNKNOWN_RESOURCE, "");
            }

            String id = powerToolRegistrationType.getId();
            String product = powerToolRegistrationType.getProduct();
            String productVersion = powerToolRegistrationType.getProductVersion();

            if (id == null || product == null || productVersion == null)
            {
                throw new BadRequestRestException("Required parameter is missing");
            }

            THREAD_POOL.execute(() -> registerPowerToolUsage(id, product, productVersion));
        }
        catch (PermissionDeniedException exc)
        {
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.licensing.requestPowerToolRegistration", exc);
        }
        catch (IllegalArgumentException exc)
        {
            throw new BadRequestRestException(RestApiErrorResponseCode.BAD_REQUEST,
                    "errors.bad_request.detail.licensing.requestPowerToolRegistration", exc);
        }
    }

    private void registerPowerToolUsage(String id, String product, String productVersion)
    {
        m_logger.info(String.format("Starting registration: %s, %s, %s", id, product, productVersion));
        m_serverLicenseService.registerExternalProduct(id, product, productVersion);
    }

    /**
     * Returns true only if all three conditions hold: the request version is at least the expected
     * one, the flag is set, and either saas use is allowed or the server is not in saas mode.
     * Example: a V3_15 request with the flag on in saas mode is enabled for registration, which
     * passes true. The same request is disabled for licensing, which passes false, and the refusal
     * is logged with all inputs.
     */
    private boolean isEnabled(
        RestApiVersion apiVersion, RestApiVersion expectedApiVersion, String featureFlag, boolean allowInTableauOnline)
    {
        boolean correctRestApiVersion = apiVersion.isEqualToOrAfter(expectedApiVersion);
        boolean isTableauOnline = m_appConfig.getBool("saas.enabled");
        boolean featureFlagEnabled = FeatureFlags.isFeatureFlagSet(m_appConfig, featureFlag);

        if (correctRestApiVersion && featureFlagEnabled && (allowInTableauOnline || !isTableauOnline))
        {
            return true;
        }

        m_logger.info(String.format(
            "RestApiLicensingAppService is disabled." +
                "apiVersion=%s, isTableauOnline=%b, allowInTableauOnline=%b, featureFlagEnabled=%b",
            apiVersion.toString(), isTableauOnline, allowInTableauOnline, featureFlagEnabled));
        return false;
    }

    /**
     * Maps each domain license state one to one onto its view-model counterpart. Any other state
     * falls through the default branch to UNLICENSED.
     */
    private static LicenseInfoType convertPowerToolLicenseInfoToRESTApiLicenseInfoType(
        PowerToolLicenseInfo powerToolLicenseInfo)
    {
        LicenseInfoType licenseInfoType = new LicenseInfoType();

        switch (powerToolLicenseInfo.getLicenseState())
        {
            case LICENSED_POWERTOOLS_DEPLOYMENT:
                licenseInfoType.setLicenseState(LicenseStateType.LICENSED_POWER_TOOLS_DEPLOYMENT);
                break;
            case LICENSED_SERVER_MONITORING:
                licenseInfoType.setLicenseState(LicenseStateType.LICENSED_SERVER_MONITORING);
                break;
            case LICENSED_OTHER:
                licenseInfoType.setLicenseState(LicenseStateType.LICENSED_OTHER);
                break;
            case TRIAL:
                licenseInfoType.setLicenseState(LicenseStateType.TRIAL);
                break;
            case UNLICENSED:
                licenseInfoType.setLicenseState(LicenseStateType.UNLICENSED);
                break;
            default:
                licenseInfoType.setLicenseState(LicenseStateType.UNLICENSED);
                break;
        }

        // The expiration date is always sent as 0, whatever the license info holds.
        licenseInfoType.setExpirationDate(0L);

        return licenseInfoType;
    }
}
