package com.elverel.model.vizql.service.fileupload;

import com.elverel.model.vizql.service.session.BaseResponse;

/**
 * Chunked upload flow: create returns an id, append adds chunks under that id, and cancel deletes
 * the upload. A missing user or an oversized upload is reported through status and msg on the
 * response, not as an exception.
 */
public interface IVizqlFileUploadService {
    /**
     * Creates a file upload given a file upload params.
     *
     * @param createFileUploadParams
     *            Params with user and total file size
     * @return Upload result with a returned file upload id
     * @throws Exception
     */
    CreateFileUploadResponse create(CreateFileUploadParams createFileUploadParams) throws Exception;

    /**
     * Appends a chunk of data to an existing file upload, if such data exist.
     *
     * @param appendFileUploadParams
     *            Params with user, upload id, and a chunk of data
     * @return Upload result with a returned file upload id
     * @throws Exception
     */
    AppendFileUploadResponse append(AppendFileUploadParams appendFileUploadParams) throws Exception;

    /**
     * Returns the max file size for file uploads.
     *
     * @throws Exception
     */
    GetMaxFileUploadSizeResponse getMaxFileUploadSize(GetMaxFileUploadSizeParams getMaxFileUploadSizeParams)
            throws Exception;

    /**
     * Cancels a file upload associated with an upload id.
     *
     * @throws Exception
     */
    BaseResponse cancel(CancelFileUploadParams cancelFileUploadParams) throws Exception;
}
