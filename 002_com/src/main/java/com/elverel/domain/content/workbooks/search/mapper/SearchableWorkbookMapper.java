/*
 * Adapts a search-service workbook record to the IWorkbook interface through an anonymous class
 * that reads each value from the wrapped record when it is called, so nothing is copied or cached
 * and a change in the record shows through. Identity, ownership, tags, timestamps, extract flags,
 * usage counters and URLs are read or converted from the record, while a few members return fixed
 * values. Members the record has no data for throw NotImplementedException, so callers must only
 * use the mapped workbook for the fields a search result can supply.
 */
package com.elverel.domain.content.workbooks.search.mapper;

import com.vallalor.voltron.types.ISearchableWorkbook;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * Mapper from ISearchableWorkbook to IWorkbook. Members that the searchable workbook cannot provide throw
 * NotImplementedException.
 *
 */
public class SearchableWorkbookMapper {

  /**
   * Maps a SearchableWorkbook to a IWorkbook.
   * @param workbook searchable workbook returned from the search service that you wish to map into an IWorkbook.
   * @return mapped IWorkbook.
   */
  public static IWorkbook map(ISearchableWorkbook workbook) {
    // The anonymous class captures the workbook parameter, so a null argument does not fail here
    // but on the first member that reads from it.
    return new IWorkbook() {
      @Override
      public boolean hasPendingExtractEncryptionJob() {
        // The raw encryption state from the record is converted on each call; if the conversion
        // gives null the method returns false instead of throwing.
        ExtractEncryptionState state = MapperUtil.convertToExtractEncryptionState(workbook.getExtractEncryptionState());
        return state != null && state.isPendingState();
      }

      @Override
      public boolean isExtractCreationPending() {
        // Constant false; the search record is not consulted.
        return false;
      }

      @Override
      public int getId() {
        // intValue narrows the record's numeric id to int, and a null id throws
        // NullPointerException during the call.
        return workbook.getId().intValue();
      }

      @Override
      public int getSiteId() {
        return workbook.getSiteId().intValue();
      }

      @Override
      public Date getUpdatedAt() {
        // MapperUtil.convert turns the record's modified time into the Date reported as the update
        // time.
        return MapperUtil.convert(workbook.getModifiedTime());
      }

      @Override
      public ContentType getType() {
        return ContentType.WORKBOOK;
      }

      @Override
      public Collection<String> getTags() {
        return workbook.getTags();
      }

      @Override
      public int getOwnerId() {
        // The owner id is a Long narrowed to int, so a value above the int range wraps, for
        // example 3000000000 becomes -1294967296.
        return workbook.getOwnerId().intValue();
      }

      @Override
      public String getName() {
        // The workbook name is taken from the record's title.
        return workbook.getTitle();
      }

      @Override
      public String getLuid() {
        return workbook.getLuid();
      }

      @Override
      public Date getCreatedAt() {
        return MapperUtil.convert(workbook.getCreatedTime());
      }

      @Override
      public String getContainerName() {
        return workbook.getContainerName();
      }

      @Override
      public boolean isActive() {
        // Constant false regardless of the record's content.
        return false;
      }

      @Override
      public boolean hasIncrementalExtract() {
        return workbook.getHasIncrementalExtract();
      }

      @Override
      public boolean hasRefreshableExtracts() {
        // Refreshable extracts are reported from the record's general has-extracts flag.
        return workbook.getHasExtracts();
      }

      @Override
      public boolean hasEncryptableExtracts() {
        return workbook.getHasEncryptableExtracts();
      }

      @Override
      public boolean hasDataEngineExtracts() {
        return workbook.getHasEncryptableExtracts();
      }

      @Override
      public boolean hasAlert() {
        // The alert field is a string compared with the string form of AlertDependenceType.NONE;
        // only an exact match gives false, any other text gives true, and a null field throws
        // NullPointerException.
        return !workbook.getHasAlert().equals(IExtractRefreshAlertService.AlertDependenceType.NONE.toString());
      }

      @Override
      public int getViewCount() {
        // The view count is narrowed to int with the same wrapping and null rules as the id.
        return workbook.getViewCount().intValue();
      }

      @Override
      public Long getFavoritesTotal() {
        return workbook.getFavoritesTotal();
      }

      @Override
      public Long getSubscriptionsTotal() {
        return workbook.getSubscriptionsTotal();
      }

      @Override
      public ContentUsageInfo getContentUsageInfo() {
        // The five hit counters are passed by position (total, last two weeks, small, medium and
        // large span), so this order must match the ContentUsageInfo constructor's parameters.
        return new ContentUsageInfo(
                workbook.getHitsTotal(),
                workbook.getHitsLastTwoWeeksTotal(),
                workbook.getHitsSmallSpanTotal(),
                workbook.getHitsMediumSpanTotal(),
                workbook.getHitsLargeSpanTotal()
        );
      }

      @Override
      public Long getSize() {
        return workbook.getSize();
      }

      /**
       * Revision of the workbook.
       * @return a String revision.
       */
      @Override
      public String getRevision() {
        return workbook.getRevision();
      }

      @Override
      public Integer getContentVersion() {
        // Content version is not carried by the search record, so any call throws an unchecked
        // NotImplementedException.
        throw new NotImplementedException("getContentVersion is not implemented for a Search type.");
      }

      /**
       * Repository url of the workbook.
       * @return repositoryurl.
       */
      @Override
      public String getRepositoryUrl() {
        return workbook.getRepositoryUrl();
      }

      @Override
      public Integer getParentProjectId() {
        throw new NotImplementedException("getParentProjectId is being removed.");
      }

      /**
       * The modifying user is not available, so the owner of the workbook is returned.
       * @return modifiedByUserId.
       */
      @Override
      public int getModifiedByUserId() {
        // The result is the owner id from the record, narrowed to int; a null owner id throws
        // NullPointerException at intValue.
        Long modifiedByUserId = null;
        if (modifiedByUserId == null) {
          modifiedByUserId = workbook.getOwnerId();
        }
        return modifiedByUserId.intValue();
      }

      @Override
      public ExtractEncryptionState getExtractEncryptionState() {
        // Unlike the boolean helpers above, this hands the converted state back as is, so callers
        // must accept a null result.
        return MapperUtil.convertToExtractEncryptionState(workbook.getExtractEncryptionState());
      }

      @Override
      public boolean getEncryptExtracts() {
        // Reports true only when the converted state exists and says extracts end up encrypted
        // after pending jobs; a null state gives false.
        ExtractEncryptionState state = MapperUtil.convertToExtractEncryptionState(workbook.getExtractEncryptionState());
        return state != null && state.isEncryptedAfterJobs();
      }

      @Override
      public ExtractStorageFormat getExtractStorageFormat() {
        throw new NotImplementedException("getExtractStorageFormat is not implemented for a Search type.");
      }

      @Override
      public boolean getDisplayTabs() {
        // Boolean.TRUE.equals treats both null and false as false, so a missing display-tabs value
        // never throws while unboxing.
        return Boolean.TRUE.equals(workbook.getDisplayTabs());
      }


      @Override
      public String getDescription() {
        return workbook.getDescription();
      }

      @Override
      public String getDefaultViewUrl() {
        return workbook.getDefaultViewUrl();
      }

      @Override
      public Integer getDefaultViewId() {
        // The default view id is passed through MapperUtil.convert to produce the Integer, rather
        // than being unboxed directly.
        return MapperUtil.convert(workbook.getDefaultViewId());
      }

      @Override
      public Date getAlertCreatedAt() {
        // The alert creation time is converted with the same MapperUtil helper used for the
        // created and modified times.
        return MapperUtil.convert(workbook.getAlertCreatedAt());
      }

      @Override
      public boolean getIsPrivate() {
        // From here on, most members have no backing field in the search record and throw an
        // unchecked NotImplementedException whenever they are called.
        throw new NotImplementedException("getIsPrivate is not implemented for a Search type.");
      }

      @Override
      public String getChecksum() {
        throw new NotImplementedException("getChecksum is not implemented for a Search type.");
      }

      @Override
      public Integer getDefaultViewIndex() {
        throw new NotImplementedException("getDefaultViewId is not implemented for a Search type.");
      }

      @Override
      public Date getExtractsUpdatedAt() {
        throw new NotImplementedException("getExtractsUpdatedAt is not implemented for a Search type.");
      }

      @Override
      public Date getExtractsRefreshedAt() {
        throw new NotImplementedException("getExtractsRefreshedAt is not implemented for a Search type.");
      }

      @Override
      public Date getExtractsIncrementedAt() {
        throw new NotImplementedException("getExtractsIncrementedAt is not implemented for a Search type.");
      }

      @Override
      public Integer getThumbUserId() {
        throw new NotImplementedException("getThumbUserId is not implemented for a Search type.");
      }

      @Override
      public boolean getPublishedAllSheets() {
        throw new NotImplementedException("getPublishedAllSheets is not implemented for a Search type.");
      }

      @Override
      public Date getFirstPublishedAt() {
        throw new NotImplementedException("getFirstPublishedAt is not implemented for a Search type.");
      }

      @Override
      public String getPrimaryContentUrl() {
        throw new NotImplementedException("getPrimaryContentUrl is not implemented for a Search type.");
      }

      @Override
      public String getShareDescription() {
        throw new NotImplementedException("getShareDescription is not implemented for a Search type.");
      }

      @Override
      public boolean getShowToolbar() {
        throw new NotImplementedException("getShowToolbar is not implemented for a Search type.");
      }

      @Override
      public Date getLastPublishedAt() {
        throw new NotImplementedException("getLastPublishedAt is not implemented for a Search type.");
      }

      @Override
      public EncryptedAttribute getEmbeddedAndAssetKey() {
        throw new NotImplementedException("getEmbeddedAndAssetKey is not implemented for a Search type.");
      }

      @Override
      public Long getRepositoryDataId() {
        throw new NotImplementedException("getRepositoryDataId is not implemented for a Search type.");
      }

      @Override
      public Long getRepositoryExtractDataId() {
        throw new NotImplementedException("getRepositoryExtractDataId is not implemented for a Search type.");
      }

      @Override
      public List<IView> getViews() {
        // The mapped workbook cannot list its views, so callers needing them must load the views
        // through another service.
        throw new NotImplementedException("getViews is not implemented for a Search type.");
      }

      @Override
      public String getDataId() {
        throw new NotImplementedException("getDataId is not implemented for a Search type.");
      }

      @Override
      public Integer getLockVersion() {
        throw new NotImplementedException("getLockVersion is not implemented for a Search type.");
      }

      @Override
      public String getReducedDataId() {
        throw new NotImplementedException("getReducedDataId is not implemented for a Search type.");
      }

      @Override
      public String getDocumentVersion() {
        throw new NotImplementedException("getDocumentVersion is not implemented for a Search type.");
      }

      @Override
      public Object getStructuralObject() {
        throw new NotImplementedException("getStructuralObject is not implemented for a Search type.");

      }

      @Override
      public Boolean getRefreshableExtracts() {
        // Refreshable extract state is only available as the boolean from hasRefreshableExtracts;
        // this boxed getter throws.
        throw new NotImplementedException("getRefreshableExtracts is not implemented for a Solr type.");
      }

      @Override
      public Boolean getIncrementableExtracts() {
        throw new NotImplementedException("getIncrementableExtracts is not implemented for a Solr type.");
      }

      @Override
      public boolean canBeAccelerated() {
        // Acceleration data is not in the search record, so both this and isAccelerated throw on
        // every call.
        throw new NotImplementedException("canBeAccelerated is not implemented for a Search type.");
      }

      @Override
      public boolean isAccelerated() {
        throw new NotImplementedException("isAccelerated is not implemented for a Search type.");
      }
    };
  }

}
