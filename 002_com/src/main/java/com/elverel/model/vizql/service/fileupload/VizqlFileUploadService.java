/*
 * Guards chunked file uploads and passes storage work to the file upload service. Each public
 * operation builds a fresh response and rejects a null user with status 500. Size is checked
 * twice: create checks the declared total, and append checks the actual size after each chunk is
 * added. Both checks use a limit read from configuration in kilobytes and converted to bytes. A
 * failed check is reported through the response's msg and status, not thrown, and a success sets
 * status 200.
 */
package com.elverel.model.vizql.service.fileupload;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.fileupload.IFileUpload;
import com.elverel.domain.fileupload.IFileUploadService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizqlFileUploadService implements IVizqlFileUploadService {
    /**
     * Source of the upload size limit; it is read again on every check, not cached.
     */
    private IAppConfig m_app;
    private MessageHelper m_messageHelper;
    private IFileUploadService m_fileUploadService;

    @Autowired
    public VizqlFileUploadService(IAppConfig app, MessageHelper messageHelper, IFileUploadService fileUploadService) {
        m_messageHelper = messageHelper;
        m_fileUploadService = fileUploadService;
        m_app = app;
    }

    /**
     * Shared guard used by every operation. On a null user it writes the no-user message and
     * status 500 into the given response and returns false, so the caller returns that response at
     * once.
     */
    private <T extends BaseResponse> boolean checkUserAndUpdateResponse(IAuthenticatedUser user, T response) {
        if (user == null) {
            response.msg = m_messageHelper.getString(Code.FILEUPLOAD_S_NO_USER);
            response.status = 500;
            return false;
        }
        return true;
    }

    /**
     * Rejects a size above the limit with status 413 and a message that includes the readable
     * limit.
     */
    private <T extends BaseResponse> boolean checkTotalFileSizeAndUpdateResponse(long totalFileSize, T response) {
        if (exceededFileSizeLimit(totalFileSize)) {
            response.msg = m_messageHelper.getString(Code.FILEUPLOAD_S_FILE_SIZE_LIMIT_EXCEEDED,
                    getStringifiedSizeLimit());
            response.status = 413;
            return false;
        }
        return true;
    }

    @Override
    public CreateFileUploadResponse create(CreateFileUploadParams params) throws Exception {
        CreateFileUploadResponse response = new CreateFileUploadResponse();
        if (!checkUserAndUpdateResponse(params.user, response)) {
            return response;
        }

        if (!checkTotalFileSizeAndUpdateResponse(params.totalFileSize, response)) {
            return response;
        }

        // The upload is created for the VIZQL process type and reported with size 0 because
        // nothing has been stored yet. The declared total is not passed to the storage service.
        response.file = createFileUploadVo(
                m_fileUploadService.createUpload(params.user, IFileUploadService.ProcessType.VIZQL), 0);
        response.status = 200;
        return response;
    }

    @Override
    public BaseResponse cancel(CancelFileUploadParams params) throws Exception {
        BaseResponse response = new BaseResponse();
        if (!checkUserAndUpdateResponse(params.user, response)) {
            return response;
        }
        // No result from the delete is checked, so status 200 follows whenever the delete call
        // returns.
        m_fileUploadService.deleteByOwnerAndUploadId(params.user, params.uploadId);
        response.status = 200;
        return response;
    }

    @Override
    public AppendFileUploadResponse append(AppendFileUploadParams params) throws Exception {
        AppendFileUploadResponse response = new AppendFileUploadResponse();
        if (!checkUserAndUpdateResponse(params.user, response)) {
            return response;
        }
        // Appends with no expected length and with a checksum built from an empty value. The size
        // of the returned file is what gets checked and reported next.
        IFileUpload file = m_fileUploadService.append(params.user, params.uploadId, params.contents,
                Optional.<Long> empty(), m_fileUploadService.createUploadChecksum(Optional.<String> empty()));
        // The size is checked after the chunk is appended; an upload over the limit is deleted.
        if (!checkTotalFileSizeAndUpdateResponse(file.getFileSize(), response)) {
            // The whole upload is removed, not only the chunk that pushed it over the limit.
            m_fileUploadService.deleteByOwnerAndUploadId(params.user, params.uploadId);
            return response;
        }
        response.file = createFileUploadVo(file.getUploadId(), file.getFileSize());
        response.status = 200;
        return response;
    }

    @Override
    public GetMaxFileUploadSizeResponse getMaxFileUploadSize(GetMaxFileUploadSizeParams params) throws Exception {
        GetMaxFileUploadSizeResponse response = new GetMaxFileUploadSizeResponse();
        if (!checkUserAndUpdateResponse(params.user, response)) {
            return response;
        }

        response.maxsize = getFileUploadSizeLimit();
        response.status = 200;
        return response;
    }

    /**
     * Returns the max file size in bytes. This is necessary because the config variable (defined in kb - Kilobyte)
     * needs to be converted to bytes.
     */
    private Long getFileUploadSizeLimit() {
        // Example: a configured value of 2048 gives 2048 * 1024 = 2097152 bytes.
        return m_app.getLong("vizqlserver.max_datafile_upload_size_in_kb") * 1024;
    }

    /**
     * Computes if the totalFileSize exceeds the limit.
     */
    private boolean exceededFileSizeLimit(long totalFileSize) {
        // The comparison is strict: with a 2097152-byte limit, a size of 2097152 passes and
        // 2097153 fails.
        return totalFileSize > getFileUploadSizeLimit();
    }

    /**
     * Builds the id and size pair returned to clients. The size is boxed into the Long field, so
     * it is never null here and always appears in the JSON.
     */
    private static FileUploadVo createFileUploadVo(String id, long size) {
        FileUploadVo f = new FileUploadVo();
        f.id = id;
        f.size = size;
        return f;
    }

    /**
     * Formats the byte limit with one decimal place in the largest unit it reaches, stepping by
     * 1024. Example: 2097152 bytes is at least 1048576 but below 1073741824, so it prints "2.0
     * MB"; 1536 bytes prints "1.5 KB". String.format uses the default locale, so the decimal
     * separator can vary.
     */
    private String getStringifiedSizeLimit() {
        double limit = getFileUploadSizeLimit();
        long kilobyteThreshold = 1024;
        long megabyteThreshold = kilobyteThreshold * 1024;
        long gigabyteThreshold = megabyteThreshold * 1024;
        String byteType = "";
        double magnitudeAdjustedLimit = 0.0;
        if (limit < kilobyteThreshold) {
            byteType = "bytes";
            magnitudeAdjustedLimit = limit;
        } else if (limit < megabyteThreshold) {
            byteType = "KB";
            magnitudeAdjustedLimit = limit / (double) kilobyteThreshold;
        } else if (limit < gigabyteThreshold) {
            byteType = "MB";
            magnitudeAdjustedLimit = limit / (double) megabyteThreshold;
        } else {
            byteType = "GB";
            magnitudeAdjustedLimit = limit / (double) gigabyteThreshold;
        }
        return String.format("%.1f %s", magnitudeAdjustedLimit, byteType);
    }
}
