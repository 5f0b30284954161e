package com.elverel.model.vizql.service.worksheet;

import java.io.File;

/**
 * createTempFile inserts a unique part between the prefix and ".png", so names only start with the
 * given pattern and concurrent calls get distinct files.
 */
public interface IWorksheetService {

    /**
     * Returns a temp file for the region. The file name starts with
     * "views_region_{region}" (plus "_{fieldNameId}" for legend regions), ends in ".png"
     * and is saved in the default temp directory for the file system
     */
    File region(ImageParams params) throws Exception;

    /**
     * Returns a temp file for the tile. The file name starts with
     * "views_tile_{region}_{left}_{top}" (plus "_{fieldNameId}" when field names are given), ends in ".png"
     * and is saved in the default temp directory for the file system
     */
    File tile(ImageParams params) throws Exception;
}
