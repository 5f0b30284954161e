/*
 * Validation hooks for a workbook, checked either through its data connections by id or as a local
 * file.
 */
package com.elverel.domain.broadcast.servicehooks;

import java.io.File;
import java.util.UUID;

public interface IBroadcastWorkbookValidator {
    void validateWorkbookDataConnections (UUID siteLuid, UUID workbookLuid);

    void validateWorkbookFile (UUID siteLuid, File workbookFile);
}
