/*
 * Decides from app config whether a workbook publish computes a checksum and, when public mode is
 * on, rejects publish parameters that carry refresh schedules or explicit permissions.
 * validateAndUpdatePublishWorkbookContext first stores the checksum flag on the context builder,
 * then checks the parameters in a fixed order and throws a PublishingException with a localized
 * message and an INVALID_ARGUMENT status at the first one that fails. Config flags are read on
 * every call, so a change to them takes effect on the next publish.
 */
package com.elverel.domain.publishing.workbook;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.publishing.RefreshScheduleParams;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Validates some of the input parameters for the workbook, used only for Tableau Public.
 */
@Component
public class TableauPublicValidatorForWorkbookParams {

    protected final Logger m_logger = LoggerFactory.getLogger(TableauPublicValidatorForWorkbookParams.class);

    private final IAppConfig m_app;

    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    public TableauPublicValidatorForWorkbookParams(final IAppConfig appConfig, final ILocalizedStrings localizedStrings) {
        m_app = appConfig;
        m_localizedStrings = localizedStrings;
    }


    /**
     * Gives true only when public mode is on and the cleanup pair is not both on; for example
     * public on, cleanup enable on and no_checksum off gives true, while all three on gives false.
     */
    boolean computeChecksumOnPublish() {
        if(!m_app.getBool("public.enabled")) {
            return false;
        }

        // Skip the checksum on publish when the download workbook cleanup asks for it.
        if ((m_app.getBool("vizportal.download_workbook_cleanup.enable")) &&
                (m_app.getBool("vizportal.download_workbook_cleanup.no_checksum_on_publish"))) {
            return false;
        }
        return true;
    }

    @VisibleForTesting
    protected void validateAndUpdatePublishWorkbookContext(IPublishWorkbookContextBuilder contextBuilder,
            PublishWorkbookParams params, LanguageCode languageCode) {
        // The flag is set before any check, so the builder already holds it when a later check
        // throws.
        contextBuilder
                .setCalculateChecksum(computeChecksumOnPublish());

        if(m_app.getBool("public.enabled")) {
            // Full schedules are checked before incremental ones, so parameters carrying both
            // report only the full-schedule error.
            if(isNonEmptySchedule(params.getFullScheduleParams())) {
                m_logger.error("ScheduleIds shouldn't be set for public");
                throw new PublishingException(m_localizedStrings.get("errors.argument.internal", languageCode) +
                        ":schedule_ids:" + params.getFullScheduleParams().getScheduleIds(),
                        new ServerStatusInfo(new TableauErrorCode(-864194254), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT));
            }
            if(isNonEmptySchedule(params.getIncrementalScheduleParams())) {
                m_logger.error("Incremental ScheduleIds shouldn't be set for public");
                throw new PublishingException(m_localizedStrings.get("errors.argument.internal", languageCode) +
                        ":incremental_schedule_ids:" + params.getIncrementalScheduleParams().getScheduleIds(),
                        new ServerStatusInfo(new TableauErrorCode(-715651049), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT));
            }
            // Any non-null permissions object fails here, even one with no entries.
            if(params.getExplicitPermissionsData() != null) {
                m_logger.error("Explicit Permissions data shouldn't be set for public");
                throw new PublishingException(m_localizedStrings.get("errors.argument.internal", languageCode) +
                        ":explicit_permissions_data:" + params.getExplicitPermissionsData(),
                        new ServerStatusInfo(new TableauErrorCode(577372707), TableauErrorSource.System, TableauStatusCode.INVALID_ARGUMENT));
            }
        }
    }

    /**
     * A null schedule counts as empty, as does a non-null one whose id list is empty; only a
     * schedule with at least one id fails.
     */
    private boolean isNonEmptySchedule(RefreshScheduleParams scheduleParams) {
        return scheduleParams != null && !scheduleParams.getScheduleIds().isEmpty();
    }

}
