/*
 * JPA entity for the file_uploads table that records the owner, site, size, client IP address and
 * upload id of an uploaded temporary file. Hibernate maps it through the annotated getters and,
 * because of DynamicInsert and DynamicUpdate, writes only non-null columns on insert and only
 * changed columns on update. getRelativePath derives where the temporary file lies on disk from
 * the upload id.
 */
package com.elverel.domain.fileupload.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The file upload entity represents an uploaded temporary file.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "file_uploads")
public class FileUpload extends BaseEntity implements Serializable {

  /**
   * An upload id has the form {@code <dir number>:<hex file id>-<number>:<number>}.
   */
  private static final Pattern UPLOAD_ID_PATTERN = Pattern.compile(
      "([0-9]+):([0-9a-fA-F]+)-([0-9]+:[0-9]+)");
  /**
   * Prepended to the directory number taken from the upload id to form the top-level directory
   * name.
   */
  public static final String UPLOAD_DIR_PREFIX = "uploads_";

  protected Integer m_id;
  protected Integer m_ownerId;
  protected Integer m_siteId;
  protected Long m_fileSize;
  protected String m_ipAddress;
  protected String m_uploadId;

  /**
   * Placing the mapping annotations on getters makes Hibernate use property access; new ids come
   * from the file_uploads_id_seq sequence.
   */
  @Id
  @SequenceGenerator(name = "FileUploadsGen", sequenceName = "file_uploads_id_seq")
  @GeneratedValue(generator = "FileUploadsGen")
  public Integer getId() {
    return m_id;
  }

  public void setId(Integer id) {
    m_id = id;
  }

  @Column(name = "owner_id")
  public Integer getOwnerId() {
    return m_ownerId;
  }

  public void setOwnerId(Integer ownerId) {
    m_ownerId = ownerId;
  }

  @Column(name = "site_id")
  public Integer getSiteId() {
    return m_siteId;
  }

  public void setSiteId(Integer siteId) {
    m_siteId = siteId;
  }

  @Column(name = "file_size")
  public Long getFileSize() {
    return m_fileSize;
  }

  public void setFileSize(Long size) {
    m_fileSize = size;
  }

  @Column(name = "ip_address")
  public String getIpAddress() {
    return m_ipAddress;
  }

  public void setIpAddress(String ipAddress) {
    m_ipAddress = ipAddress;
  }

  /**
   * Retrieves the upload id.
   */
  @Column(name = "upload_id")
  public String getUploadId() {
    return m_uploadId;
  }

  public void setUploadId(String uploadId) {
    m_uploadId = uploadId;
  }

  /**
   * Turns the upload id into a path, prefixing the toplevel dir with "uploads_".
   *
   * @return a relative filesystem path
   */
  @Transient
  public String getRelativePath() {
    // The upload id must match the whole pattern, because group() throws IllegalStateException
    // when matches() returns false; a null upload id throws NullPointerException here.
    final Matcher matcher = UPLOAD_ID_PATTERN.matcher(getUploadId());
    matcher.matches();
    final String dirNumber = matcher.group(1);
    final String uuid = matcher.group(2);
    // The third captured group is not used in the path. For example, "12:ab3f-4:5" gives directory
    // "12" and file id "ab3f", so the path is uploads_12/ab3f.tmp, with the platform's separator.
    return Paths.get(UPLOAD_DIR_PREFIX + dirNumber, uuid + ".tmp").toString();
  }
}
