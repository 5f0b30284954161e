package com.elverel.domain.sheetimage;

import java.util.Date;

/**
 * Removes cached sheet export images.
 */
public interface ISheetExportCleanupService {

    /**
     * Deletes cached sheet images that expired before the given date.
     *
     * @return number of images deleted
     */
    int cleanUp(Date expiryDate);
}
