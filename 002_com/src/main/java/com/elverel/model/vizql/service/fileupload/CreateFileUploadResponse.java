/*
 * Result of create: the new upload id, with size zero.
 */
package com.elverel.model.vizql.service.fileupload;

import com.elverel.model.vizql.service.session.BaseResponse;

public class CreateFileUploadResponse extends BaseResponse {
    public FileUploadVo file;
}
