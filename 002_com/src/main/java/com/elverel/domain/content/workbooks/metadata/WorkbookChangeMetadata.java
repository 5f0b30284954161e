/*
 * Holds the details of one workbook change so observers can read them through the
 * IWorkbookChangeMetadata getters. Instances are made only through the nested builder. Callers
 * chain setters on WorkbookChangeMetadataBuilder, then build() hands the builder to the private
 * constructor. The constructor passes the generic content fields to ContentChangeMetadata and
 * copies the workbook-specific ones into this object's fields. Nothing in this class changes those
 * fields afterwards, so each getter returns what the builder held at build time.
 */
package com.elverel.domain.content.workbooks.metadata;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.observers.ContentChangeMetadata;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * An IWorkbookChangeMetadata implementation that carries workbook-specific metadata
 * in addition to the ContentChangeMetadata properties.
 *
 */

public final class WorkbookChangeMetadata
   extends ContentChangeMetadata
   implements IWorkbookChangeMetadata
{
   /**
    * Must be set before any id getter is called: getContentId and getWorkbookId dereference it, so
    * a metadata built without setWorkbook throws NullPointerException from them.
    */
   private IWorkbook m_workbook;
   private String m_siteLuid;
   private WorkbookLifeCycleEventType m_changeEventType;
   private boolean m_changedByWebAuthoring;
   private String m_parentWorkbookRepositoryUrl;
   private boolean m_workbookOwnerChanged;
   private ContentUsageEventType m_workbookUsageEventType;


   //Use the builder to create instances of WorkbookChangeMetadata
   private WorkbookChangeMetadata(WorkbookChangeMetadataBuilder builder)
   {
      // The content type is fixed to WORKBOOK here, so callers cannot choose it; the event type,
      // user and change date go to the superclass, while the workbook-specific getters below read
      // only this class's fields.
      super(builder.m_contentEventType, 0, ContentType.WORKBOOK, builder.m_user, builder.m_changeDateTime);
      m_siteLuid = builder.m_siteLuid;
      m_workbook = builder.m_workbook;
      m_changeEventType=builder.m_changeEventType;
      m_changedByWebAuthoring=builder.m_changedByWebAuthoring;
      m_parentWorkbookRepositoryUrl=builder.m_parentWorkbookRepositoryUrl;
      m_workbookOwnerChanged=builder.m_workbookOwnerChanged;
      m_workbookUsageEventType=builder.m_workbookUsageEventType;
   }


   @Override
   public IWorkbook getWorkbook()
   {
      return m_workbook;
   }

   @Override
   public int getSiteId()
   {
      // The site id comes from the inherited authenticated-user field rather than from the
      // workbook or the stored site LUID.
      return m_authenticatedUser.getSiteId();
   }

   @Override
   public int getContentId()
   {
      // For workbooks the content id and the workbook id are the same value; both read the id of
      // the stored workbook.
      return m_workbook.getId();
   }

   @Override
   public int getWorkbookId()
   {
      return m_workbook.getId();
   }

   @Override
   public String getSiteLuid()
   {
      return m_siteLuid;
   }

   @Override
   public Date getChangeTimestamp()
   {
      // Exposes the inherited change date field under the workbook-specific getter name.
      return m_changeDateTime;
   }

   @Override
   public WorkbookLifeCycleEventType getChangeEventType()
   {
      return m_changeEventType;
   }

   @Override
   public boolean changedByWebAuthoring()
   {
      return m_changedByWebAuthoring;
   }

   @Override
   public String getParentWorkbookRepositoryUrl()
   {
      return m_parentWorkbookRepositoryUrl;
   }

   @Override
   public boolean hasWorkbookOwnerChanged() {
      return m_workbookOwnerChanged;
   }

   @Override
   public ContentUsageEventType getWorkbookUsageEventType() {
      return m_workbookUsageEventType;
   }

   /**
    * Mutable builder: each setter stores its argument and returns the same builder so calls can be
    * chained, and any setter may be skipped to keep the default below. A builder can be reused,
    * since build() reads its current fields every time it is called.
    */
   public static class WorkbookChangeMetadataBuilder
   {
      /**
       * Defaults to Special when setContentEventType is not called;
       * WorkbookLocationChangesObserver relies on this default and sets only the workbook-level
       * event type.
       */
      private IContentChangeMetadata.ContentLifeCycleEventType m_contentEventType = IContentChangeMetadata.ContentLifeCycleEventType.Special;
      private IWorkbook m_workbook = null;
      private IAuthenticatedUser m_user = null;
      private String m_siteLuid = null;
      private Date m_changeDateTime = null;
      private WorkbookLifeCycleEventType m_changeEventType = null;
      private boolean m_changedByWebAuthoring = false;
      /**
       * Has no initializer, so it defaults to null like the other unset references; the two flags
       * default to false.
       */
      private String m_parentWorkbookRepositoryUrl;
      private boolean m_workbookOwnerChanged = false;
      private ContentUsageEventType m_workbookUsageEventType = null;

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType contentEventType)
      {
         m_contentEventType = contentEventType;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setWorkbook(IWorkbook workbook)
      {
         m_workbook = workbook;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setUser(IAuthenticatedUser user)
      {
         m_user = user;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setSiteLuid(String siteLuid)
      {
         m_siteLuid = siteLuid;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setChangeDateTime(Date changeDateTime)
      {
         m_changeDateTime = changeDateTime;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setChangeEventType(WorkbookLifeCycleEventType changeEventType)
      {
         m_changeEventType = changeEventType;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setChangedByWebAuthoring(boolean changedByWebAuthoring)
      {
         m_changedByWebAuthoring = changedByWebAuthoring;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setParentWorkbookRepositoryUrl(String parentWorkbookRepositoryUrl)
      {
         m_parentWorkbookRepositoryUrl = parentWorkbookRepositoryUrl;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setWorkbookOwnerChanged(boolean ownerChanged) {
         m_workbookOwnerChanged = ownerChanged;
         return this;
      }

      @SuppressWarnings("hiding")
      public WorkbookChangeMetadataBuilder setWorkbookUsageEventType(ContentUsageEventType workbookUsageEventType) {
         m_workbookUsageEventType = workbookUsageEventType;
         return this;
      }

      /**
       * No field is checked here, so a metadata can be built with a null workbook, user or event
       * type; callers must set whatever their observers read.
       */
      public WorkbookChangeMetadata build()
      {
         return new WorkbookChangeMetadata(this);
      }

   }
}
