package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for fileUploadType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileUploadType", propOrder = {})
public class FileUploadType {

    @XmlAttribute(name = "fileSize")
    protected String fileSize;
    @XmlAttribute(name = "uploadSessionId")
    protected String uploadSessionId;

    /**
     * Gets the value of the fileSize property.
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * Sets the value of the fileSize property.
     */
    public void setFileSize(String value) {
        this.fileSize = value;
    }

    /**
     * Gets the value of the uploadSessionId property.
     */
    public String getUploadSessionId() {
        return uploadSessionId;
    }

    /**
     * Sets the value of the uploadSessionId property.
     */
    public void setUploadSessionId(String value) {
        this.uploadSessionId = value;
    }
}
