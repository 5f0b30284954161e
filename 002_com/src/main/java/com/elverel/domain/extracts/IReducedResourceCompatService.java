package com.elverel.domain.extracts;

import com.elverel.domain.user.IUser;

import java.io.File;

/**
 * Turns the revision files of content published before extracts were stored apart back into
 * complete files, and the other way round.
 */
public interface IReducedResourceCompatService {
    /**
     * The kinds of content whose revision files this service handles.
     */
    enum ResourceType {
        Workbook,
        Datasource
    }

    File prepareResourceRevisionFile(ResourceType resourceType, String resourceName, String srcFilePath, IUser user,
                                     String cookieWorkgroupSessionId);

    File constructCompleteResourceRevisionFile(IUser user, String resourceName, ResourceType resourceType, File srcFile,
                                               String cookieWorkgroupSessionId);
}
