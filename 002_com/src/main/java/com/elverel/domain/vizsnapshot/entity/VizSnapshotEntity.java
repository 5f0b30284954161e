package com.elverel.domain.vizsnapshot.entity;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Entity object that holds viz snapshot data
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "viz_snapshots")
public final class VizSnapshotEntity implements Serializable
{
   /**
    * Null until the entity is persisted, then assigned from the viz_snapshots_id_seq sequence
    * through the package-private setId. With dynamic insert and update, only non-null columns are
    * inserted and only changed columns are updated.
    */
   private Integer m_id;
   private String m_imageId;
   private String m_thumbnailId;
   private String m_dataId;
   /**
    * The constructor never sets this, so a new snapshot starts at 0, the count the DAO's
    * zero-reference delete selects on.
    */
   private int m_referenceCount;
   private int m_viewId;
   private Integer m_siteId;

   /**
    * Constructor for JPA
    */
   public VizSnapshotEntity()
   {
   }

   /**
    * Constructor
    *
    * @param viewId viewId for the generated view
    * @param dataId dataId of the vizql session
    * @param thumbnailId thumbnailId of the generated viz
    * @param imageId imageId of the generated viz
    * @param siteId site id
    */
   public VizSnapshotEntity(final int viewId, final String dataId, final String thumbnailId,
                            final String imageId, final Integer siteId)
   {
      // Image, thumbnail and data ids are required and fail fast with an exception naming the
      // field; site id may be null. The setters do not repeat these checks.
      this.m_viewId = viewId;
      this.m_imageId = Preconditions.checkNotNull(imageId, "imageId");
      this.m_thumbnailId = Preconditions.checkNotNull(thumbnailId, "thumbnailId");
      this.m_dataId = Preconditions.checkNotNull(dataId, "dataId");
      this.m_siteId = siteId;
   }

   /**
    * Returns id
    *
    * @return Integer id
    */
   @Id
   @SequenceGenerator(name = "VizSnapshotsGen", sequenceName = "viz_snapshots_id_seq")
   @GeneratedValue(generator = "VizSnapshotsGen")
   @Column(name = "id")
   public Integer getId()
   {
      // Mapping annotations sit on the getters, so the JPA provider reads and writes state through
      // these getter and setter pairs, including the non-public setId.
      return this.m_id;
   }

   /**
    * Returns view id
    *
    * @return int view id
    */
   @Column(name = "view_id")
   public int getViewId()
   {
      return this.m_viewId;
   }

   /**
    * Returns imageId
    *
    * @return String imageId
    */
   @Column(name = "image_id")
   public String getImageId()
   {
      return this.m_imageId;
   }

   /**
    * Returns thumbnailId
    *
    * @return String thumbnailId
    */
   @Column(name = "thumbnail_id")
   public String getThumbnailId()
   {
      return this.m_thumbnailId;
   }

   /**
    * Returns dataId
    *
    * @return String dataId
    */
   @Column(name = "data_id")
   public String getDataId()
   {
      return this.m_dataId;
   }

   /**
    * Returns reference count
    *
    * @return int reference count
    */
   @Column(name = "reference_count")
   public int getReferenceCount()
   {
      return this.m_referenceCount;
   }

   /**
    * Sets id
    *
    * @param id id
    */
   void setId(final Integer id)
   {
      this.m_id = id;
   }

   /**
    * Sets view id
    *
    * @param viewId view id
    */
   public void setViewId(final int viewId)
   {
      this.m_viewId = viewId;
   }

   /**
    * Sets image id
    *
    * @param imageId image id
    */
   public void setImageId(final String imageId)
   {
      this.m_imageId = imageId;
   }

   /**
    * Sets thumbnail id
    *
    * @param thumbnailId thumbnail id
    */
   public void setThumbnailId(final String thumbnailId)
   {
      this.m_thumbnailId = thumbnailId;
   }

   /**
    * Sets data id
    *
    * @param dataId data id
    */
   public void setDataId(final String dataId)
   {
      this.m_dataId = dataId;
   }

   /**
    * Sets reference count
    *
    * @param count reference count
    */
   public void setReferenceCount(final int count)
   {
      this.m_referenceCount = count;
   }

   /**
    * Gets site ID
    * @return siteId
    */
   @Column(name = "site_id")
   public Integer getSiteId()
   {
      return m_siteId;
   }

   /**
    * Sets site ID
    * @param siteId site id
    */
   public void setSiteId(Integer siteId)
   {
      this.m_siteId = siteId;
   }
}
