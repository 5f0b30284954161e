/*
 * Result of an append: the upload id and its new size.
 */
package com.elverel.model.vizql.service.fileupload;

import com.elverel.model.vizql.service.session.BaseResponse;

public class AppendFileUploadResponse extends BaseResponse {
    public FileUploadVo file;
}
