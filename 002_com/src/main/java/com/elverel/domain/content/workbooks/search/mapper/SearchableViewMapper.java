package com.elverel.domain.content.workbooks.search.mapper;

import com.vallalor.voltron.types.ISearchableView;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

/**
 * Mapper from ISearchableView to IView. Members that the searchable view cannot provide throw
 * NotImplementedException.
 *
 */
public class SearchableViewMapper {

  /**
   * Maps a SearchableView to a IView
   * @param view searchable view returned from the search service that you wish to map into an IView.
   * @return mapped IView.
   */
  public static IView map(ISearchableView view) {
    // Each getter reads the captured view at call time, so the returned IView holds a reference to
    // the searchable view rather than a snapshot of its values.
    return new IView() {

      @Override
      public int getId() {
        // Unboxing a null Long throws NullPointerException. intValue keeps only the low 32 bits,
        // so 2147483648L becomes -2147483648. The same holds for every intValue call below.
        return view.getId().intValue();
      }

      @Override
      public String getLuid() {
        return view.getLuid();
      }

      @Override
      public int getSiteId() {
        return view.getSiteId().intValue();
      }

      @Override
      public ContentType getType() {
        return ContentType.VIEW;
      }

      @Override
      public String getName() {
        // getName and getTitle both return the view title.
        return view.getTitle();
      }

      /**
       * Container name of the view.
       * @return containerName.
       */
      @Override
      public String getContainerName() {
        return view.getContainerName();
      }

      @Override
      public String getLocationName() {
          return view.getLocationName();
      }

      @Override
      public int getOwnerId() {
        return view.getOwnerId().intValue();
      }

      @Override
      public Date getCreatedAt() {
        return MapperUtil.convert(view.getCreatedTime());
      }

      @Override
      public Date getUpdatedAt() {
        return MapperUtil.convert(view.getModifiedTime());
      }

      @Override
      public String getCaption() {
        return view.getCaption();
      }

      /**
       * The description of a view is the description of its workbook.
       * @return description.
       */
      @Override
      public String getDescription() {
        return view.getWorkbookDescription();
      }

      @Override
      public String getPath() {
        return view.getPath();
      }

      @Override
      public Collection<String> getTags() {
        return view.getTags();
      }

      @Override
      public int getIndex() {
        return view.getIndex().intValue();
      }

      /**
       * parentProjectId is being removed.
       * @return never returns; always throws NotImplementedException.
       */
      @Override
      public Integer getParentProjectId() {
        throw new NotImplementedException("getParentProjectId is being removed.");
      }

      @Override
      public int getWorkbookId() {
        return view.getWorkbookId().intValue();
      }

      /**
       * Repository url of the view.
       * @return repositoryUrl
       */
      @Override
      public String getRepositoryUrl() {
        return view.getRepositoryUrl();
      }

      @Override
      public String getTitle() {
        return view.getTitle();
      }

      @Override
      public String getSheetId() {
        return view.getSheetId();
      }

      @Override
      public String getFields() {
        return view.getFields();
      }

      @Override
      public String getThumbnailId() {
        // No thumbnail id is available for a searchable view
        return "";
      }

      /**
       * Sheet type of the view.
       * @return the view's sheet type.
       */
      @Override
      public String getSheetType() {
        return view.getSheetType();
      }

      @Override
      public ContentUsageInfo getContentUsageInfo() {
        // The five hit totals are passed by position: total, last two weeks, then small, medium
        // and large span. Reordering them changes which figure lands in which slot.
        return new ContentUsageInfo(
                view.getHitsTotal(),
                view.getHitsLastTwoWeeksTotal(),
                view.getHitsSmallSpanTotal(),
                view.getHitsMediumSpanTotal(),
                view.getHitsLargeSpanTotal());
      }

      @Override
      public long getFavoritesTotal() {
        return view.getFavoritesTotal();
      }

      @Override
      public String getRevision() {
        // This getter and the three below always throw NotImplementedException. Code given a
        // mapped view must not read these members.
        throw new NotImplementedException("getRevision is not implemented for a CRASS type.");
      }

      @Override
      public Object getStructuralObject() {
        throw new NotImplementedException("getStructuralObject is not implemented for a CRASS type.");
      }

      @Override
      public Date getForCacheUpdateAt() {
        throw new NotImplementedException("getForCacheUpdatedAt is not implemented for a CRASS type.");
      }

      @Override
      public IWorkbook getWorkbook() {
        throw new NotImplementedException("getWorkbook is not implemented for a CRASS type.");
      }
    };
  }

}
