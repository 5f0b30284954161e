/*
 * Maps rows of data_update_job_artifacts for Hibernate, which reads and writes the columns through
 * the annotated getters and setters. The validating constructor is for new artifacts, and the
 * no-arg constructor with the setters serves loading. Hibernate's dynamic insert and update leave
 * unchanged or null columns out of the generated SQL.
 */
package com.elverel.domain.extracts.dataupdate.artifacts.entity;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "data_update_job_artifacts")
public class DataUpdateJobArtifactEntity extends BaseEntity {
   private int m_id;
   private String m_name;
   private long m_size;
   private int m_siteId;
   /**
    * File type and state are stored as the int codes returned by the enums' getValue.
    */
   private int m_fileType;
   private int m_state;
   private int m_jobId;

   /**
    * Required for loading rows; it bypasses every check in the other constructor.
    */
   public DataUpdateJobArtifactEntity() {
   }

   /**
    * Creates a new DataUpdateJobArtifactEntity
    * @param name - the unique identifier of the artifact
    * @param size - the size (in bytes) of the artifact
    * @param siteId - the ID of the site
    * @param fileType - the file type
    * @param jobId - the job associated with the artifact
    */
   public DataUpdateJobArtifactEntity(String name,
                                      long size,
                                      int siteId,
                                      IDataUpdateJobArtifact.FileType fileType,
                                      int jobId) {
      Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
      // Size must be strictly positive, so a zero-byte artifact is rejected with
      // IllegalArgumentException.
      Preconditions.checkArgument(size > 0);
      // Only zero is rejected for site and job ids; negative values pass.
      Preconditions.checkArgument(siteId != 0);
      Preconditions.checkArgument(fileType != null);
      Preconditions.checkArgument(jobId != 0);

      m_name = name;
      m_size = size;
      m_siteId = siteId;
      // The null check above runs first, so a null fileType gives IllegalArgumentException instead
      // of a NullPointerException here.
      m_fileType = fileType.getValue();
      // Every artifact made through this constructor starts ACTIVE; no state parameter exists.
      m_state = IDataUpdateJobArtifact.State.ACTIVE.getValue();
      m_jobId = jobId;
   }

   /**
    * The id comes from the named database sequence on persist, so m_id stays 0 on a new entity
    * until it is saved.
    */
   @Id
   @SequenceGenerator(name = "DataUpdateJobArtifactsGen", sequenceName = "data_update_job_artifacts_id_seq")
   @GeneratedValue(generator = "DataUpdateJobArtifactsGen")
   public int getId() {
      return m_id;
   }

   public void setId(int id) {
      m_id = id;
   }

   @Column(name = "name")
   public String getName() {
      return m_name;
   }

   public void setName(String name) {
      m_name = name;
   }

   @Column(name = "size")
   public long getSize() {
      return m_size;
   }

   public void setSize(long size) {
      m_size = size;
   }

   @Column(name = "site_id")
   public int getSiteId() {
      return m_siteId;
   }

   /**
    * Takes an Integer that is unboxed into the int field, so passing null throws
    * NullPointerException.
    */
   public void setSiteId(Integer siteId) {
      m_siteId = siteId;
   }

   @Column(name = "file_type")
   public int getFileType() {
      return m_fileType;
   }

   public void setFileType(int fileType) {
      m_fileType = fileType;
   }

   @Column(name = "state")
   public int getState() {
      return m_state;
   }

   public void setState(int state) {
      m_state = state;
   }

   @Column(name = "job_id")
   public int getJobId() {
      return m_jobId;
   }

   public void setJobId(int jobId) {
      m_jobId = jobId;
   }
}
