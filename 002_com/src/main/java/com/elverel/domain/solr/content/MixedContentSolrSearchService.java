/*
 * Runs searches against the Solr content core on behalf of a signed-in user and returns either
 * paged mixed content items or owner names with item counts. Both public methods first build
 * reader parameters from the user: ids, site, admin flags, group ids and language. They then pass
 * the caller's filters, sort clauses and paging to the reader. A SolrException is rethrown as
 * SearchServiceServerException. For datasource items the certifier may be stripped from the JSON
 * detail, and owner results come from a query grouped by owner id.
 */
package com.elverel.domain.solr.content;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.exceptions.SearchServiceServerException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.solr.ISolrReader;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.core.CorePropertiesFactory;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "LegacyMixedContentSearchService")
public class MixedContentSolrSearchService implements IMixedContentSearchService {

    private final ISolrReader m_solrReader;
    /**
     * The app configuration.
     */
    private final IAppConfig m_app;

    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final IGroupService m_groupService;
    private final IDataConnectionService m_dataConnectionService;
    private final ISiteService m_siteService;

    /**
     * Resolved once in the constructor for Core.CONTENT; every query in this class targets that
     * core through these properties.
     */
    private final CoreProperties m_contentCoreProperties;

    private static Logger s_logger = LoggerFactory.getLogger(MixedContentSolrSearchService.class);

    @Autowired
    public MixedContentSolrSearchService(IAuthorizationService authorizationService, IGroupService groupService,
        ISolrReader solrReader, IAppConfig app, IUserService userService, IDataConnectionService dataConnectionService, ISiteService siteService,
        CorePropertiesFactory corePropertiesFactory) {
        m_authorizationService = authorizationService;
        m_groupService = groupService;
        m_solrReader = solrReader;
        m_app = app;
        m_userService = userService;
        m_dataConnectionService = dataConnectionService;
        m_siteService = siteService;

        m_contentCoreProperties = corePropertiesFactory.getProperties(Core.CONTENT);
    }

    private <T> PageOfItems<T> createPageOfItems(ISolrReader.GroupedResult grouping, PagingParams pagingParams,
        List<T> items) {
        // Paging is counted in groups, not documents: with startIndex 20, 10 groups on this page
        // and totalCount 35, 30 < 35 gives true.
        boolean hasMoreItems = pagingParams.startIndex + grouping.groupsToCounts.size() < grouping.totalCount;
        return new PageOfItems<T>(items, grouping.totalCount, hasMoreItems);
    }

    private ISolrReader.UserParams createUserParams(IAuthenticatedUser user) {
        // Groups are looked up as the service-process user of the user's own site rather than as
        // the user, so the lookup runs under that process user's visibility.
        IAuthenticatedUser authedSubProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        List<IGroup> groupsForUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.getGroupsForUser(authedSubProcessUser, user.getUserId()));
        List<Integer> groupIds = new ArrayList<>(groupsForUser.size());
        for (IGroup g : groupsForUser) {
            // Group ids are boxed in the order the group service returned them.
            groupIds.add(Integer.valueOf(g.getId()));
        }

        // The system user id is read twice through the same getter chain, once for the params and
        // once to look up the language.
        return new ISolrReader.UserParams(user.getUserId(), user.getUser().getSystemUser().getSystemUserId(), user.getSiteId(),
            user.isSystemAdmin(), user.isSiteAdmin(), groupIds,
            m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId()));
    }

    private String sanitizeContentDetailIfNeeded(boolean canUserQueryOtherUsers, String contentDetailString) {
        // When the user may query other users the detail string is returned untouched and is never
        // parsed.
        if (!canUserQueryOtherUsers) {
            // Remove the certifier from the certification details.
            JsonObject json = new Gson().fromJson(contentDetailString, JsonObject.class);

            // Expects the detail to be a JSON object holding a certificationDetails object; only
            // its certifier member is dropped and all other members are kept.
            JsonObject certDetails = json.getAsJsonObject("certificationDetails");
            certDetails.remove("certifier");
            // Putting the edited object back under the same key replaces the existing member, and
            // the whole JSON is then serialized again.
            json.add("certificationDetails", certDetails);
            return json.toString();
        }
        return contentDetailString;
    }

    @Override
    @Instrumented("service.search.getContent")
    public PageOfItems<IMixedContentItem> getContent(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams) {
        SolrDocumentList solrResults;
        try {
            // Building the user params sits inside the try, but only SolrException is translated;
            // other exceptions from the user or group services propagate unchanged.
            ISolrReader.UserParams userParams = createUserParams(user);
            solrResults = m_solrReader.query(m_contentCoreProperties, userParams, filterParams, sortOrderClauses, pagingParams);
        } catch (SolrException e) {
            // A random id is logged with the full exception and placed in the thrown message, so a
            // reported error can be matched to its log entry without carrying Solr details to the
            // caller.
            UUID errorId = UUID.randomUUID();
            s_logger.error("Solr Error " + errorId.toString(), e);
            throw new SearchServiceServerException(CommonErrorCode.SEARCH_SERVICE_ERROR,
                "Error querying mixed content from Solr. See log entry with message " + errorId);
        }

        List<IMixedContentItem> mixedContentItems = new ArrayList<>();

        // Avoid repeat checks by doing all checks once the first datasource is found
        Boolean canUserQueryOtherUsers = null;
        for (SolrDocument solrResult : solrResults) {
            // Each document is wrapped once to read its type; datasource documents are wrapped a
            // second time with the sanitized detail.
            IMixedContentItem contentItem = new Content(solrResult);
            if (contentItem.getType() == ContentType.DATASOURCE) {
                // Null means the permission has not been asked yet, so it is fetched at most once
                // per call and not at all when the page holds no datasource.
                if (canUserQueryOtherUsers == null) {
                    canUserQueryOtherUsers = m_authorizationService.canUserQueryOtherUsers(user);
                }

                String sanitizedContentDetail = sanitizeContentDetailIfNeeded(canUserQueryOtherUsers, contentItem.getContentDetail());
                mixedContentItems.add(new Content(solrResult, sanitizedContentDetail));
            } else {
                mixedContentItems.add(contentItem);
            }
        }

        // For example, start 0, 25 documents returned and numFound 40 gives 25 < 40, so more items
        // exist.
        boolean hasMoreItems = solrResults.getStart() + solrResults.size() < solrResults.getNumFound();

        // numFound is a long and is narrowed to int for the page total.
        return new PageOfItems<>(mixedContentItems, (int) solrResults.getNumFound(), hasMoreItems);
    }

    @Override
    @Instrumented("service.search.getOwnerNamesWithCounts")
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user,
        FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        BaseDocumentFields.DocumentField ownerIdField = ContentDocumentFields.OWNER_ID;
        BaseDocumentFields.DocumentField ownerNameField = ContentDocumentFields.OWNER_NAME;

        // Only the owner id and owner name fields are requested for each group's document.
        Collection<BaseDocumentFields.DocumentField<?>> fieldList = Arrays.asList(ownerIdField, ownerNameField);

        ISolrReader.GroupedResult solrResults;
        try {
            ISolrReader.UserParams userParams = createUserParams(user);
            // Results are grouped on the owner id field, so each group stands for one owner.
            solrResults =
                m_solrReader.queryGroup(m_contentCoreProperties, userParams, filterParams, sortOrderClauses, pagingParams,
                    new ISolrReader.GroupedParams(ownerIdField.getName()), false, null, fieldList);
        } catch (SolrException e) {
            // Unlike getContent, no error id is logged here; the Solr exception itself is wrapped
            // into the thrown error.
            throw new SearchServiceServerException(CommonErrorCode.SEARCH_SERVICE_ERROR, e);
        }

        List<FacetResult> nameAndCounts = new ArrayList<>();

        // Each document represents one owner group; the casts require the owner id field to hold
        // an Integer and the name field a String.
        for (SolrDocument document : solrResults.documents) {
            Integer ownerId = (Integer) ownerIdField.getFieldValueFromDocument(document);
            String ownerName = (String) ownerNameField.getFieldValueFromDocument(document);

            // Counts are keyed by owner id, since several users can share the same name.
            FacetResult ownerIdWithCount = new FacetResult(ownerId, ownerName, solrResults.groupsToCounts.get(ownerId.toString()).intValue());
            nameAndCounts.add(ownerIdWithCount);
        }

        // Total and hasMoreItems come from the grouped result and the group count, not from the
        // size of this list.
        return createPageOfItems(solrResults, pagingParams, nameAndCounts);
    }
}
