/*
 * Creates, deletes and re-passwords a site's public account on a remote service through
 * BroadcastVizhubClient, and keeps the matching credentials in IPublicAccountCredentialsService.
 * Creation generates an email address, a password and a random display name, then registers, logs
 * in and configures the remote user. It stores the credentials only after all of that succeeds.
 * Deletion and password change load the stored credentials through withCredentials, which only
 * logs when the site has none and turns client failures into TableauRuntimeException.
 */
package com.elverel.domain.broadcast.publicaccount;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.broadcast.servicehooks.IPublicAccountCredentialsService;
import com.elverel.domain.broadcast.vizhub.BroadcastVizhubClient;
import com.elverel.domain.broadcast.vizhub.exceptions.BroadcastVizhubClientException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manages the creation, deletion and lifecycle of a site's Public (aka Vizhub) account.
 */
@Component
public class PublicAccountManagementService implements IPublicAccountManagementService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PublicAccountManagementService.class);

    private final IAppConfig m_appConfig;

    private final IPublicAccountCredentialsService m_credentialsService;

    private final EmailAddressGenerator m_emailAddressGenerator;

    private final PasswordGenerator m_passwordGenerator;

    private final DisplayNameGenerator m_displayNameGenerator;

    @Autowired
    public PublicAccountManagementService(
            IAppConfig appConfig, IPublicAccountCredentialsService credentialsService, EmailAddressGenerator emailAddressGenerator,
            PasswordGenerator passwordGenerator, DisplayNameGenerator displayNameGenerator) {

        m_appConfig = appConfig;
        m_credentialsService = credentialsService;
        m_emailAddressGenerator = emailAddressGenerator;
        m_passwordGenerator = passwordGenerator;
        m_displayNameGenerator = displayNameGenerator;
    }

    // ----- PUBLIC METHODS --------------------------------------------------------------------------------------------------------------------------------

    @Transactional
    @Override
    public void createPublicAccount(final UUID siteLuid) {
        doCreatePublicAccount(this, siteLuid);
    }

    @Override
    public Optional<PublicAccountCredentials> getPublicAccountCredentials(final UUID siteLuid) {
        // Reads from the credentials store only, with no remote call; an empty Optional means the
        // site has no account.
        return m_credentialsService.getPublicAccount(siteLuid);
    }

    @Transactional
    public void deletePublicAccount(UUID siteLuid) {
        doDeletePublicAccount(this, siteLuid);
    }

    @Transactional
    public void changePublicAccountPassword(UUID siteLuid) {
        doChangePublicAccountPassword(this, siteLuid);
    }

    // ----- PRIVATE METHODS ---------------------------------------------------------------------------------------------------------------------------

    private PublicAccountCredentials generateCredentials() {
        // Only the email and password are generated here; the display name is requested separately
        // at remote creation and is never stored.
        return new PublicAccountCredentials(m_emailAddressGenerator.getEmailAddress(), m_passwordGenerator.getPassword());
    }

    /**
     * Runs the consumer with the site's stored credentials, or only logs when there are none, so
     * delete and password change do nothing for a site without an account. A
     * BroadcastVizhubClientException thrown inside the consumer is rethrown with the client's
     * status info. Because it escapes a Consumer, it must be unchecked.
     */
    private void withCredentials(UUID siteLuid, Consumer<PublicAccountCredentials> credentialConsumer)  {

        Optional<PublicAccountCredentials> optionalPublicAccount = m_credentialsService.getPublicAccount(siteLuid);
        try {
            optionalPublicAccount.ifPresentOrElse(credentialConsumer,
                    () -> LOGGER.info("No Tableau Public account found for site {}", siteLuid));
        } catch (BroadcastVizhubClientException e) {
            throw new TableauRuntimeException("Error updating or querying Broadcast account.", e.getServerStatusInfo(), e);
        }

    }

    // ----- WORKERS ---------------------------------------------------------------------------------------------------------------------------------------

    private static final void doCreatePublicAccount(PublicAccountManagementService outer, UUID siteLuid) {

        // Refuses a second account for the same site with an ALREADY_EXISTS status attributed to
        // the client, before any remote call is made.
        if (outer.m_credentialsService.hasPublicAccount(siteLuid)) {
            throw new TableauRuntimeException(new ServerStatusInfo(
                    new TableauErrorCode(916692339), TableauErrorSource.Client, TableauStatusCode.ALREADY_EXISTS));
        }

        // Attempt VizHub account creation
        PublicAccountCredentials credentials = outer.generateCredentials();
        try {
            // A fresh client is built per creation. createUser, login and configureAccountSettings
            // are chained, so a failure in any step skips storing the credentials and leaves
            // nothing recorded for the site.
            final BroadcastVizhubClient vizhubClient = new BroadcastVizhubClient(outer.m_appConfig);
            vizhubClient.createUser(credentials, outer.m_displayNameGenerator.getDisplayName())
                    .login(credentials)
                    .configureAccountSettings();
        } catch (BroadcastVizhubClientException e) {
            throw new TableauRuntimeException("Error creating Broadcast account.", e.getServerStatusInfo(), e);
        }
        // If successful, then store away the credentials
        outer.m_credentialsService.setPublicAccount(siteLuid, credentials);
        LOGGER.info("Created Tableau Public account for site {} with email {}", siteLuid, credentials.getEmail());
    }

    private static final void doDeletePublicAccount(PublicAccountManagementService outer, UUID siteLuid) {

        outer.withCredentials(siteLuid, credentials -> {

            // The stored record is removed before the remote account. The lambda still holds the
            // old credentials, so the remote login and deletion use that captured copy, not the
            // store.
            outer.m_credentialsService.deletePublicAccount(siteLuid);

            BroadcastVizhubClient.createLoggedInClient(outer.m_appConfig, credentials)
                    .deleteAccount(credentials);

            LOGGER.info("Deleted Tableau Public account for site {} with email {}", siteLuid, credentials.getEmail());

        });
    }

    private static final void doChangePublicAccountPassword(PublicAccountManagementService outer, UUID siteLuid) {

        outer.withCredentials(siteLuid, credentials -> {

            // Logs in with the current credentials before anything changes, since the new password
            // does not yet exist remotely.
            BroadcastVizhubClient vizhubClient = BroadcastVizhubClient.createLoggedInClient(outer.m_appConfig, credentials);

            // Create and set the new password
            final String newPassword = outer.m_passwordGenerator.getPassword();
            // The new password is stored before the remote change. changePassword still gets the
            // old password from the captured credentials.
            outer.m_credentialsService.setPublicAccount(siteLuid, new PublicAccountCredentials(credentials.getEmail(), newPassword));

            // Actually change the account password on Vizhub
            vizhubClient.changePassword(credentials.getPassword(), newPassword);

        });
    }
}
