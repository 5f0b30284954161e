/*
 * Builds one ServerApi client for the administration controller and logs it in, holding it in a
 * static field that every factory instance shares. getClient builds and authenticates only when no
 * client is held. authenticateClient prefers passwordless login, then a bootstrap session cookie,
 * then a user name and password. Both network login paths retry connection and timeout failures,
 * then turn any remaining error into a PreFlightCheckException with an installer exit code. Any
 * authentication failure drops the shared client, so the next getClient starts over.
 */
package com.elverel.installer;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.sun.jna.Platform;
import com.vallalor.certificates.ICertManagerDelegate;
import com.elverel.commandline.commons.BadCookieException;
import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.AuthenticationException;
import com.elverel.tabadmin.ConnectionException;
import com.elverel.tabadmin.RequestTimeoutException;
import com.elverel.tabadmin.cli.SecretsHelper;
import com.elverel.tabadmin.cli.ServerApi;

import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerApiFactory {

    private static Logger s_logger = LoggerFactory.getLogger(ServerApiFactory.class);

    /**
     * Retries only ConnectionException and RequestTimeoutException, at most 3 times after the
     * first try, so up to 4 attempts; the wait starts at 250 ms and doubles under a 2000 ms cap,
     * giving waits of 250, 500, then 1000 ms.
     */
    private static final RetryPolicy CONNECTION_RETRY_POLICY =
        new RetryPolicy()
        .retryOn(ImmutableList.of(
            ConnectionException.class,
            RequestTimeoutException.class
        ))
        .withBackoff(250, 2000, TimeUnit.MILLISECONDS)
        .withMaxRetries(3);

    /**
     * Static, so the client and its session are shared across the process; null means none has
     * been built yet or the last authentication failed.
     */
    private static ServerApi s_serverApi;
    private final InstallerConfiguration m_configuration;
    private final Supplier<ICertManagerDelegate> m_certManagerSupplier;
    /**
     * Not final: the credentials start from the bootstrap configuration and, off Linux, may be
     * replaced by an inferred user name or a prompted password, which a later re-authentication on
     * this instance then reuses without asking again.
     */
    private String m_userName;
    private String m_password;
    private final LocalizedString m_loc = LocalizedString.getInstance("tabadmin_cli_messages");

    public ServerApiFactory(
        InstallerConfiguration configuration,
        Supplier<ICertManagerDelegate> certManagerSupplier
    ) {
        m_configuration = configuration;
        m_certManagerSupplier = certManagerSupplier;
        m_userName = m_configuration.getBootstrapUserName();
        m_password = m_configuration.getBootstrapUserPassword();
    }

    /**
     * Returns an API client to talk to the administration controller,
     * building and authenticating it if none exists yet.
     * @return ServerApi
     */
    public ServerApi getClient() {
        // A non-null client is returned as is, with no check that its session is still valid.
        if (s_serverApi == null) {
            buildClient();
            authenticateClient();
        }
        return s_serverApi;
    }

    private void buildClient() {
        try {
            ServerApi.Builder builder = new ServerApi.Builder();

            if (m_configuration.getTrustAdminControllerCert()) {
                builder.withSkipCertValidation();
            }
            if (!Strings.isNullOrEmpty(m_configuration.getControllerHost())) {
                builder.withHost(m_configuration.getControllerHost());
            }
            if (m_configuration.getControllerPort().isPresent()) {
                builder.withPort(m_configuration.getControllerPort().get());
            }

            s_serverApi = builder.build();
        } catch (Exception ex) {
            // Unchecked exceptions propagate unchanged; checked ones are wrapped in a
            // RuntimeException.
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }

    public void authenticateClient() {
        authenticateClient(false);
    }

    /**
     * Authenticates the ServerApi client.
     * Passwordless login is preferred when available.
     */
    public void authenticateClient(boolean recreateClient){

        // With recreateClient true, a fresh client replaces the shared one before login, so any
        // earlier session is discarded.
        if (s_serverApi == null || recreateClient) {
            buildClient();
        }

        try {
            // Passwordless login is chosen only when its transport exists and both user name and
            // password are empty; setting either credential sends control to the later branches.
            if (s_serverApi.passwordLessLoginTransportExists() && Strings.isNullOrEmpty(m_userName) && Strings.isNullOrEmpty(m_password)) {
                s_serverApi.passwordLessLogin();
            }else if (m_configuration.getIsSessionCookieAuthEnabled()
                    && !Strings.isNullOrEmpty(m_configuration.getBootstrapSessionCookieValue())){
                // The max age Optional is read with get(), so this branch expects it to be present
                // whenever cookie auth is enabled and a cookie value is set.
                createSessionWithCookie(
                    m_configuration.getBootstrapSessionCookieName(),
                    m_configuration.getBootstrapSessionCookieValue(),
                    m_configuration.getBootstrapSessionCookieMaxAge().get().longValue(),
                    m_configuration.getBootstrapSessionCookieUser()
                );
            }else{
                // On Linux a missing user name or password stops the install with the
                // MissingCredentials exit code; elsewhere the user name is inferred and the
                // password is prompted for.
                if (Strings.isNullOrEmpty(m_userName)) {
                    if(Platform.isLinux()){
                        throw new InstallerException("Bootstrap user name is missing in configuration.", InstallerExitCode.MissingCredentials);
                    }

                    // Outside Linux, infer the user name.
                    m_userName = SecretsHelper.getInferredUsername();
                }

                s_logger.debug(
                    "The bootstrap password provided: "
                        + (Strings.isNullOrEmpty(m_password) ? "is empty or null" : "is not an empty password")
                );
                if (Strings.isNullOrEmpty(m_password)) {
                    if(Platform.isLinux()){
                        throw new InstallerException("Bootstrap password is missing in configuration.", InstallerExitCode.MissingCredentials);
                    }

                    // We need to prompt for the password if it is not set.
                    m_password = SecretsHelper.getSecretFromConsole(m_loc.getString("password.prompt"));
                }
                loginWithCredentials(m_userName, m_password);
            }
        } catch(Exception exc) {
            // Clearing the shared client makes the next getClient build and authenticate again
            // instead of returning a client that is not logged in.
            s_serverApi = null;
            throw exc;
        }
    }
    /**
     * Creates a session using the given login cookie.
     */
    private void createSessionWithCookie(
        String name,
        String value,
        long maxAge,
        String embeddedUser
    ) {
        try {
            Failsafe.with(CONNECTION_RETRY_POLICY).run(() -> {
                s_serverApi.setAndUseLoginCookie(
                    name,
                    value,
                    maxAge,
                    embeddedUser
                );
                // The status request runs inside the same retry, so a connection failure or a
                // rejected cookie surfaces here rather than on the first real call.
                s_serverApi.getClusterStatus(); // verifies the session with a first request
            });
        }
        catch (Exception e) {
            handleSessionErrorForEmbeddedCredentials(e);
        }
    }

    private void handleSessionErrorForEmbeddedCredentials(Exception exception) {
        // Checks run in order and the first match wins; errors matching neither cookie case fall
        // through to the general mapping.
        if (exception instanceof BadCookieException) {
            throw new PreFlightCheckException(
                "error.serverapi.create_session_with_cookie_invalid_session_cookie",
                InstallerExitCode.MissingEmbeddedCredentials,
                exception
            );
        } else if (exception instanceof AuthenticationException) {
            throw new PreFlightCheckException(
                "error.serverapi.create_session_with_cookie_invalid_session_cookie_auth_errors",
                InstallerExitCode.BadEmbeddedCredentials,
                exception
            );
        }

        handleGeneralSessionErrors(exception);
    }

    private void loginWithCredentials(String username, String password) {
        try {
            // Only connection and timeout failures are retried; an AuthenticationException or any
            // other error ends the attempts at once.
            Failsafe.with(CONNECTION_RETRY_POLICY).run(() -> s_serverApi.login(username, password));
        }
        catch (Exception e) {
            handleSessionErrorForNonEmbeddedCredentials(e);
        }
    }

    private void handleSessionErrorForNonEmbeddedCredentials(Exception exception) {
        if (exception instanceof AuthenticationException) {
            throw new PreFlightCheckException(
                "error.serverapi.login_with_credentials_invalid_credentials",
                InstallerExitCode.BadCredentials,
                exception
            );
        }

        handleGeneralSessionErrors(exception);
    }

    private void handleGeneralSessionErrors(Exception exception) {
        // An exception of either class arriving here is passed on under the
        // UnableToReachController exit code.
        if (exception instanceof ConnectionException
            || exception instanceof RequestTimeoutException
        ) {
            throw new PreFlightCheckException(
                "error.serverapi.login_with_credentials_session_errors",
                InstallerExitCode.UnableToReachController,
                exception
            );
        }
        // Any other failure uses the constructor without an exit code, so none is set here.
        throw new PreFlightCheckException("error.serverapi.login_with_credentials_internal_errors", exception);
    }

}
