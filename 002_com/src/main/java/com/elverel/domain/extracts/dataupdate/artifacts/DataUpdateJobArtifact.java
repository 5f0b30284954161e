/*
 * Wraps a persisted artifact entity and passes through its id, name, site, size and job id. It
 * also turns the entity's stored integer file type and state into their enum values and builds a
 * filename from the name and the file type's extension.
 */
package com.elverel.domain.extracts.dataupdate.artifacts;

import com.elverel.domain.extracts.dataupdate.IDataUpdateJobArtifact;
import com.elverel.domain.extracts.dataupdate.artifacts.entity.DataUpdateJobArtifactEntity;

/**
 * An 'entity'-backed implementation of IDataUpdateJobArtifact
 */
public class DataUpdateJobArtifact implements IDataUpdateJobArtifact {
   private final DataUpdateJobArtifactEntity m_entity;

   public DataUpdateJobArtifact(DataUpdateJobArtifactEntity entity) {
      m_entity = entity;
   }

   @Override
   public int getId() {
      return m_entity.getId();
   }

   @Override
   public String getName() {
      return m_entity.getName();
   }

   public FileType getFileType() {
      // FileType.valueOf here takes the stored int, so it is the enum's own lookup and not
      // Enum.valueOf(String).
      return FileType.valueOf(m_entity.getFileType());
   }

   public int getSiteId() {
      return m_entity.getSiteId();
   }

   public long getSize() {
      return m_entity.getSize();
   }

   public State getState() {
      return State.valueOf(m_entity.getState());
   }

   public int getJobId() {
      return m_entity.getJobId();
   }

   @Override
   public String getFilename() {
      // The filename is the name with a file type extension
      return getName() + '.' + getFileType().getStandardFilenameExtension();
   }
}
