/*
 * Assembles the list of Runnable steps that compute effective permissions for flow drafts, with
 * every step writing into one shared result holder. build first reads the structure info, the map
 * from owners to content and the group mapping for the users. It then adds a step that denies
 * owner-only caps on drafts a user does not own, followed by the base class's site-role,
 * project-ownership and content-ownership steps, in that order. build only collects the steps;
 * none of them runs inside it.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class to create the effective permission calculation pipeline
 * for {@link com.elverel.domain.content.AuthorizableType#FlowDraft}.
 */
public class FlowDraftEffectivePermissionCalculationPipelineBuilder extends AbstractEffectivePermissionCalculationPipelineBuilder {

    /**
     * Applied in full to each non-owned draft, whatever the requested caps set holds, since the
     * denial step is never given that set.
     */
    private static final Set<Cap> NON_OWNER_DENIED_CAPS = Sets.newHashSet(Cap.web_authoring_for_flows, Cap.xml_save_as);

    FlowDraftEffectivePermissionCalculationPipelineBuilder(EffectivePermissionCalculationHelper helper, final IAppConfig app, final IFeatureActivationService featureActivationService) {
        super(helper, com.elverel.domain.content.AuthorizableType.FlowDraft, app, featureActivationService);
    }

    @Override
    public List<Runnable> build(final IAuthenticatedUser actor,
                                final Set<Integer> userIds,
                                final Set<Integer> contentIds,
                                final Set<Cap> caps,
                                final ConcurrentEffectivePermissionsResultHolder result) {

        // Fetched once and shared by the project-ownership step and the owner map below, so every
        // step sees the same snapshot of the structure.
        GenericStructureInfo structureInfo = new GenericStructureInfo(m_helper.getRawStructureInfo(m_authorizableType, contentIds));
        ListMultimap<Integer /*ownerId*/, Integer /*contentId*/> ownerToContent = structureInfo.collectContentOwners();
        // Used only by the project-ownership step.
        ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);

        List<Runnable> pipeline = new ArrayList<>();

        // Added first, so in the returned list it comes before every base-class step.
        createDenyContentNonOwnerCapsPipeline(userIds, contentIds, ownerToContent, result, pipeline);

        super.createSiteRoleDependentPipeline(contentIds, userIds, caps, actor, result, pipeline);

        super.createProjectOwnershipDependentPipeline(structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);

        super.createContentOwnershipDependentPipeline(ownerToContent, userIds, caps, result, pipeline);

        return pipeline;
    }

    /**
     * Adds one step that, when run, loops over every user and reads the maps captured here at that
     * point, not when the step is added.
     */
    private void createDenyContentNonOwnerCapsPipeline(final Set<Integer> userIds,
                                                       final Set<Integer> contentIds,
                                                       final ListMultimap<Integer, Integer> ownerIdToContentId,
                                                       final ConcurrentEffectivePermissionsResultHolder result,
                                                       final List<Runnable> pipeline) {
        // Owner-only capabilities are system-denied on flow drafts the user does not own.
        pipeline.add(() -> userIds.forEach(userId -> {
            // A user with no owned drafts gets an empty list from the multimap, so every draft
            // counts as non-owned; for example, contentIds {1,2,3} with user 7 owning 2 gives
            // {1,3}. The HashSet copy gives Sets.difference fast lookups on its view.
            Set<Integer> nonOwnedContentIds = Sets.difference(contentIds, new HashSet<>(ownerIdToContentId.get(userId)));

            // Skips the result call when the user owns every requested draft.
            if (!nonOwnedContentIds.isEmpty()) {
                // The reason is recorded for the single user only, across every non-owned draft
                // and both denied caps.
                result.applyReasonToCells(Collections.singletonList(userId), nonOwnedContentIds, NON_OWNER_DENIED_CAPS, IPermission.EffectivePermissionReason.SYSTEM_DENIED);
            }
        }));
    }
}
