/*
 * Guards both steps of a file upload with the same permission rule, then delegates to the file
 * upload service. initiateFileUpload creates a session and returns its id; appendFileUpload adds
 * the posted stream to the existing session named by that id. Either step throws forbidden unless
 * the user is a site admin, a system admin, or has a site role allowing the publish capability; on
 * append, an unknown session becomes not found.
 */
package com.elverel.api.rest.fileupload;

import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.InputStream;
import java.util.Optional;

import javax.persistence.NoResultException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiFileUploadAppService implements IRestApiFileUploadAppService {
    private final IAuthorizationService m_authorizationService;

    private final IFileUploadService m_fileUploadService;

    private final Logger m_logger = LoggerFactory.getLogger(RestApiFileUploadAppService.class);

    @Autowired
    public RestApiFileUploadAppService(IAuthorizationService authorizationService,
                                       IFileUploadService fileUploadService) {
        m_authorizationService = authorizationService;
        m_fileUploadService = fileUploadService;
    }

    @Override
    public TsResponse appendFileUpload(
            IAuthenticatedUser authUser,
            String uploadSessionId,
            InputStream uploadInputStream) throws Exception {
        // The tests short-circuit, so the authorization service is consulted only for users who
        // are neither site nor system admin; for example, a site admin makes the first test false
        // and skips the rest.
        if (!authUser.isSiteAdmin() && !authUser.isSystemAdmin() &&
                !m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.publish)) {
            throw new ForbiddenRestException("The user must be system or site admin or Explorer Can Publish to be able to append file upload",
                    RestApiErrorResponseCode.CREATE_FILE_UPLOAD_FORBIDDEN,
                    "errors.forbidden.detail.file_upload.append", authUser.getName(),
                    uploadSessionId);
        }

        IFileUpload fileUpload;
        try {
            // Java evaluates arguments first, so the service builds the checksum from an empty
            // Optional before append runs.
            fileUpload = m_fileUploadService.append(
                    authUser,
                    uploadSessionId,
                    uploadInputStream,
                    Optional.empty(),
                    m_fileUploadService.createUploadChecksum(Optional.empty()));
        } catch (NoResultException e) {
            throw new ResourceNotFoundRestException(
                    RestApiErrorResponseCode.FILE_UPLOAD_NOT_FOUND,
                    "errors.resource_not_found.detail.file_upload",
                    e, uploadSessionId, authUser.getUser().getLuid());
        }

        // The response is built from the upload object that append returned.
        return ViewModelObjectFactory.createAppendFileUploadResponse(fileUpload);
    }

    @Override
    public TsResponse initiateFileUpload(IAuthenticatedUser authUser) {
        if (!authUser.isSiteAdmin() && !authUser.isSystemAdmin() &&
                !m_authorizationService.userSiteRoleAllowsCapability(authUser, Cap.publish)) {
            throw new ForbiddenRestException("The user must be site admin, system admin or Explorer (Can Publish) to be able to upload files",
                    RestApiErrorResponseCode.CREATE_FILE_UPLOAD_FORBIDDEN, "errors.forbidden.detail.file_upload.create", authUser.getName());
        }
        // Sessions are created with the VIZPORTAL process type; the returned id is what clients
        // later pass to appendFileUpload.
        String fileUploadSessionId = m_fileUploadService.createUpload(authUser, IFileUploadService.ProcessType.VIZPORTAL);

        return ViewModelObjectFactory.createInitiateFileUploadResponse(fileUploadSessionId);
    }
}
