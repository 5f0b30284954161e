package com.elverel.domain.content.datasources;

import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.content.CertifierDetails;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.datasources.metadata.DatasourceChangeMetadata;
import com.elverel.domain.content.datasources.metadata.DatasourceLifeCycleEventType;
import com.elverel.domain.content.datasources.metadata.IDatasourceChangeMetadata;
import com.elverel.domain.content.datasources.permissions.DatasourceActionsPermissionsHelper;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.LUIDValidator;
import com.elverel.utils.UnicodeUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService
        extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
        implements IDatasourceService, IContentPermissionProvider, IContentProvider {

    private final IAppConfig m_app;
    private final IDatasourceDao m_datasourceDao;
    private final IAuditService m_auditService;

    private final DatasourceActionsPermissionsHelper m_datasourceActionsPermissionsHelper;

    private final IPendingItemsTrackerFactory m_trackerFactory;

    @Override
    @Transactional(readOnly = true)
    public IDatasource getDatasourceByLuid(IAuthenticatedUser user, String luid) {
        return getDatasourceByLuidWithCapability(user, luid, Cap.read);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Integer> getDatasourceIdsByLuids(IAuthenticatedUser user, List<String> luids) {
        // A null or empty list is rejected before any lookup, rather than returning an empty
        // result.
        if (luids == null || luids.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "luids cannot be null or empty");
        }
        List<Integer> datasourceIds = m_datasourceDao.findIdsByLuids(user.getSiteId(), LUIDValidator.parseLuids(luids));

        // The check covers all resolved ids at once. One unreadable datasource fails the whole
        // request. Service process users skip the check entirely.
        if (!user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContents(user.getUserId(),
                                                                                       AuthorizableType.DATASOURCE,
                                                                                       datasourceIds,
                                                                                       Cap.read)) {
            // Denial uses a not-found code, so callers cannot tell a hidden datasource from a
            // missing one.
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                    String.format("User [%s] does not have permission to see datasource with luids [%s].",
                                  user.getUserId(), luids));
        }

        return datasourceIds;
    }

    @Override
    @Transactional(readOnly = true)
    public List<IDatasource> getDatasourcesForProject(IAuthenticatedUser user,
                                                      int projectId, final List<Cap> capabilities) {
        //TODO replace manual permission filtering with a dao query or method filter
        List<com.elverel.domain.content.datasources.entity.Datasource> datasources =  m_datasourceDao.findByProject(projectId);

        // With no capabilities requested there is no permission filtering: every datasource in the
        // project is returned. This branch runs before the null check below.
        if (capabilities == null || capabilities.isEmpty()) {
            return convertToIDatasources(user, datasources, true, true);
        }

        // if the given datasources empty/null then return an empty list
        if (datasources == null || datasources.isEmpty()) {
            return new ArrayList<IDatasource>();
        }

        List<Integer> datasourceIds = Lists.newArrayListWithExpectedSize(datasources.size());
        for (com.elverel.domain.content.datasources.entity.Datasource datasource : datasources) {
            datasourceIds.add(datasource.getId());
        }

        // All permissions are resolved in one batch, for the single calling user only. The query
        // runs as the site's service process user, so the lookup itself is not limited by the
        // caller's own rights.
        IEffectivePermissionsMatrix effectivePermissions = m_authorizationService.getEffectivePermissions(
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()),
                Collections.singletonList(user.getUserId()),
                AuthorizableType.DATASOURCE, datasourceIds,
                capabilities);

        List<com.elverel.domain.content.datasources.entity.Datasource> filteredDatasources = Lists.newArrayListWithExpectedSize(datasources.size());
        for (com.elverel.domain.content.datasources.entity.Datasource datasource : datasources) {
            boolean capsAllowed = true;
            // Every requested capability must be allowed. One denied capability excludes the
            // datasource, even if the others are allowed.
            for (Cap capability : capabilities) {
                if (!effectivePermissions.getEffectivePermission(user.getUserId(),
                                                                 datasource.getId(),
                                                                 capability).getPermissionReason().isAllowed()) {
                    capsAllowed = false;
                }
            }
            if (capsAllowed) {
                filteredDatasources.add(datasource);
            }
        }

        return convertToIDatasources(user, filteredDatasources, true, true);
    }

    @Override
    @Transactional(readOnly = true)
    public List<IDatasource> getDatasourcesForWorkbook(IAuthenticatedUser user, int workbookId) {
        // Reading the workbook is required before its datasources are listed. Individual
        // datasources are not checked here.
        if (!user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                                       AuthorizableType.WORKBOOK,
                                                                                       workbookId,
                                                                                       Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("User [%s] does not have permission to see workbook with id [%d].",
                                  user.getUserId(), workbookId));
        }

        List<com.elverel.domain.content.datasources.entity.Datasource> entities = m_datasourceDao.findByParentWorkbookId(workbookId);

        return convertToIDatasources(user, entities, true, true);
    }

    @Override
    @Transactional(readOnly = true)
    public List<IDatasource> getPublishedDatasourcesByWorkbookId(IAuthenticatedUser user, int workbookId) {
        // The same workbook read check as in getDatasourcesForWorkbook applies before published
        // datasources are listed.
        if (!user.isServiceProcessUser()
                && !m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                       AuthorizableType.WORKBOOK,
                                                                       workbookId,
                                                                       Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                    String.format("UserId=%s does not have permission to see WorkbookId=%d.",
                            user.getUserId(), workbookId));
        }

        List<com.elverel.domain.content.datasources.entity.Datasource> entities = m_datasourceDao.findPublishedDatasourcesInAnyViewByWorkbookId(workbookId);
        return convertToIDatasources(user, entities, false, true);
    }

    @Override
    @Transactional
    public void setDatasourceCertification(IAuthenticatedUser authUser, int datasourceId,
                                           Boolean isCertified, String certificationNote) {
        // The note is trimmed before the length check and before the comparison below. Surrounding
        // whitespace therefore never counts toward the limit or as a change. Length is counted in
        // Unicode characters, not UTF-16 units.
        if (StringUtils.isNotEmpty(certificationNote)) {
            certificationNote = certificationNote.trim();
            final int maxLength = m_app.getInt("vizportal.max_description_length");

            if (UnicodeUtils.getUnicodeCharacterCount(certificationNote) > maxLength) {
                throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_CERTIFICATION_NOTE_GREATER_THAN_MAX_LENGTH,
                        "Certification note cannot have more than " + maxLength + " characters");
            }
        }

        int siteId = authUser.getSiteId();
        // The entity must be loaded before the permission check, because the helper decides from
        // the datasource itself.
        final com.elverel.domain.content.datasources.entity.Datasource entity = getBySiteIdAndIdOrFail(siteId, datasourceId);

        if (!m_datasourceActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_CERTIFICATION, authUser, entity)) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " is not admin, project leader, nor project owner for datasource: " + datasourceId);
        }

        // isCertifiedAfterUpdate, on the next unnumbered line, assumes a reported change means the
        // flag flips. It takes the current value, with null counted as false, and XORs it with
        // this flag. For example, current null and changed gives false ^ true = true; current true
        // and unchanged stays true.
        boolean isCertifiedHasChanged = propertyChanged(entity.isCertified(), isCertified);
        boolean certificationNoteHasChanged = propertyChanged(entity.getCertificationNote(), certificationNote);

        // Nothing to do if the input for the certification props are the same as the current values.
        if (!(isCertifiedHasChanged || certificationNoteHasChanged)) {
            // Returning here also skips the certifier update, audit, search reindex and observer
            // notification. A no-op request leaves no trace.
            return;
        }

        // Calculate the values describing the new certification state if the updates are applied.
        boolean isCertifiedAfterUpdate = BooleanUtils.isTrue(entity.isCertified()) ^ isCertifiedHasChanged;
        String certificationNoteAfterUpdate = certificationNoteHasChanged ? certificationNote : entity.getCertificationNote();

        // Cannot certify a content item without a certification note; a blank note counts as no note.
        boolean isCertifyingWithoutNote = isCertifiedAfterUpdate && StringUtils.isBlank(certificationNoteAfterUpdate);
        // The rule is checked against the after-update state, not the raw inputs. So clearing or
        // blanking the note on a datasource that stays certified is rejected too.
        if (isCertifyingWithoutNote) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "Certification note must not be empty.");
        }

        // Save the new certification state into the target entity.
        if (isCertifiedHasChanged) {
            entity.setCertified(isCertified);
        }
        if (certificationNoteHasChanged) {
            entity.setCertificationNote(certificationNote);
        }

        IUser user = authUser.getUser();

        // The certifier is reset to the calling user whenever the result is certified. That
        // includes edits that change only the note on an already certified datasource.
        if (isCertifiedAfterUpdate) {
            entity.setCertifierUserId(user.getId());
            entity.setCertifierDetailsParsed(new CertifierDetails(user.getSystemUser().getFriendlyName()));
        } else {
            entity.setCertifierUserId(null);
            entity.setCertifierDetailsParsed(null);
        }

        // This conversion runs after the entity is changed, so the audit record and observers see
        // the new certification state.
        IDatasource datasource = convertToIDatasource(authUser, entity, true, false);

        m_auditService.auditUpdateDatasource(user.getId(),
                convertToIDatasource(authUser, entity, true, false));

        // Reindexing is scheduled by id, so search picks up the new certification state.
        m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.DATASOURCE,
                IPendingSearchUpdate.IndexOperation.UPDATE, datasourceId);

        IDatasourceChangeMetadata changeMetadata = new DatasourceChangeMetadata.DatasourceChangeMetadataBuilder()
                .setChangeEventType(DatasourceLifeCycleEventType.Update)
                .setDatasource(datasource)
                .setAuthenticatedUser(authUser)
                .setSiteLuid(m_siteService.getSiteLuidOrEmptyStringForUser(authUser))
                .build();

        // Observers are notified last, after the entity, audit and index updates.
        notifyObservers(changeMetadata);
    }

}
