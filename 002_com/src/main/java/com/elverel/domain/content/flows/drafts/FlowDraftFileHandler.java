/*
 * Moves flow draft files between SOS storage and local File objects. Each storage operation first
 * resolves an IAccess from the registry by SOS type string. When a draft has packaged files, the
 * flow document service combines them with the draft document first, and the combined result is
 * fetched from whatever storage type the service reports. convertDraftToFlow and the two size
 * methods delete their local file in a finally block. Callers of the file-returning methods must
 * delete the file themselves.
 */
package com.elverel.domain.content.flows.drafts;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.flows.IFlowDocumentService;
import com.elverel.domain.content.flows.drafts.exceptions.errorcodes.FlowDraftErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.Pair;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowDraftFileHandler {
    /**
     * Used only by unpackFlowForDraft, to obtain the site's service process user.
     */
    private final IAuthorizationService m_authorizationService;
    private IFlowDocumentService m_flowDocumentService;
    private IRegistry m_registry;
    @Autowired
    public FlowDraftFileHandler(IAuthorizationService authorizationService, IRegistry registry, IFlowDocumentService flowDocumentService) {
        m_authorizationService = authorizationService;
        m_registry = registry;
        m_flowDocumentService = flowDocumentService;
    }

    @VisibleForTesting
    File getDraftDocumentFile(String documentDataId) {
        return getFileFromSOS(documentDataId, "flow_draft_document");
    }

    String putFileInSOS(File file, String sosType) {
        IAccess access = m_registry.getAccess(sosType);
        return access.putFile(file);
    }

    /**
     * An empty or null data ID returns null instead of throwing. The NotFoundException always
     * carries the draft document error code, whatever sosType was asked for.
     */
    File getFileFromSOS(String dataId, String sosType) {
        if (Strings.isNullOrEmpty(dataId)) {
            return null;
        }

        IAccess access = m_registry.getAccess(sosType);
        File file = access.copyFile(dataId);

        if (file == null) {
            throw new NotFoundException(FlowDraftErrorCode.FLOW_DRAFT_DOCUMENT_FILE_NOT_FOUND,
                    "The repository file for flow document file with data ID " + dataId + " could not be found.");
        }
        return file;
    }

    @VisibleForTesting
    File getDraftPackagedFiles(int siteId, String packagedFilesDataId) {
        if (Strings.isNullOrEmpty(packagedFilesDataId)) {
            return null;
        }
        IAccess access = m_registry.getAccess("flow_draft_packaged_files");
        File file = access.copyVirtualFolder(siteId, packagedFilesDataId);

        if (file == null) {
            throw new NotFoundException(FlowDraftErrorCode.FLOW_DRAFT_PACKAGED_FILES_NOT_FOUND,
                    "The repository file for flow packaged files with data ID " + packagedFilesDataId + " could not be found.");
        }
        return file;
    }

    /**
     * With no packaged files the draft document alone is returned. Otherwise the service combines
     * the two inputs, and the returned pair gives the combined data ID (first) and its SOS type
     * (second).
     */
    File combineDraftFiles(IAuthenticatedUser user, String documentDataId, String packagedFilesDataId) {
        if (Strings.isNullOrEmpty(packagedFilesDataId)) {
            return getDraftDocumentFile(documentDataId);
        }
        Pair<String, String> combinedFileDataIdAndType = m_flowDocumentService.combineDraftFiles(
                user,
                documentDataId,
                packagedFilesDataId,
                "flow_draft_document",
                "flow_draft_packaged_files");
        String combinedFileDataId = combinedFileDataIdAndType.first;
        String combinedFileSosType = combinedFileDataIdAndType.second;
        return getFileFromSOS(combinedFileDataId, combinedFileSosType);
    }

    /**
     * Follows the same branching as combineDraftFiles, then stores the resulting file under the
     * "flow" SOS type and returns what putFile returns.
     */
    String convertDraftToFlow(IAuthenticatedUser user, String documentDataId, String packagedFilesDataId) {
        File flowFile = null;
        try {
            // Resolved before branching so that both paths put into flow storage.
            IAccess flowAccess = m_registry.getAccess("flow");
            if (Strings.isNullOrEmpty(packagedFilesDataId)) {
                flowFile = getDraftDocumentFile(documentDataId);
                return flowAccess.putFile(flowFile);
            }

            Pair<String, String> combinedFileDataIdAndType = m_flowDocumentService.combineDraftFiles(
                    user,
                    documentDataId,
                    packagedFilesDataId,
                    "flow_draft_document",
                    "flow_draft_packaged_files");
            String combinedFileDataId = combinedFileDataIdAndType.first;
            String combinedFileSosType = combinedFileDataIdAndType.second;
            flowFile = getFileFromSOS(combinedFileDataId, combinedFileSosType);
            return flowAccess.putFile(flowFile);
        } finally {
            // Runs whether putFile succeeds or throws. If the fetch itself threw, flowFile is
            // still null and nothing is deleted.
            if (flowFile != null) {
                FileUtils.deleteQuietly(flowFile);
            }
        }
    }

    /**
     * Returns the document's length in bytes. An empty data ID gives 0, while a non-empty ID with
     * no stored file lets NotFoundException escape.
     */
    long getDraftDocumentFileSize(String documentDataId) {
        File document = null;
        try {
            document = getDraftDocumentFile(documentDataId);
            return document == null ? 0 : document.length();
        } finally {
            if (document != null) {
                FileUtils.deleteQuietly(document);
            }
        }
    }

    long getDraftPackagedFilesSize(int siteId, String packagedFilesDataId) {
        File packagedFiles = null;
        try {
            packagedFiles = getDraftPackagedFiles(siteId, packagedFilesDataId);
            // sizeOfDirectory adds up every file under the fetched folder. An empty
            // packagedFilesDataId gives 0.
            return packagedFiles == null ? 0 : FileUtils.sizeOfDirectory(packagedFiles);
        } finally {
            if (packagedFiles != null) {
                FileUtils.deleteQuietly(packagedFiles);
            }
        }
    }

    /**
     * The unpack runs as the site's service process user, not as a calling user. The returned pair
     * comes straight from the flow document service.
     */
    Pair<String, String> unpackFlowForDraft(int siteId, String flowDataId) {
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return m_flowDocumentService.unpackFlowForDraft(svcProcessUser, flowDataId);
    }
}
