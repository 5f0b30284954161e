/*
 * Builds REST responses (TsResponse) for data quality indicators from domain indicators, their
 * owners, the site and content luids. Each response method wraps one indicator model or a list of
 * them, and all per-indicator mapping goes through createDataQualityIndicatorType. Owners come in
 * three ways: passed directly, looked up in a user-id map, or taken from the authenticated user.
 * Content luids are either one shared value or resolved per indicator from content items.
 */
package com.elverel.api.rest.dataquality;

import com.elverel.api.rest.viewmodels.DataQualityIndicatorListType;
import com.elverel.api.rest.viewmodels.DataQualityIndicatorType;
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

final class DataQualityIndicatorsViewModelFactory {

  /**
   * Shared by all methods; each create call returns a new model object.
   */
  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

  // private because the class exists just to wrap static methods -- it should never be instantiated
  private DataQualityIndicatorsViewModelFactory() {
  }

  /**
   * A null owner is allowed and leaves the owner element out.
   */
  static TsResponse createDataQualityIndicatorResponse(IDataQualityIndicator indicator, IUser owner, ISite site, String contentLuid) {
    DataQualityIndicatorType indicatorModel = createDataQualityIndicatorType(indicator, owner, site, contentLuid);

    TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    responseViewModel.setDataQualityIndicator(indicatorModel);

    return responseViewModel;
  }

  /**
   * Every indicator gets the same site and contentLuid. An indicator with no user id, or with an
   * id missing from ownerIdToOwner, gets a null owner and so no owner element.
   */
  static TsResponse createDataQualityIndicatorListResponse(Collection<IDataQualityIndicator> indicators, Map<Integer, IUser> ownerIdToOwner, ISite site, String contentLuid) {
    DataQualityIndicatorListType indicatorListModel = OBJECT_FACTORY.createDataQualityIndicatorListType();

    for (IDataQualityIndicator dataQualityIndicator : indicators) {
      IUser owner = null;
      if (dataQualityIndicator.getUserId().isPresent()) {
        owner = ownerIdToOwner.getOrDefault(dataQualityIndicator.getUserId().get(), null);
      }
      DataQualityIndicatorType indicatorModel = createDataQualityIndicatorType(dataQualityIndicator, owner, site, contentLuid);
      indicatorListModel.getDataQualityIndicator().add(indicatorModel);
    }

    TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
    responseViewModel.setDataQualityIndicatorList(indicatorListModel);

    return responseViewModel;
  }

  static TsResponse createDataQualityIndicatorListResponse(IAuthenticatedUser authUser, ISite site, Collection<IDataQualityIndicator> indicators, Collection<IContentItem> contentItems) {
    // Groups content items by type, then maps id to luid within each type, so items with the same
    // id and different types stay apart. Collectors.toMap throws IllegalStateException if two
    // items of one type share an id.
    Map<ContentType, Map<Integer, String>> contentIdsToLuidsByType = contentItems.stream()
            .collect(
            Collectors.groupingBy(IContentItem::getType,
                    Collectors.toMap(ISearchServiceItem::getId, IContentItem::getLuid)));

    DataQualityIndicatorListType listType = new DataQualityIndicatorListType();

    for (IDataQualityIndicator indicator : indicators) {
      // Expects each indicator's content type and id to be among contentItems. The luid is looked
      // up by type first, then by id.
      String contentLuid = contentIdsToLuidsByType.get(indicator.getContentType()).get(indicator.getContentId());
      // Every indicator here gets the authenticated user as owner, whatever its own user id is.
      listType.getDataQualityIndicator().add(
              createDataQualityIndicatorType(indicator, authUser.getUser(), site, contentLuid)
      );
    }

    TsResponse response = OBJECT_FACTORY.createTsResponse();
    response.setDataQualityIndicatorList(listType);
    return response;
  }

  /**
   * The site luid is always read, so site must be non-null; owner and contentLuid may be null. The
   * content type is written with toString, the indicator name with the enum name(), and severity
   * goes to elevated.
   */
  private static DataQualityIndicatorType createDataQualityIndicatorType(IDataQualityIndicator indicator, IUser owner, ISite site, String contentLuid) {
    DataQualityIndicatorType indicatorModel = OBJECT_FACTORY.createDataQualityIndicatorType();

    if (owner != null) {
      UserType ownerType = OBJECT_FACTORY.createUserType();
      ownerType.setId(owner.getLuid());
      indicatorModel.setOwner(ownerType);
    }

    SiteType siteType = OBJECT_FACTORY.createSiteType();
    siteType.setId(site.getLuid());
    indicatorModel.setSite(siteType);

    indicatorModel.setId(indicator.getLuid());
    indicatorModel.setUserDisplayName(indicator.getUserDisplayName());
    indicatorModel.setContentId(contentLuid);
    indicatorModel.setContentType(indicator.getContentType().toString());
    indicatorModel.setMessage(indicator.getMessage());
    indicatorModel.setType(indicator.getIndicatorName().name());
    indicatorModel.setActive(indicator.getIsActive());
    indicatorModel.setElevated(indicator.getIsSevere());

    indicatorModel.setCreatedAt(convertDateToFormattedTime(indicator.getCreatedAt()));
    indicatorModel.setUpdatedAt(convertDateToFormattedTime(indicator.getUpdatedAt()));

    return indicatorModel;
  }

  /**
   * Formats as date, 'T', time and an X zone offset in the JVM default time zone. A null date
   * stays null, so the field is left unset. A new SimpleDateFormat is made per call because that
   * class is not thread-safe.
   */
  private static String convertDateToFormattedTime(Date time) {
    if (time == null) {
      return null;
    }
    final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
    return dateFormat.format(time);
  }
}
