/*
 * Turns REST data quality indicator requests into calls on the data quality service. It resolves
 * content type strings and content LUIDs into domain values, checks that each indicator's name
 * belongs to the category the endpoint serves, and maps domain exceptions onto REST exceptions
 * with error codes and message keys. Most public methods validate input first, run the service
 * work inside one try block, then build the response through either the legacy warning factory or
 * the indicator factory, as a boolean flag chooses. After each add, update or delete, the same
 * certification flag and message are mirrored onto the data source through the datasource service,
 * but only for quality certification indicators on data sources. Update ends by re-reading the
 * indicator through the single-get method, so its response and error mapping match a plain get.
 */
package com.elverel.api.rest.dataquality;

import static com.elverel.api.rest.util.RestApiErrorResponseCode.BAD_REQUEST;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.CONTENT_NOT_FOUND;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.DATA_QUALITY_INDICATOR_NOT_FOUND;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_ADD_DATA_QUALITY_INDICATORS_TO_CONTENT_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_DELETE_DATA_QUALITY_INDICATORS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_DELETE_DATA_QUALITY_INDICATOR_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_QUERY_DATA_QUALITY_INDICATORS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_QUERY_DATA_QUALITY_INDICATOR_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_PARAMETER;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.MISSING_DATA_QUALITY_INDICATOR_PAYLOAD;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.viewmodels.DataQualityIndicatorType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorCategory;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorName;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Application service for data quality indicators
 */
@Component
public class RestApiDataQualityAppService
{
    /**
     * Reads and writes indicators; every public method goes through it, and each takes the acting
     * user so the service can apply its own permission checks.
     */
    private final IDataQualityService m_dataQualityService;
    /**
     * Used only by updateLegacyCertificationIfApplicable, to mirror certification state onto a
     * data source.
     */
    private final IDatasourceService m_datasourceService;
    /**
     * Converts between content LUIDs and internal ids, loads content items and resolves owner
     * users for the responses.
     */
    private final DataQualityRestApiHelper m_restApiHelper;
    /**
     * Supplies the current site, which every response factory call receives alongside the
     * indicators.
     */
    private final ISiteService m_siteService;

    /**
     * Spring builds this component and injects all four collaborators through this constructor;
     * each is held final for the life of the bean.
     */
    @Autowired
    public RestApiDataQualityAppService(
        IDataQualityService dataQualityService,
        IDatasourceService datasourceService,
        DataQualityRestApiHelper restApiHelper,
        ISiteService siteService
    )
    {
        m_dataQualityService = dataQualityService;
        m_datasourceService = datasourceService;
        m_restApiHelper = restApiHelper;
        m_siteService = siteService;
    }

    /**
     * Retrieve a single data quality indicator
     *
     * @param authUser  {@code IAuthenticatedUser} Logged in user.
     * @param dataQualityIndicatorLuid {@code String} id of data quality indicator
     * @param expectedCategory {@code IndicatorCategory} expected category of indicator
     * @param legacyReturnValue {@code boolean} if true, return legacy warning object, else return indicator object
     * @return {@code TsResponse}
     */
    public TsResponse getDataQualityIndicator(
        IAuthenticatedUser authUser,
        String dataQualityIndicatorLuid,
        IDataQualityIndicator.IndicatorCategory expectedCategory,
        boolean legacyReturnValue
    )
    {
        // Every failure inside this block is mapped to a REST exception. The final Exception catch
        // means any unexpected error becomes a generic bad request rather than escaping unmapped.
        try
        {
            // The lookup is by LUID alone, so it returns an indicator of any category; the check
            // below narrows it to this endpoint's category.
            IDataQualityIndicator dataQualityIndicator = m_dataQualityService.getDataQualityIndicator(authUser,
                dataQualityIndicatorLuid);

            // Stops an endpoint for one category from exposing an indicator of another. The
            // InvalidParameterException it throws is caught further down and returned as an
            // INVALID_PARAMETER bad request.
            if (expectedCategory != dataQualityIndicator.getIndicatorName().getIndicatorCategory())
            {
                throw new InvalidParameterException(
                    DataQualityErrorCode.INVALID_INDICATOR_NAME,
                    "API should only be used to retrieve " + expectedCategory + " indicators."
                );
            }

            // The indicator's user id is optional; an empty value is passed on as null, and the
            // helper receives that null instead of an id.
            IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser, dataQualityIndicator.getUserId()
                .orElse(null));

            ISite site = m_siteService.getSite(authUser);
            // The response carries the content LUID, so the stored content type and internal id
            // are mapped back to it here.
            String contentLuid = m_restApiHelper.getContentLuidFromId(
                authUser,
                dataQualityIndicator.getContentType(),
                dataQualityIndicator.getContentId()
            );

            // With legacyReturnValue true the legacy warning shape is built, otherwise the
            // indicator shape; both take the same four inputs.
            return createDataQualityResponse(dataQualityIndicator, owner, site, contentLuid, legacyReturnValue);
        }
        catch (UserCannotSeeException | PermissionDeniedException e)
        {
            // Visibility and permission failures both become a 403 naming the user and the
            // requested indicator LUID.
            throw new ForbiddenRestException(
                OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.data_quality_indicator.query",
                e,
                authUser.getName(),
                dataQualityIndicatorLuid
            );
        }
        catch (NotFoundException | NoResultException e)
        {
            // A missing indicator can surface either as the domain NotFoundException or as a JPA
            // NoResultException; both give the same 404.
            throw new ResourceNotFoundRestException(
                DATA_QUALITY_INDICATOR_NOT_FOUND,
                "errors.resource_not_found.summary",
                e
            );
        }
        catch (InvalidParameterException e)
        {
            throw new BadRequestRestException(
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter",
                e,
                dataQualityIndicatorLuid
            );
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                GENERIC_QUERY_DATA_QUALITY_INDICATOR_ERROR,
                "errors.bad_request.detail.generic_query_data_quality_indicator_error",
                e,
                dataQualityIndicatorLuid
            );
        }
    }

    /**
     * Retrieve all data quality indicators by content id and category
     *
     * @param authUser  {@code IAuthenticatedUser} Logged in user.
     * @param contentType {@code String} content type of content
     * @param contentLuid {@code String} id of content
     * @param indicatorCategory {@code IndicatorCategory} category of data quality indicator
     * @return {@code TsResponse}
     */
    public TsResponse getDataQualityIndicators(
        IAuthenticatedUser authUser,
        String contentType,
        String contentLuid,
        IDataQualityIndicator.IndicatorCategory indicatorCategory,
        boolean legacyReturnValue
    )
    {
        // Runs before the try, so the BadRequestRestException it throws for an unknown type
        // reaches the caller unchanged and is not wrapped as a generic query error.
        ContentType contentTypeEnum = getContentTypeEnumOrThrow(contentType);

        try
        {
            // The LUID is turned into the internal content id that the service queries by. Rest
            // exceptions raised inside the try, such as a not-found or forbidden one, are
            // re-wrapped by the catches below.
            int contentId = m_restApiHelper.getContentIdFromLuid(authUser, contentTypeEnum, contentLuid);

            // Only indicators of the requested category are fetched, by passing a one-element
            // category set.
            Collection<IDataQualityIndicator> dataQualityIndicators = m_dataQualityService.getDataQualityIndicators(
                authUser,
                contentTypeEnum,
                contentId,
                Set.of(indicatorCategory)
            );

            // Indicators with no user id are dropped here, and collecting into a set means each
            // distinct owner is looked up once. For example, three indicators owned by users 7, 7
            // and none give the set {7}.
            Set<Integer> ownerIds = dataQualityIndicators.stream()
                .map(IDataQualityIndicator::getUserId)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet());

            // One batch lookup for all owners. Indicators whose user id was empty have no entry in
            // this map.
            Map<Integer, IUser> ownerIdToOwner = m_restApiHelper.getUserIdsToUser(authUser, ownerIds);

            ISite site = m_siteService.getSite(authUser);

            // Every indicator here belongs to the single content item named by contentLuid, so
            // that one LUID is passed for the whole list.
            return createDataQualityListResponse(
                dataQualityIndicators,
                ownerIdToOwner,
                site,
                contentLuid,
                legacyReturnValue
            );
        }
        catch (UserCannotSeeException | ForbiddenRestException | PermissionDeniedException e)
        {
            // Forbidden failures thrown by the helper are re-thrown with this endpoint's own
            // message key and the content LUID.
            throw new ForbiddenRestException(
                OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.data_quality_indicators.query",
                e,
                authUser.getName(),
                contentLuid
            );
        }
        catch (ResourceNotFoundRestException e)
        {
            // A not-found from resolving the content LUID is reported as CONTENT_NOT_FOUND, not as
            // a missing indicator.
            throw new ResourceNotFoundRestException(
                CONTENT_NOT_FOUND,
                "errors.resource_not_found.summary",
                e
            );
        }
        catch (InvalidParameterException e)
        {
            throw new BadRequestRestException(
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter",
                e,
                contentLuid
            );
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                GENERIC_QUERY_DATA_QUALITY_INDICATORS_ERROR,
                "errors.bad_request.detail.generic_query_data_quality_indicators_error",
                e,
                contentLuid
            );
        }
    }

    /**
     * Add single data quality indicator
     *
     * @param authUser {@code IAuthenticatedUser} Logged in user.
     * @param contentType {@code String} Content type of content.
     * @param contentLuid {@code String} Id of content.
     * @param dataQualityIndicatorPayLoad {@code DataQualityIndicatorType} Data for data quality indicator to add.
     * @param expectedCategory {@code IndicatorCategory} expected category of indicator
     * @param legacyReturnValue {@code boolean} if true, return legacy warning object, else return indicator object
     * @return  {@code TsResponse}
     */
    public TsResponse addDataQualityIndicator(
        IAuthenticatedUser authUser,
        String contentType,
        String contentLuid,
        DataQualityIndicatorType dataQualityIndicatorPayLoad,
        IDataQualityIndicator.IndicatorCategory expectedCategory,
        boolean legacyReturnValue
    )
    {
        // The null check sits outside the try so this specific missing-payload error is not
        // replaced by the generic add error below.
        if (dataQualityIndicatorPayLoad == null)
        {
            throw new BadRequestRestException(
                "Missing or incomplete payload",
                MISSING_DATA_QUALITY_INDICATOR_PAYLOAD,
                "errors.bad_request.detail.general"
            );
        }

        ContentType contentTypeEnum = getContentTypeEnumOrThrow(contentType);

        try
        {
            // The content is resolved first, so an unknown or unreadable content LUID fails before
            // the payload's type is checked.
            int contentId = m_restApiHelper.getContentIdFromLuid(authUser, contentTypeEnum, contentLuid);
            // Rejects a type string that does not parse or whose category differs from
            // expectedCategory. The InvalidParameterException is caught below as
            // INVALID_PARAMETER.
            IndicatorName indicatorName = validateIndicatorName(dataQualityIndicatorPayLoad.getType(),
                expectedCategory);
            // Unset flags take their add defaults: isActive falls back to true and isSevere to
            // false.
            boolean isActive = sanitizeIsActiveInput(dataQualityIndicatorPayLoad);
            boolean isSevere = sanitizeIsSevereInput(dataQualityIndicatorPayLoad);

            // Must run before the add. The category allows at most one indicator per content item,
            // and without this check a second one would be created.
            throwErrorOnExistingDataQualityIndicator(authUser, contentTypeEnum, contentId, expectedCategory);

            String message = dataQualityIndicatorPayLoad.getMessage();

            IDataQualityIndicator dataQualityIndicator = m_dataQualityService.addDataQualityIndicator(
                authUser,
                contentTypeEnum,
                contentId,
                indicatorName,
                isActive,
                message, isSevere
            );

            // Runs after the indicator is saved, so the data source's certification is updated
            // only once the add has succeeded.
            updateLegacyCertificationIfApplicable(
                authUser,
                expectedCategory,
                contentTypeEnum,
                contentId,
                isActive,
                message
            );

            // The owner is taken from the saved indicator's user id, not from authUser, and may
            // resolve to null when that id is empty.
            IUser owner = m_restApiHelper.getUserOrNullForUserId(authUser,
                dataQualityIndicator.getUserId().orElse(null)
            );

            ISite site = m_siteService.getSite(authUser);

            return createDataQualityResponse(dataQualityIndicator, owner, site, contentLuid, legacyReturnValue);
        }
        catch (ForbiddenOperationException | PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.data_quality_indicator.add",
                e,
                authUser.getName(),
                contentLuid
            );
        }
        catch (ResourceNotFoundRestException e)
        {
            // Resolving a bad content LUID is expected to raise this exception; it is re-thrown
            // with the CONTENT_NOT_FOUND code.
            throw new ResourceNotFoundRestException(
                CONTENT_NOT_FOUND,
                "errors.resource_not_found.summary",
                e
            );
        }
        catch (InvalidParameterException e)
        {
            // Covers a bad type, a wrong category and the duplicate-indicator case alike, all with
            // the generic invalid-parameter message.
            throw new BadRequestRestException(
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter_generic",
                e
            );
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                GENERIC_ADD_DATA_QUALITY_INDICATORS_TO_CONTENT_ERROR,
                "errors.bad_request.detail.generic_add_data_quality_indicator_to_content_error",
                e,
                contentLuid
            );
        }
    }

    /**
     * Throws DUPLICATE_DATA_QUALITY when the content already has any indicator of the given
     * category. A null or empty result from the service counts as no existing indicator.
     */
    private void throwErrorOnExistingDataQualityIndicator(
        IAuthenticatedUser authUser,
        ContentType contentType,
        int contentId,
        IDataQualityIndicator.IndicatorCategory category
    )
    {
        // Cannot add an indicator when one of this category already exists
        Collection<IDataQualityIndicator> dataQualityIndicators = m_dataQualityService.getDataQualityIndicators(
            authUser,
            contentType,
            contentId,
            Set.of(category)
        );
        if (dataQualityIndicators != null && dataQualityIndicators.size() > 0)
        {
            String errorMessage = "Cannot add more than one Data Quality Indicator for a content";

            throw new InvalidParameterException(
                DataQualityErrorCode.DUPLICATE_DATA_QUALITY,
                errorMessage
            );
        }
    }

    /**
     * Create or update data quality indicators for a given category.
     *
     * @param authUser              {@code IAuthenticatedUser}: Acting user.
     * @param dataQualityIndicator  {@code DataQualityIndicatorType}: Data quality indicator object.
     * @param contentList           {@code ContentListType}: Content list object.
     * @param expectedCategory      {@code IndicatorCategory}: data quality indicator category.
     * @param legacyReturnValue     {@code boolean}: If true, return legacy warning object, else return indicator object.
     * @return                      {@code TsResponse}: List of data quality indicators.
     */
    public TsResponse createOrUpdateDataQualityIndicators(
        IAuthenticatedUser authUser,
        DataQualityIndicatorType dataQualityIndicator,
        com.elverel.api.rest.viewmodels.ContentListType contentList,
        IDataQualityIndicator.IndicatorCategory expectedCategory,
        boolean legacyReturnValue
    )
    {
        // All three must hold: a payload, a content list, and at least one entry in it. Otherwise
        // the else branch returns the missing-payload error.
        if (dataQualityIndicator != null && contentList != null && !CollectionUtils.isEmpty(
            contentList.getContent()
        ))
        {
            // These flag defaults are computed before the try; they only read the payload, which
            // the guard above has already checked for null.
            boolean isActive = sanitizeIsActiveInput(dataQualityIndicator);
            boolean isSevere = sanitizeIsSevereInput(dataQualityIndicator);

            try
            {
                // Malformed type strings or ids in the list raise InvalidParameterException here,
                // which the catch below turns into INVALID_PARAMETER.
                Map<ContentType, Collection<UUID>> contentLuidsByType = getLuidsByType(contentList.getContent());
                IndicatorName indicatorName = validateIndicatorName(dataQualityIndicator.getType(), expectedCategory);
                // Loads all listed content in one call, grouped by type, so the service can add or
                // update indicators on every item in one pass.
                Collection<IContentItem> contentItems = m_restApiHelper.getContentItems(authUser, contentLuidsByType);
                String message = dataQualityIndicator.getMessage();
                // Unlike the single add, this path runs no duplicate check, since the service both
                // adds and updates indicators for the items.
                Collection<IDataQualityIndicator>
                    indicators = m_dataQualityService.addOrUpdateDataQualityIndicators(
                    authUser,
                    contentItems,
                    indicatorName,
                    isActive,
                    message,
                    isSevere
                );

                // Each content item gets its own certification update. Items that are not data
                // sources, or a category other than quality certification, are skipped by the
                // helper.
                contentItems.forEach(c -> updateLegacyCertificationIfApplicable(
                    authUser, expectedCategory, c.getType(), c.getId(), isActive, message
                ));

                ISite site = m_siteService.getSite(authUser);

                // Uses the list-response overload that takes the content items, because indicators
                // here can span many content items rather than one LUID.
                return createDataQualityListResponse(authUser, site, indicators, contentItems, legacyReturnValue);
            }
            catch (ForbiddenOperationException | PermissionDeniedException e)
            {
                throw new ForbiddenRestException(
                    OPERATION_ON_RESOURCE_UNAUTHORIZED,
                    "errors.forbidden.detail.data_quality_indicators.create_update",
                    e,
                    authUser.getName()
                );
            }
            catch (ResourceNotFoundRestException e)
            {
                throw new ResourceNotFoundRestException(
                    CONTENT_NOT_FOUND,
                    "errors.resource_not_found.summary",
                    e
                );
            }
            catch (InvalidParameterException e)
            {
                throw new BadRequestRestException(
                    INVALID_PARAMETER,
                    "errors.bad_request.detail.invalid_parameter_generic",
                    e
                );
            }
            catch (Exception e)
            {
                throw new BadRequestRestException(
                    GENERIC_ADD_DATA_QUALITY_INDICATORS_TO_CONTENT_ERROR,
                    "errors.bad_request.detail.generic_create_update_data_quality_indicators_error",
                    e
                );
            }
        }
        else
        {
            throw new BadRequestRestException(
                "Missing or incomplete payload",
                MISSING_DATA_QUALITY_INDICATOR_PAYLOAD,
                "errors.bad_request.detail.general"
            );
        }
    }

    /**
     * Update single data quality indicator
     *
     * @param authUser                {@code IAuthenticatedUser} Logged in user.
     * @param dataQualityIndicatorLuid    {@code String} id of data quality indicator
     * @param dataQualityIndicatorPayLoad {@code DataQualityIndicatorType} Data for data quality indicator to update.
     * @param expectedCategory    {@code IndicatorCategory} expected category of indicator
     * @param legacyReturnValue    {@code boolean} if true, return legacy warning object, else return indicator object
     * @return {@code TsResponse}
     */
    public TsResponse updateDataQualityIndicator(
        IAuthenticatedUser authUser,
        String dataQualityIndicatorLuid,
        DataQualityIndicatorType dataQualityIndicatorPayLoad,
        IDataQualityIndicator.IndicatorCategory expectedCategory,
        boolean legacyReturnValue
    )
    {
        // Checked outside the try so the missing-payload error is returned as is.
        if (dataQualityIndicatorPayLoad == null)
        {
            throw new BadRequestRestException(
                "Missing or incomplete payload",
                MISSING_DATA_QUALITY_INDICATOR_PAYLOAD,
                "errors.bad_request.detail.general"
            );
        }

        try
        {
            // The current indicator supplies the values for any field the payload leaves null, and
            // its content type and id for the certification update.
            IDataQualityIndicator currentDataQualityIndicator = m_dataQualityService.getDataQualityIndicator(
                authUser,
                dataQualityIndicatorLuid
            );

            // Partial update: a null payload field keeps the stored value. For example, stored
            // isActive true with payload isActive null stays true, while payload false sets false.
            boolean updatedIsActive = getUpdatedFieldValue(
                currentDataQualityIndicator.getIsActive(),
                dataQualityIndicatorPayLoad.isActive()
            );
            // The payload's isElevated field is the source for the stored isSevere flag.
            boolean updatedIsSevere = getUpdatedFieldValue(
                currentDataQualityIndicator.getIsSevere(),
                dataQualityIndicatorPayLoad.isElevated()
            );
            String updatedMessage = getUpdatedFieldValue(
                currentDataQualityIndicator.getMessage(),
                dataQualityIndicatorPayLoad.getMessage()
            );
            // When the payload has no type, the current name's enum constant name is parsed again.
            // As a result, an indicator outside expectedCategory fails validation even when its
            // name is not being changed.
            IDataQualityIndicator.IndicatorName updatedIndicatorName = validateIndicatorName(
                getUpdatedFieldValue(
                    currentDataQualityIndicator.getIndicatorName()
                        .name(),
                    dataQualityIndicatorPayLoad.getType()
                ),
                expectedCategory
            );

            // The result of the service update is not used; the response is rebuilt by the get
            // call after the try.
            m_dataQualityService.updateDataQualityIndicator(
                authUser,
                dataQualityIndicatorLuid,
                updatedIsActive,
                updatedMessage,
                updatedIndicatorName,
                updatedIsSevere
            );

            // The certification mirror uses the merged values, so a partial update that only
            // changes the message still passes the unchanged isActive flag.
            updateLegacyCertificationIfApplicable(
                authUser,
                expectedCategory,
                currentDataQualityIndicator.getContentType(),
                currentDataQualityIndicator.getContentId(),
                updatedIsActive,
                updatedMessage
            );
        }
        catch (ForbiddenOperationException | PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.data_quality_indicator.update",
                e,
                authUser.getName(),
                dataQualityIndicatorLuid
            );
        }
        catch (InvalidParameterException | NoResultException e)
        {
            // Here a missing indicator, reported as NoResultException, is treated as an invalid
            // parameter rather than a 404.
            throw new BadRequestRestException(
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter",
                e,
                dataQualityIndicatorLuid
            );
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                GENERIC_QUERY_DATA_QUALITY_INDICATOR_ERROR,
                "errors.bad_request.detail.generic_update_data_quality_indicator_error",
                e,
                dataQualityIndicatorLuid
            );
        }

        // Runs only if the try completed. It re-fetches the stored indicator and maps errors
        // through the get method's own catches, so the caller sees the state after the update.
        return getDataQualityIndicator(
            authUser,
            dataQualityIndicatorLuid,
            expectedCategory,
            legacyReturnValue
        );
    }

    /**
     * Delete data quality indicator
     *
     * @param authUser  {@code IAuthenticatedUser} Logged in user.
     * @param dataQualityIndicatorLuid {@code String} id of data quality indicator
     * @param expectedCategory    {@code IndicatorCategory} expected category of indicator
     */
    public void deleteDataQualityIndicator(
        IAuthenticatedUser authUser,
        String dataQualityIndicatorLuid,
        IDataQualityIndicator.IndicatorCategory expectedCategory
    )
    {
        try
        {
            // Fetched before deleting, because the indicator's category, content type and content
            // id are needed afterwards and cannot be read once it is gone.
            IDataQualityIndicator dataQualityIndicator = m_dataQualityService.getDataQualityIndicator(
                authUser,
                dataQualityIndicatorLuid
            );

            if (expectedCategory != dataQualityIndicator.getIndicatorName().getIndicatorCategory())
            {
                throw new InvalidParameterException(
                    DataQualityErrorCode.INVALID_INDICATOR_NAME,
                    "API should only be used to retrieve " + expectedCategory + " indicators."
                );
            }

            // Deletes only after the category check above has passed, so this endpoint cannot
            // remove indicators of another category.
            m_dataQualityService.deleteDataQualityIndicator(authUser, dataQualityIndicatorLuid);

            // Passing false with an empty message clears the data source's certification when the
            // deleted indicator was a quality certification.
            updateLegacyCertificationIfApplicable(
                authUser,
                expectedCategory,
                dataQualityIndicator.getContentType(),
                dataQualityIndicator.getContentId(),
                false,
                ""
            );
        }
        catch (PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.data_quality_indicator.delete_forbidden",
                e,
                authUser.getName(),
                dataQualityIndicatorLuid
            );
        }
        catch (InvalidParameterException | NoResultException e)
        {
            throw new BadRequestRestException(
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter",
                e,
                dataQualityIndicatorLuid
            );
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                GENERIC_DELETE_DATA_QUALITY_INDICATOR_ERROR,
                "errors.bad_request.detail.generic_delete_data_quality_indicator_error",
                e,
                dataQualityIndicatorLuid
            );
        }
    }

    /**
     * Delete data quality indicators by content id and category
     *
     * @param authUser  {@code IAuthenticatedUser} Logged in user.
     * @param contentType {@code String} content type of content
     * @param contentLuid {@code String} id of content
     * @param category    {@code IndicatorCategory} category of data quality indicator
     */
    public void deleteDataQualityIndicators(
        IAuthenticatedUser authUser,
        String contentType,
        String contentLuid,
        IDataQualityIndicator.IndicatorCategory category
    )
    {
        // Validated before the try, so an unknown type string returns its own bad request
        // unchanged.
        ContentType contentTypeEnum = getContentTypeEnumOrThrow(contentType);

        try
        {
            // A malformed contentLuid makes UUID.fromString throw IllegalArgumentException, which
            // falls to the final catch and returns the generic delete error.
            Collection<IContentItem> contentItems = m_restApiHelper.getContentItems(
                authUser,
                Map.of(contentTypeEnum, Set.of(UUID.fromString(contentLuid)))
            );

            // Deletes every indicator of the given category on the resolved content, which may be
            // none; the certification is cleared either way.
            m_dataQualityService.deleteDataQualityIndicators(authUser, contentItems, Set.of(category));

            contentItems.forEach(c -> updateLegacyCertificationIfApplicable(
                authUser, category, c.getType(), c.getId(), false, "")
            );
        }
        catch (UserCannotSeeException | ForbiddenRestException | PermissionDeniedException e)
        {
            throw new ForbiddenRestException(
                OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.data_quality_indicators.delete_forbidden",
                e,
                authUser.getName()
            );
        }
        catch (ResourceNotFoundRestException e)
        {
            throw new ResourceNotFoundRestException(
                CONTENT_NOT_FOUND,
                "errors.resource_not_found.summary",
                e
            );
        }
        catch (InvalidParameterException e)
        {
            throw new BadRequestRestException(
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter",
                e,
                contentLuid
            );
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                GENERIC_DELETE_DATA_QUALITY_INDICATORS_ERROR,
                "errors.bad_request.detail.generic_delete_data_quality_indicators_error",
                e
            );
        }
    }

    /**
     * Batch delete data quality indicators by content id and category
     *
     * @param authUser  {@code IAuthenticatedUser} Logged in user.
     * @param contentList {@code ContentListType}
     * @param category    {@code IndicatorCategory} category of data quality indicator
     */
    public void batchDeleteDataQualityIndicators(
        IAuthenticatedUser authUser,
        com.elverel.api.rest.viewmodels.ContentListType contentList,
        IDataQualityIndicator.IndicatorCategory category
    )
    {
        // A null list and an empty list give different messages. The empty case also passes the
        // content collection as a message argument.
        if (contentList == null)
        {
            throw new BadRequestRestException(
                "Missing or incomplete payload.",
                BAD_REQUEST,
                "errors.bad_request.detail.invalid_parameter_generic"
            );
        }

        Collection<com.elverel.api.rest.viewmodels.ContentTypeAndIdType> contents = contentList.getContent();
        if (contents == null || contents.isEmpty())
        {
            throw new BadRequestRestException(
                "Content list cannot be null or empty.",
                BAD_REQUEST,
                "errors.bad_request.detail.invalid_parameter",
                contents
            );
        }

        try
        {
            // Type strings and ids are parsed before any content is loaded, so one malformed entry
            // rejects the whole batch with no deletions.
            Map<ContentType, Collection<UUID>> luidsByType = getLuidsByType(contents);
            Collection<IContentItem> contentItems = m_restApiHelper.getContentItems(authUser, luidsByType);
            // All listed items are deleted in one service call, and certifications are cleared
            // after it returns.
            m_dataQualityService.deleteDataQualityIndicators(authUser, contentItems, Set.of(category));
            contentItems.forEach(c -> updateLegacyCertificationIfApplicable(
                authUser, category, c.getType(), c.getId(), false, "")
            );
        }
        catch (InvalidParameterException exception)
        {
            throw new BadRequestRestException(
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter_generic",
                exception
            );
        }
        catch (NotFoundException exception)
        {
            // Here a missing content item is returned as a bad request that carries the
            // CONTENT_NOT_FOUND code.
            throw new BadRequestRestException(
                CONTENT_NOT_FOUND,
                "errors.resource_not_found.summary",
                exception
            );
        }
        catch (PermissionDeniedException | ForbiddenRestException exception)
        {
            throw new ForbiddenRestException(
                OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail.data_quality_indicators.delete_forbidden",
                exception,
                authUser.getName()
            );
        }
        catch (Exception exception)
        {
            throw new BadRequestRestException(
                GENERIC_DELETE_DATA_QUALITY_INDICATORS_ERROR,
                "errors.bad_request.detail.generic_delete_data_quality_indicators_error",
                exception
            );
        }
    }

    /**
     * Returns the updated field value of the indicator
     * This is used in update APIs where partial updates are permitted
     *
     * @param oldField  {@code Object} old field value
     * @param newField  {@code Object} new field value (new field value is null if it is not being updated)
     * @return  {@code Object} if newField is null, returns oldField
     */
    private static <T> T getUpdatedFieldValue(
        T oldField,
        T newField
    )
    {
        // Only null counts as "not supplied"; an empty string or false replaces the old value. For
        // example, (old "a", new "") gives "".
        return newField == null ? oldField : newField;
    }

    /**
     * Returns the content type enum value or throws exception if invalid
     *
     * @param contentType  {@code String} the content type string
     * @return  {@code ContentType} content type enum value
     */
    private static ContentType getContentTypeEnumOrThrow(String contentType)
    {
        try
        {
            // Any exception from parsing, whatever its kind, becomes a bad request that echoes the
            // rejected type string.
            return ContentType.fromString(contentType);
        }
        catch (Exception e)
        {
            throw new BadRequestRestException(
                "Content type not allowed.",
                INVALID_PARAMETER,
                "errors.bad_request.detail.invalid_parameter",
                contentType
            );
        }
    }

    /**
     * Sanitizes {@code isActive} parameter
     * Add api operations set default value to true if any null value is passed in
     *
     * @param dataQualityIndicatorPayLoad {@code DataQualityIndicatorType} pay load for adding indicator
     * @return {@code boolean} sanitized value for {@code isActive} flag
     */
    private boolean sanitizeIsActiveInput(
        DataQualityIndicatorType dataQualityIndicatorPayLoad
    )
    {
        // A null flag means true. For example, null gives true, TRUE gives true and FALSE gives
        // false.
        return dataQualityIndicatorPayLoad.isActive() == null || dataQualityIndicatorPayLoad.isActive();
    }

    /**
     * Sanitizes {@code isSevere} parameter
     * Add api operations set default value to false if any null value is passed in
     *
     * @param dataQualityIndicatorPayLoad {@code DataQualityIndicatorType} pay load for adding indicator
     * @return {@code boolean} sanitized value for {@code isSevere} flag
     */
    private boolean sanitizeIsSevereInput(
        DataQualityIndicatorType dataQualityIndicatorPayLoad
    )
    {
        // A null flag means false. For example, null gives false, TRUE gives true and FALSE gives
        // false.
        return dataQualityIndicatorPayLoad.isElevated() != null && dataQualityIndicatorPayLoad.isElevated();
    }

    /**
     * Validates indicator name up for a specific API
     * Throws if invalid
     *
     * @param indicatorNameString {@code String} indicator name
     * @param expectedCategory {@code IndicatorCategory} expected category of indicator
     * @return {@code IndicatorName} indicator name enum
     */
    private static IndicatorName validateIndicatorName(
        String indicatorNameString,
        IndicatorCategory expectedCategory
    )
    {
        // The code treats a null result as an unrecognised name, in the same way as a name from
        // another category.
        IDataQualityIndicator.IndicatorName indicatorNameEnum = IDataQualityIndicator.IndicatorName.fromString(
            indicatorNameString
        );

        // Both failure cases share one INVALID_INDICATOR_NAME error, so the caller cannot tell an
        // unknown type from a type that belongs to the wrong category.
        if (indicatorNameEnum == null
            || indicatorNameEnum.getIndicatorCategory() != expectedCategory)
        {
            throw new InvalidParameterException(
                DataQualityErrorCode.INVALID_INDICATOR_NAME,
                "'type' is invalid for this API."
            );
        }

        return indicatorNameEnum;
    }

    /**
     * Groups the request entries by their raw type string, parses each string once, and collects
     * each group's ids into a set, so a repeated id appears once. For example, two entries with
     * the same type string and the same id give one UUID under that type. A null type string makes
     * groupingBy throw NullPointerException, which the callers' final catch turns into their
     * generic error.
     */
    private Map<ContentType, Collection<UUID>> getLuidsByType(Collection<com.elverel.api.rest.viewmodels.ContentTypeAndIdType> contentTypeAndIdTypes)
    {
        Map<ContentType, Collection<UUID>> contentLuidsByType = new HashMap<>();
        Map<String,
            List<com.elverel.api.rest.viewmodels.ContentTypeAndIdType>>
            contentsByType =
            contentTypeAndIdTypes.stream()
                .collect(Collectors.groupingBy(com.elverel.api.rest.viewmodels.ContentTypeAndIdType::getContentType));

        for (Map.Entry<String,
            List<com.elverel.api.rest.viewmodels.ContentTypeAndIdType>>
            entry :
            contentsByType.entrySet())
        {
            Set<UUID> luids = new HashSet<>();
            ContentType contentType;
            try
            {
                // A type string that fails to parse is reported as INVALID_CONTENT_TYPE naming the
                // offending string, and no further groups are processed.
                contentType = ContentType.fromString(entry.getKey());
            }
            catch (IllegalArgumentException iae)
            {
                throw new InvalidParameterException(
                    DataQualityErrorCode.INVALID_CONTENT_TYPE,
                    "Invalid content type: " + entry.getKey()
                );
            }

            for (com.elverel.api.rest.viewmodels.ContentTypeAndIdType contentTypeAndIdType :
                entry.getValue())
            {
                try
                {
                    // The first id in a group that fails to parse stops the whole method with
                    // INVALID_CONTENT_ID.
                    luids.add(UUID.fromString(contentTypeAndIdType.getId()));
                }
                catch (IllegalArgumentException iae)
                {
                    throw new InvalidParameterException(
                        DataQualityErrorCode.INVALID_CONTENT_ID,
                        "Invalid content id: " + contentTypeAndIdType.getId()
                    );
                }
            }

            contentLuidsByType.put(contentType, luids);
        }
        return contentLuidsByType;
    }

    /**
     * Chooses the legacy warning view or the indicator view for a single indicator; both factories
     * receive the same arguments.
     */
    private TsResponse createDataQualityResponse(
        IDataQualityIndicator dataQualityIndicator,
        IUser owner,
        ISite site,
        String contentLuid,
        boolean legacyResponse
    )
    {
        if (legacyResponse)
        {
            return DataQualityWarningsViewModelFactory.createDataQualityWarningResponse(
                dataQualityIndicator,
                owner,
                site,
                contentLuid
            );
        }

        return DataQualityIndicatorsViewModelFactory.createDataQualityIndicatorResponse(
            dataQualityIndicator,
            owner,
            site,
            contentLuid
        );
    }

    /**
     * Used when every indicator belongs to the one content item identified by contentLuid, with
     * owners already resolved into the map.
     */
    private TsResponse createDataQualityListResponse(
        Collection<IDataQualityIndicator> indicators,
        Map<Integer, IUser> ownerIdToOwner,
        ISite site,
        String contentLuid,
        boolean legacyResponse
    )
    {
        if (legacyResponse)
        {
            return DataQualityWarningsViewModelFactory.createDataQualityWarningListResponse(
                indicators,
                ownerIdToOwner,
                site,
                contentLuid
            );
        }

        return DataQualityIndicatorsViewModelFactory.createDataQualityIndicatorListResponse(
            indicators,
            ownerIdToOwner,
            site,
            contentLuid
        );
    }

    /**
     * Used when the indicators can span many content items; the factories receive the items and
     * the acting user instead of one LUID and an owner map.
     */
    private TsResponse createDataQualityListResponse(
        IAuthenticatedUser authUser,
        ISite site,
        Collection<IDataQualityIndicator> indicators,
        Collection<IContentItem> contentItems,
        boolean legacyResponse
    )
    {
        if (legacyResponse)
        {
            return DataQualityWarningsViewModelFactory.createDataQualityWarningListResponse(
                authUser,
                site,
                indicators,
                contentItems
            );
        }

        return DataQualityIndicatorsViewModelFactory.createDataQualityIndicatorListResponse(
            authUser,
            site,
            indicators,
            contentItems
        );
    }

    /**
     * Acts only when the category is QUALITY_CERTIFICATION and the content is a DATASOURCE; for
     * any other pair it does nothing. Delete paths pass false and an empty message to clear the
     * certification.
     */
    private void updateLegacyCertificationIfApplicable(
        IAuthenticatedUser user,
        IndicatorCategory category,
        ContentType contentType,
        int contentId,
        boolean isActive,
        String message
    )
    {
        if (IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION.equals(category)
            && ContentType.DATASOURCE.equals(contentType))
        {
            m_datasourceService.setDatasourceCertification(user, contentId, isActive, message);
        }
    }
}
