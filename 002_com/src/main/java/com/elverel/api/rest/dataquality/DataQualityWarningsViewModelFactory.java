/*
 * Builds REST responses for data quality warnings. These carry the same indicator data as the
 * indicator view models but use the warning model types. A single-warning response and two list
 * responses all fill each element through createDataQualityWarningType, which copies the ids,
 * text, flags and formatted timestamps. The list responses differ in how owner and content luid
 * are found. One takes a user-id map and one shared luid. The other uses the authenticated user as
 * owner and resolves a luid per indicator from content items.
 */
package com.elverel.api.rest.dataquality;

import com.elverel.api.rest.viewmodels.DataQualityWarningListType;
import com.elverel.api.rest.viewmodels.DataQualityWarningType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.SiteType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

final class DataQualityWarningsViewModelFactory {

  /**
   * Shared by all methods; each create call returns a new model object.
   */
  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

  // private because the class exists just to wrap static methods -- it should never be instantiated
  private DataQualityWarningsViewModelFactory() {
  }

  /**
   * A null owner is allowed and leaves the owner element out of the warning.
   */
  static TsResponse createDataQualityWarningResponse(IDataQualityIndicator dataQualityIndicator, IUser owner, ISite site, String contentLuid) {
    DataQualityWarningType dataQualityWarningModel = createDataQualityWarningType(dataQualityIndicator, owner, site,
            contentLuid);

    TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    responseViewModel.setDataQualityWarning(dataQualityWarningModel);

    return responseViewModel;
  }

  static TsResponse createDataQualityWarningListResponse(Collection<IDataQualityIndicator> dataQualityIndicatorList,
                                                         Map<Integer,IUser> ownerIdToOwner,
                                                         ISite site,
                                                         String contentLuid) {
    // Output order follows the iteration order of dataQualityIndicatorList. The site and
    // contentLuid are the same for every element.
    DataQualityWarningListType dataQualityWarningListModel = OBJECT_FACTORY.createDataQualityWarningListType();

    for (IDataQualityIndicator dataQualityIndicator : dataQualityIndicatorList) {
      IUser owner = null;
      // Only indicators that have a user id are looked up. A missing map entry gives null and so
      // no owner element.
      if (dataQualityIndicator.getUserId().isPresent()){
        owner = ownerIdToOwner.getOrDefault(dataQualityIndicator.getUserId().get(), null);
      }
      DataQualityWarningType dataQualityWarningModel = createDataQualityWarningType(dataQualityIndicator, owner, site,
              contentLuid);
      dataQualityWarningListModel.getDataQualityWarning().add(dataQualityWarningModel);
    }

    TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    responseViewModel.setDataQualityWarningList(dataQualityWarningListModel);

    return responseViewModel;
  }

  static TsResponse createDataQualityWarningListResponse(IAuthenticatedUser authUser, ISite site, Collection<IDataQualityIndicator> indicators, Collection<IContentItem> contentItems) {
    // A type-then-id map of content luids. For example, items with id 5 under two different types
    // land in separate inner maps. A duplicate id within one type makes Collectors.toMap throw
    // IllegalStateException.
    Map<ContentType, Map<Integer, String>> contentIdsToLuidsByType = contentItems.stream()
            .collect(
                    Collectors.groupingBy(IContentItem::getType,
                            Collectors.toMap(ISearchServiceItem::getId, IContentItem::getLuid)));

    DataQualityWarningListType listType = new DataQualityWarningListType();

    for (IDataQualityIndicator indicator: indicators) {
      // Expects each indicator's content type and id to be among contentItems.
      String contentLuid = contentIdsToLuidsByType.get(indicator.getContentType()).get(indicator.getContentId());
      // Every warning here gets the authenticated user as owner, whatever its own user id is.
      listType.getDataQualityWarning().add(
              createDataQualityWarningType(indicator, authUser.getUser(), site, contentLuid)
      );
    }

    TsResponse response = OBJECT_FACTORY.createTsResponse();
    response.setDataQualityWarningList(listType);
    return response;
  }

  /**
   * The site must be non-null because its luid is always read; owner and contentLuid may be null.
   * Severity goes to isSevere and the active flag to isActive, and the type is the enum name() of
   * the indicator name.
   */
  private static DataQualityWarningType createDataQualityWarningType(IDataQualityIndicator dataQualityIndicator, IUser owner, ISite site, String contentLuid) {
    DataQualityWarningType dataQualityWarningModel = OBJECT_FACTORY.createDataQualityWarningType();

    if (owner != null) {
      UserType ownerType = OBJECT_FACTORY.createUserType();
      ownerType.setId(owner.getLuid());
      dataQualityWarningModel.setOwner(ownerType);
    }

    SiteType siteType = OBJECT_FACTORY.createSiteType();
    siteType.setId(site.getLuid());
    dataQualityWarningModel.setSite(siteType);

    dataQualityWarningModel.setId(dataQualityIndicator.getLuid());
    dataQualityWarningModel.setUserDisplayName(dataQualityIndicator.getUserDisplayName());
    dataQualityWarningModel.setContentId(contentLuid);
    dataQualityWarningModel.setContentType(dataQualityIndicator.getContentType().toString());
    dataQualityWarningModel.setMessage(dataQualityIndicator.getMessage());
    dataQualityWarningModel.setType(dataQualityIndicator.getIndicatorName().name());
    dataQualityWarningModel.setIsActive(dataQualityIndicator.getIsActive());
    dataQualityWarningModel.setCreatedAt(convertDateToFormattedTime(dataQualityIndicator.getCreatedAt()));
    dataQualityWarningModel.setUpdatedAt(convertDateToFormattedTime(dataQualityIndicator.getUpdatedAt()));
    dataQualityWarningModel.setIsSevere(dataQualityIndicator.getIsSevere());

    return dataQualityWarningModel;
  }

  /**
   * Formats with an X zone offset in the JVM default time zone and returns null for a null date. A
   * new SimpleDateFormat is made per call because that class is not thread-safe.
   */
  private static String convertDateToFormattedTime(Date time) {
    if (time == null) {
      return null;
    }
    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
    return dateFormat.format(time);
  }
}
