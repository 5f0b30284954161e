/*
 * Runnable that asks the file upload service to delete the given uploads for the given owner. When
 * no matching upload is found, it finishes quietly instead of failing.
 */
package com.elverel.domain.publishing.shared;

import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import javax.persistence.NoResultException;

public class DeleteUploadFileTask implements Runnable
{
    private final IFileUploadService m_fileUploadService;
    private final IAuthenticatedUser m_authUser;
    private final List<IFileUpload> m_fileUploadsToDelete;

    public DeleteUploadFileTask(IFileUploadService fileUploadService, IAuthenticatedUser authUser,
        List<IFileUpload> fileUploadsToDelete)
    {
        m_fileUploadService = fileUploadService;
        m_authUser = authUser;
        m_fileUploadsToDelete = fileUploadsToDelete;
    }

    @Override
    public void run()
    {
        try
        {
            // Only NoResultException is absorbed. Any other exception from the service leaves run
            // and reaches whatever executes the task.
            m_fileUploadService.deleteByOwnerAndUploads(m_authUser, m_fileUploadsToDelete);
        }
        catch (NoResultException e)
        {
            // No matching uploads; nothing to delete.
        }
    }
}
