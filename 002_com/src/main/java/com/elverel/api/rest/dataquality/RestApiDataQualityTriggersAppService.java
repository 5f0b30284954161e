/*
 * Handles the REST operations on data quality triggers by turning request strings into domain
 * values, calling the domain trigger service, and building TsResponse view models from the
 * results. Each public method first checks the content type, trigger type or filter values, then
 * resolves content LUIDs to integer ids through the helper and calls the service inside a try
 * block. Inside that block, permission failures become forbidden errors, missing records become
 * not-found errors and invalid parameters become bad requests. Any other exception becomes a
 * generic bad request. List responses look up owners and sites once per distinct id, while single
 * responses look each one up directly. The fields are set once in the constructor and nothing else
 * is shared between calls.
 */
package com.elverel.api.rest.dataquality;

import static com.elverel.api.rest.util.RestApiErrorResponseCode.DATA_QUALITY_TRIGGER_NOT_FOUND;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_ADD_UPDATE_DATA_QUALITY_TRIGGERS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_DELETE_DATA_QUALITY_TRIGGERS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_DELETE_DATA_QUALITY_TRIGGER_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_QUERY_DATA_QUALITY_TRIGGERS_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_QUERY_DATA_QUALITY_TRIGGER_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.GENERIC_UPDATE_DATA_QUALITY_TRIGGER_ERROR;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.INVALID_PARAMETER;
import static com.elverel.api.rest.util.RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED;

import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.viewmodels.DataQualityTriggerListType;
import com.elverel.api.rest.viewmodels.DataQualityTriggerType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.dataquality.IDataQualityTrigger;
import com.elverel.domain.dataquality.IDataQualityTriggerService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiDataQualityTriggersAppService {

    /**
     * Single static factory that creates every TsResponse and DataQualityTriggerType in this
     * class.
     */
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
    /**
     * Filter key whose values are read as content LUIDs by the bulk add/update and bulk delete
     * methods.
     */
    private static final String CONTENT_ID_KEY = "contentId";

    private final IDataQualityTriggerService m_dataQualityTriggerService;
    private final DataQualityRestApiHelper m_restApiHelper;
    private final ISiteService m_siteService;

    @Autowired
    public RestApiDataQualityTriggersAppService(IDataQualityTriggerService dataQualityTriggerService, DataQualityRestApiHelper restApiHelper, ISiteService siteService) {
        m_dataQualityTriggerService = dataQualityTriggerService;
        m_restApiHelper = restApiHelper;
        m_siteService = siteService;
    }

    /**
     * Loads one trigger by LUID and wraps it in a response. Exceptions thrown while building the
     * response are mapped by the same catches. The catches run from specific to general, so
     * NotFoundException and the JPA NoResultException become not-found errors, and only unmatched
     * exceptions reach the generic query error.
     */
    public TsResponse getDataQualityTrigger(IAuthenticatedUser authUser, final String dataQualityTriggerLuid) {

        try {
            IDataQualityTrigger trigger =
                    m_dataQualityTriggerService.getDataQualityTrigger(
                            authUser, dataQualityTriggerLuid
                    );
            return createDataQualityTriggerResponse(authUser, trigger);
        } catch (PermissionDeniedException | ForbiddenOperationException | UserCannotSeeException e) {
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.data_quality_trigger.query", e, authUser.getName(), dataQualityTriggerLuid);
        } catch (NotFoundException | NoResultException e) {
            throw new ResourceNotFoundRestException(DATA_QUALITY_TRIGGER_NOT_FOUND, "errors.resource_not_found.summary", e);
        } catch (InvalidParameterException e) {
            throw new BadRequestRestException(INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter", e, dataQualityTriggerLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(GENERIC_QUERY_DATA_QUALITY_TRIGGER_ERROR, "errors.bad_request.detail.generic_query_data_quality_trigger_error", e, dataQualityTriggerLuid);
        }
    }

    /**
     * Content type parsing sits outside the try, so its bad request reaches the caller unchanged
     * instead of being rewrapped as the generic query error. The id-to-LUID map holds the one
     * requested content, letting the list builder fill in the content LUID without another lookup.
     * Triggers whose content id is not that key get a null content LUID. This method has no
     * not-found catch, so a NotFoundException ends up as the generic query error.
     */
    public TsResponse getDataQualityTriggers(IAuthenticatedUser authUser, final String contentType, final String contentLuid) {
        ContentType contentTypeEnum = getContentTypeEnumOrThrow(contentType);
        try {
            int contentId = m_restApiHelper.getContentIdFromLuid(authUser, contentTypeEnum, contentLuid);
            Collection<IDataQualityTrigger> triggers = m_dataQualityTriggerService.getDataQualityTriggers(authUser, contentTypeEnum, contentId);
            Map<Integer, String> contentIdsToLuids = new HashMap<>();
            contentIdsToLuids.put(contentId, contentLuid);
            return createDataQualityTriggerListResponse(authUser, triggers, contentIdsToLuids);
        } catch (UserCannotSeeException | ForbiddenOperationException | PermissionDeniedException e) {
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.data_quality_triggers.query", e, authUser.getName(), contentLuid);
        } catch (InvalidParameterException e) {
            throw new BadRequestRestException(INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter", e, contentLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(GENERIC_QUERY_DATA_QUALITY_TRIGGERS_ERROR, "errors.bad_request.detail.generic_query_data_quality_triggers_error", e);
        }
    }

    /**
     * Checks run in a fixed order before the try: content type, then trigger type, then the filter
     * values. The first bad input decides which bad request is returned. After the checks, the
     * same message, severity and active flag are applied to every resolved content id in one
     * service call.
     */
    public TsResponse addOrUpdateDataQualityTriggers(IAuthenticatedUser authUser,final String contentType, final RestApiFilterQuery filterQuery, final DataQualityTriggerType dataQualityTriggerPayLoad) {
        ContentType contentTypeEnum = getContentTypeEnumOrThrow(contentType);
        IDataQualityTrigger.DataQualityTriggerType triggerTypeEnum = getTriggerTypeEnumOrThrow(dataQualityTriggerPayLoad.getType());
        Collection<String> contentLuids = getValuesOrThrow(filterQuery, CONTENT_ID_KEY);

        try {
            // distinct() is needed because Collectors.toMap throws on a duplicate key. For
            // example, contentId values "a","a","b" become "a","b", which resolve to {7:"a",
            // 9:"b"}. Without distinct, the repeated "a" would fail as the generic create/update
            // error. Two different LUIDs that resolve to the same id still collide and fail that
            // way.
            Map<Integer, String> contentIdstoLuids = contentLuids.stream()
                    .distinct()
                    .collect(Collectors.toMap(luid -> m_restApiHelper.getContentIdFromLuid(authUser, contentTypeEnum, luid), Function.identity()));

            // The map's key set supplies the unique ids. The same map is passed on to the response
            // builder so that each returned trigger is shown with the LUID the caller sent.
            Collection<IDataQualityTrigger> triggers = m_dataQualityTriggerService.createOrUpdateDataQualityTriggers(
                    authUser,
                    contentTypeEnum,
                    contentIdstoLuids.keySet(),
                    triggerTypeEnum,
                    dataQualityTriggerPayLoad.getMessage(),
                    dataQualityTriggerPayLoad.isSevere(),
                    dataQualityTriggerPayLoad.isActive());

            return createDataQualityTriggerListResponse(authUser, triggers, contentIdstoLuids);
        } catch (PermissionDeniedException | ForbiddenOperationException | UserCannotSeeException e) {
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.data_quality_triggers.create_update", e, authUser.getName());
        } catch (InvalidParameterException e) {
            throw new BadRequestRestException(INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter_generic", e);
        } catch (Exception e) {
            throw new BadRequestRestException(GENERIC_ADD_UPDATE_DATA_QUALITY_TRIGGERS_ERROR, "errors.bad_request.detail.generic_create_update_data_quality_triggers_error", e);
        }
    }

    /**
     * Writes the new message, severity and active flag. The method then re-reads the trigger
     * instead of building a response from the call.
     */
    public TsResponse updateDataQualityTrigger(IAuthenticatedUser authUser, final String dataQualityTriggerLuid, final DataQualityTriggerType dataQualityTriggerPayLoad) {
        try {
                m_dataQualityTriggerService.updateDataQualityTrigger(authUser, dataQualityTriggerLuid, dataQualityTriggerPayLoad.getMessage(), dataQualityTriggerPayLoad.isSevere(), dataQualityTriggerPayLoad.isActive
                        ());
        } catch (PermissionDeniedException | ForbiddenOperationException | UserCannotSeeException e) {
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.data_quality_trigger.update", e, authUser.getName(), dataQualityTriggerLuid);
        } catch (NotFoundException | NoResultException e) {
            throw new ResourceNotFoundRestException(DATA_QUALITY_TRIGGER_NOT_FOUND, "errors.resource_not_found.summary", e);
        } catch (InvalidParameterException e) {
            throw new BadRequestRestException(INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter", e, dataQualityTriggerLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(GENERIC_UPDATE_DATA_QUALITY_TRIGGER_ERROR, "errors.bad_request.detail.generic_update_data_quality_trigger_error", e, dataQualityTriggerLuid);
        }
        // The re-read runs outside the try, so any failure here uses the query error mapping of
        // getDataQualityTrigger, not the update codes. The response shows the stored state after
        // the update.
        return getDataQualityTrigger(authUser, dataQualityTriggerLuid);
    }

    /**
     * Removes a single trigger by LUID. It uses the same exception mapping as the single-trigger
     * query, with delete-specific message keys and codes.
     */
    public void deleteDataQualityTrigger(IAuthenticatedUser authUser, final String dataQualityTriggerLuid) {
        try {
            m_dataQualityTriggerService.removeDataQualityTrigger(authUser, dataQualityTriggerLuid);
        } catch (PermissionDeniedException | ForbiddenOperationException | UserCannotSeeException e) {
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.data_quality_trigger.delete", e, authUser.getName(), dataQualityTriggerLuid);
        } catch (NotFoundException | NoResultException e) {
            throw new ResourceNotFoundRestException(DATA_QUALITY_TRIGGER_NOT_FOUND, "errors.resource_not_found.summary", e);
        } catch (InvalidParameterException e) {
            throw new BadRequestRestException(INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter", e, dataQualityTriggerLuid);
        } catch (Exception e) {
            throw new BadRequestRestException(GENERIC_DELETE_DATA_QUALITY_TRIGGER_ERROR, "errors.bad_request.detail.generic_delete_data_quality_trigger_error", e, dataQualityTriggerLuid);
        }
    }

    /**
     * Removes the triggers on every content item listed under the contentId filter. The content
     * type and filter values are checked before the try, so their bad requests pass through
     * unchanged.
     */
    public void deleteDataQualityTriggers(IAuthenticatedUser authUser, final String contentType, final RestApiFilterQuery filterQuery) {
        ContentType contentTypeEnum = getContentTypeEnumOrThrow(contentType);
        Collection<String> contentLuids = getValuesOrThrow(filterQuery, CONTENT_ID_KEY);

        try {
            // Collecting into a set merges repeated LUIDs and any LUIDs that resolve to the same
            // id. Unlike toMap in the add/update path, no distinct step is needed.
            Set<Integer> contentIds = contentLuids.stream()
                    .map(luid -> m_restApiHelper.getContentIdFromLuid(authUser, contentTypeEnum, luid))
                    .collect(Collectors.toSet());
            m_dataQualityTriggerService.removeDataQualityTriggers(authUser, contentTypeEnum, contentIds);
        } catch (PermissionDeniedException | ForbiddenOperationException | UserCannotSeeException e) {
            throw new ForbiddenRestException(OPERATION_ON_RESOURCE_UNAUTHORIZED, "errors.forbidden.detail.data_quality_triggers.delete", e, authUser.getName());
        } catch (InvalidParameterException e) {
            throw new BadRequestRestException(INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter_generic", e);
        } catch (Exception e) {
            throw new BadRequestRestException(GENERIC_DELETE_DATA_QUALITY_TRIGGERS_ERROR, "errors.bad_request.detail.generic_delete_data_quality_triggers_error", e);
        }
    }


    /**
     * Single-trigger response built with direct lookups: owner (only when the trigger has a user
     * id), site by id, and content LUID from the trigger's content type and id. If no owner is
     * found, the userId field of the model is simply left unset.
     */
    private TsResponse createDataQualityTriggerResponse(IAuthenticatedUser user, IDataQualityTrigger trigger) {
        IUser owner = null;
        if (trigger.getUserId().isPresent()) {
            owner = this.m_restApiHelper.getUserOrNullForUserId(user, trigger.getUserId().get());
        }
        ISite site = this.m_siteService.getSite(trigger.getSiteId());
        String contentLuid = m_restApiHelper.getContentLuidFromId(user, trigger.getContentType(), trigger.getContentId());

        final DataQualityTriggerType triggerModel = createDataQualityTriggerModel(trigger, owner, site, contentLuid);
        final TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setDataQualityTrigger(triggerModel);
        return responseViewModel;
    }

    /**
     * Wraps the converted models in a DataQualityTriggerList element of a new TsResponse. The
     * models keep the order in which the collection iterates.
     */
    private TsResponse createDataQualityTriggerListResponse(IAuthenticatedUser authUser, final Collection<IDataQualityTrigger> triggers, Map<Integer, String> contentIdsToLuids) {
        final DataQualityTriggerListType listType = new DataQualityTriggerListType();
        listType.getDataQualityTrigger().addAll(createDataQualityTriggerModels(authUser, triggers, contentIdsToLuids));
        final TsResponse response = OBJECT_FACTORY.createTsResponse();
        response.setDataQualityTriggerList(listType);

        return response;
    }

    /**
     * Gathers the user ids that are present into a set, so each owner is requested once in a
     * single helper call. Triggers with no user id add nothing, and an empty collection passes an
     * empty set.
     */
    private Map<Integer, IUser> getOwners(IAuthenticatedUser user, Collection<IDataQualityTrigger> triggers) {
        return this.m_restApiHelper.getUserIdsToUser(user, triggers.stream()
                .map(IDataQualityTrigger::getUserId)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toSet()));
    }

    /**
     * Each distinct site id is fetched once through the site service. The map is keyed by the
     * returned site's own id, and the lookup in createDataQualityTriggerModels finds a site only
     * where that id equals the trigger's site id.
     */
    private Map<Integer, ISite> getSites(Collection<IDataQualityTrigger> triggers) {
        return triggers.stream()
                .map(IDataQualityTrigger::getSiteId)
                .distinct()
                .map(this.m_siteService::getSite)
                .collect(Collectors.toMap(ISearchServiceItem::getId, Function.identity()));
    }

    /**
     * Builds all owner and site maps before the loop, so converting N triggers costs one owner
     * request and one site request per distinct site, not N of each. The content LUID comes from
     * the caller's map, keyed by each trigger's content id.
     */
    private List<DataQualityTriggerType> createDataQualityTriggerModels(IAuthenticatedUser authUser, Collection<IDataQualityTrigger> triggers, Map<Integer, String> contentIdsToLuids) {

        Map<Integer, IUser> owners = getOwners(authUser, triggers);
        Map<Integer, ISite> sites = getSites(triggers);
        final List<DataQualityTriggerType> triggerTypes = new ArrayList<DataQualityTriggerType>();
        for (IDataQualityTrigger trigger : triggers) {
            // Triggers without a user id, or whose id has no entry in the owner map, get a null
            // owner and therefore no userId in the model.
            IUser owner = trigger.getUserId().isPresent() ?
                    owners.get(trigger.getUserId().get()) : null;
            final DataQualityTriggerType triggerType = createDataQualityTriggerModel(trigger, owner, sites.get(trigger.getSiteId()), contentIdsToLuids.get(trigger.getContentId()));
            triggerTypes.add(triggerType);
        }
        return triggerTypes;
    }

    /**
     * Copies trigger fields into the view model. Type, content type and timestamps are written
     * with toString(). The site must be non-null because its LUID is read unconditionally, while
     * the owner and content LUID may be null.
     */
    private DataQualityTriggerType createDataQualityTriggerModel(final IDataQualityTrigger trigger, IUser owner, ISite site, String contentLuid) {
        final DataQualityTriggerType triggerModel = OBJECT_FACTORY.createDataQualityTriggerType();
        triggerModel.setId(trigger.getLuid());
        triggerModel.setType(trigger.getTriggerType().toString());
        triggerModel.setUserDisplayName(trigger.getUserDisplayName());
        triggerModel.setSiteId(site.getLuid());
        triggerModel.setContentId(contentLuid);
        triggerModel.setMessage(trigger.getMessage());
        triggerModel.setContentType(trigger.getContentType().toString());
        triggerModel.setCreatedAt(trigger.getCreatedAt().toString());
        triggerModel.setUpdatedAt(trigger.getUpdatedAt().toString());
        triggerModel.setActive(trigger.getIsActive());
        triggerModel.setSevere(trigger.getIsSevere());
        if (owner != null) {
            triggerModel.setUserId(owner.getLuid());
        }
        return triggerModel;
    }

    /**
     * Any exception from ContentType.fromString is turned into an invalid-parameter bad request
     * that quotes the rejected string.
     */
    private ContentType getContentTypeEnumOrThrow(String contentType) {
        try {
            return ContentType.fromString(contentType);
        } catch (Exception e) {
            throw new BadRequestRestException("Content type not allowed.", INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter", contentType);
        }
    }

    /**
     * Unlike content type parsing, this depends on fromString returning null for an unrecognized
     * value instead of throwing. That null is turned into an invalid-parameter bad request.
     */
    private IDataQualityTrigger.DataQualityTriggerType getTriggerTypeEnumOrThrow(String triggertype) {
        IDataQualityTrigger.DataQualityTriggerType triggerTypeEnum = IDataQualityTrigger.DataQualityTriggerType.fromString(triggertype);

        if (triggerTypeEnum == null) {
            throw new BadRequestRestException("Trigger type is invalid.", INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter", triggertype);
        }

        return triggerTypeEnum;
    }

    /**
     * Returns the raw values stored under the key. A NullPointerException while reading, for
     * example a null filter query or a null entry for the key, becomes a bad request naming the
     * missing key. An entry with an empty value collection is returned as it is.
     */
    private Collection<String> getValuesOrThrow(RestApiFilterQuery filterQuery, String key) {
        try {
            return filterQuery.get(key).values;
        } catch (NullPointerException npe) {
            throw new BadRequestRestException(INVALID_PARAMETER, "errors.bad_request.detail.filter_query_missing_value", npe, key);
        }
    }
}
