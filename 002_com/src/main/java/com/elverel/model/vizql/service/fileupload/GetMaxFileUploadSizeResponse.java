/*
 * Result holding the upload size limit, already converted to bytes.
 */
package com.elverel.model.vizql.service.fileupload;

import com.elverel.model.vizql.service.session.BaseResponse;

public class GetMaxFileUploadSizeResponse extends BaseResponse {
    public Long maxsize;
}
