/*
 * An upload id and byte size; Jackson leaves out either field when it is null.
 */
package com.elverel.model.vizql.service.fileupload;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class FileUploadVo {
    public String id;
    public Long size;
}
