/*
 * Declares the system-level operations of the client XML API. Every method returns a JAXBElement
 * that wraps a view model, ready for XML marshalling. Most methods take the authenticated user as
 * their first argument. The operations cover chunked file upload, public key lookup, keychain
 * availability, system status and error replies.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.FileUploadResultViewModel;
import com.elverel.api.clientxml.viewmodels.KeyInfoViewModel;
import com.elverel.api.clientxml.viewmodels.KeychainAvailabilityViewModel;
import com.elverel.api.clientxml.viewmodels.SystemInfoViewModel;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import javax.xml.bind.JAXBElement;

public interface IClientXmlSystemAppService {

    JAXBElement<FileUploadResultViewModel> uploadCreate(IAuthenticatedUser user);

    /**
     * The upload session named by uploadSessionId receives the chunk read from data. The
     * blockChecksum value may be empty, and any exception is passed to the caller.
     */
    JAXBElement<FileUploadResultViewModel> uploadAppend(IAuthenticatedUser user, InputStream data, String uploadSessionId, long chunkSize, Optional<String> blockChecksum) throws Exception;

    JAXBElement<FileUploadResultViewModel> uploadStatus(IAuthenticatedUser user, String src);

    JAXBElement<KeyInfoViewModel> getPublicKey(IAuthenticatedUser user, boolean autoCreate) throws Exception;

    JAXBElement<KeyInfoViewModel> getPublicKeyWithId(IAuthenticatedUser user) throws Exception;

    JAXBElement<KeychainAvailabilityViewModel> getKeychainAvailability(IAuthenticatedUser user, Map<String, String> params) throws PermissionDeniedException, ContentNotFoundException;

    /**
     * Takes no user, so it can build an error reply even without authentication. The code is a
     * boxed Integer and may be null.
     */
    JAXBElement<ErrorViewModel> createErrorResponse(Integer code, String summary, String detail, String reqId);

    JAXBElement<SystemInfoViewModel> getSystemStatus(IAuthenticatedUser user, boolean withResults) throws Exception;
}
