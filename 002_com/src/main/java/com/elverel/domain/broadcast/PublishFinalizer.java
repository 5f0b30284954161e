/*
 * Finishes a broadcast publish by applying the tab and branding display settings to the published
 * workbook. A converter first turns the two nullable flags into a workbook update. Then a client
 * logged in with the site's public account credentials sends that update for the content URL. A
 * failure from the client is logged and raised again as a broadcast service exception.
 */
package com.elverel.domain.broadcast;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.broadcast.exceptions.BroadcastServiceException;
import com.elverel.domain.broadcast.publicaccount.PublicAccountCredentials;
import com.elverel.domain.broadcast.vizhub.BroadcastVizhubClient;
import com.elverel.domain.broadcast.vizhub.VizhubWorkbookUpdate;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class PublishFinalizer {
    private static final Logger LOGGER =
    LoggerFactory.getLogger(PublishFinalizer.class);
    private final IAppConfig m_appConfig;
    private final VizhubWorkbookUpdateConverter m_updateConverter;

    @Autowired
    PublishFinalizer(IAppConfig appConfig) {
        // Spring uses this constructor with the default converter, and tests can pass their own
        // converter through the other one.
        this(appConfig, new VizhubWorkbookUpdateConverter());
    }

    @VisibleForTesting
    PublishFinalizer(IAppConfig appConfig, VizhubWorkbookUpdateConverter updateConverter) {
        m_appConfig = appConfig;
        m_updateConverter = updateConverter;
    }

    public void finalizePublish(
        PublicAccountCredentials publicCreds,
        String contentUrl,
        Boolean showTabs,
        Boolean showBranding) {

        // The update is built before login, so the settings do not depend on whether the login
        // succeeds.
        VizhubWorkbookUpdate update = m_updateConverter.getUpdate(showTabs, showBranding);
        try {
            BroadcastVizhubClient
                .createLoggedInClient(m_appConfig, publicCreds)
                .updateWorkbook(contentUrl, update);
        } catch (TableauRuntimeException e) {
            // Only the account email and content URL are logged here; the cause travels on in the
            // new exception.
            LOGGER.warn(
                "Error configuring Broadcast workbook. Account: {}, ContentURL: {}",
                publicCreds.getEmail(),
                contentUrl);
            // The new status info keeps the original error source and status code but carries this
            // class's own error code, so callers can tell a finalize failure apart while still
            // seeing where it came from.
            throw new BroadcastServiceException(
                "Error configuring Broadcast workbook.",
                new ServerStatusInfo(
                    new TableauErrorCode(-498931542),
                    e.getServerStatusInfo().getTableauErrorSource(),
                    e.getServerStatusInfo().getTableauStatusCode()),
                e);
        }
    }

    @VisibleForTesting
    static class VizhubWorkbookUpdateConverter {
        /**
         * A null flag is not set on the builder, so it is left out of the update; TRUE or FALSE is
         * set as given. Branding maps to the watermark setting.
         */
        VizhubWorkbookUpdate getUpdate(Boolean showTabs, Boolean showBranding) {
            VizhubWorkbookUpdate.Builder update = VizhubWorkbookUpdate.newBuilder();

            if (showTabs != null) {
                update.setShowTabs(showTabs);
            }
            if (showBranding != null) {
                update.setShowWatermark(showBranding);
            }

            return update.build();
        }
    }
}
