/*
 * Gets a workbook file ready to broadcast. It checks the workbook's data connections on the site,
 * downloads the workbook, checks the downloaded file, and then makes the chosen view the file's
 * default view. The caller owns the returned file. If any runtime failure happens after the
 * download, the file is deleted first.
 */
package com.elverel.domain.broadcast;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.broadcast.servicehooks.IBroadcastWorkbookDownloader;
import com.elverel.domain.broadcast.servicehooks.IBroadcastWorkbookValidator;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class WorkbookPreparer {
    private final DefaultViewUpdater m_defaultViewUpdater;
    private final IBroadcastWorkbookValidator m_validator;
    private final IBroadcastWorkbookDownloader m_downloader;

    @Autowired
    WorkbookPreparer(
        DefaultViewUpdater defaultViewUpdater,
        IBroadcastWorkbookValidator validator,
        IBroadcastWorkbookDownloader downloader) {
        m_defaultViewUpdater = defaultViewUpdater;
        m_validator = validator;
        m_downloader = downloader;
    }

    File getBroadcastFile(final IActor actor, final UUID workbookLuid, final String viewName) {
        // A malformed site id throws here, before anything is downloaded, so there is no file to
        // clean up.
        UUID siteLuid = UUID.fromString(actor.getSiteLuid());

        // Connections are checked before the download, so a workbook that fails this check is
        // never fetched.
        m_validator.validateWorkbookDataConnections(siteLuid, workbookLuid);

        File broadcastFile = m_downloader.downloadWorkbook(actor, workbookLuid);

        try {
            m_validator.validateWorkbookFile(siteLuid, broadcastFile);

            // update twb default view to match selected view
            m_defaultViewUpdater.editWorkbook(broadcastFile, viewName);
            return broadcastFile;
        } catch (RuntimeException e) {
            // Delete the newly downloaded file if anything goes wrong.
            FileUtils.deleteQuietly(broadcastFile);
            // The original exception is thrown again after cleanup, so callers see the real cause
            // and not a file-deletion error.
            throw e;
        }
    }
}
