/*
 * Persistence contract for upload records: lookup and delete by upload id scoped to a user and
 * site, delete by site, and purge by age returning a count.
 */
package com.elverel.domain.fileupload;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IFileUploadDao extends IBaseDao<com.elverel.domain.fileupload.entity.FileUpload> {

    public com.elverel.domain.fileupload.entity.FileUpload findByUploadIdAndOwnerId(String uploadId, IAuthenticatedUser user);

    public int deleteExpiredUploads(int expirationInSeconds);

    public void deleteByUploadIdAndOwnerId(String uploadId, IAuthenticatedUser user);

    public void deleteBySiteId(Integer siteId);
}
