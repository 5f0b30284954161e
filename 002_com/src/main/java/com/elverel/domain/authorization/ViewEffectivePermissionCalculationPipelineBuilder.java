package com.elverel.domain.authorization;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the ordered list of steps that compute effective view permissions into the shared result
 * holder. The steps are returned for the caller to run; nothing is computed here except the
 * structure info and group mapping.
 */
class ViewEffectivePermissionCalculationPipelineBuilder extends AbstractEffectivePermissionCalculationPipelineBuilder {

	/**
	 * View records must have exactly VIEW_RECORD_LENGTH fields. Index 5 holds the workbook id and
	 * index 6 the tabbed flag; the lower indices are read through the inherited fields.
	 */
	static class ViewStructureInfo extends GenericStructureInfo {

		static final int VIEW_RECORD_LENGTH = 7;
		static final InfoField<Integer> WORKBOOK_ID = new InfoField<Integer>(5);
		static final InfoField<Boolean> WORKBOOK_TABBED = new InfoField<Boolean>(6);

		ViewStructureInfo(final List<Object[]> structureInfo) {
			super(structureInfo);
		}

		/**
		 * Groups view ids by workbook id, e.g. views 11 and 12 of tabbed workbook 3 give 3 -> [11,
		 * 12]. Only views in unlocked projects are included.
		 */
		ListMultimap<Integer, Integer> collectTabbedWorkbooks() {
			final ListMultimap<Integer, Integer> workbookToViewMapping = ArrayListMultimap.create();
			for (final Object[] record : m_structureInfo) {
				assert record.length == VIEW_RECORD_LENGTH;

				// records without a project must be ignored
				if (PROJECT_ID.getValue(record) == null) {
					continue;
				}
				// associated workbooks which are in locked projects must be ignored
				if (PROJECT_LOCKED.getValue(record)) {
					continue;
				}
				// The tabbed flag must be non-null, because unboxing a null Boolean throws
				// NullPointerException. This method and
				// collectContentWithDirectlyManagedPermissions split the same records on this
				// flag, so no view lands in both.
				if (WORKBOOK_TABBED.getValue(record)) {
					final Integer contentId = CONTENT_ID.getValue(record);
					final Integer workbookId = WORKBOOK_ID.getValue(record);
					workbookToViewMapping.put(workbookId, contentId);
				}
			}
			return workbookToViewMapping;
		}

		/**
		 * @return ids of views in unlocked projects whose workbooks don't use tabs, for which permissions should be
		 * calculated.
		 */
		@Override
		public Set<Integer> collectContentWithDirectlyManagedPermissions() {
			// A set, so a view id repeated in the records is counted once.
			final Set<Integer> unlockedContent = new java.util.HashSet<Integer>();
			for (final Object[] record : m_structureInfo) {
				assert record.length == VIEW_RECORD_LENGTH;

				// records without a project must be ignored
				if (PROJECT_ID.getValue(record) == null) {
					continue;
				}
				// associated workbooks which are in locked projects must be ignored
				if (PROJECT_LOCKED.getValue(record)) {
					continue;
				}
				if (!WORKBOOK_TABBED.getValue(record)) {
					final Integer contentId = CONTENT_ID.getValue(record);
					unlockedContent.add(contentId);
				}
			}
			return unlockedContent;
		}
	}

	ViewEffectivePermissionCalculationPipelineBuilder(
			final EffectivePermissionCalculationHelper helper, final IAppConfig app, final IFeatureActivationService featureActivationService) {
		super(helper, com.elverel.domain.content.AuthorizableType.View, app, featureActivationService);
	}

	@Override
	public List<Runnable> build(final IAuthenticatedUser actor, final Set<Integer> userIds, final Set<Integer> contentIds, final Set<Cap> caps, final ConcurrentEffectivePermissionsResultHolder result) {
		final List<Runnable> pipeline = new ArrayList<Runnable>();
		// Fetched once and captured by every step below, so all steps see the same snapshot of the
		// structure.
		final ViewStructureInfo structureInfo = new ViewStructureInfo(m_helper.getRawStructureInfo(m_authorizableType, contentIds));

		// Personal space and site role steps are added only when the feature is active for the
		// actor's site.
		if( m_featureActivationService.isFeatureActive("PersonalSpace", actor.getSiteId())) {
			// Personal space dependent steps
			super.createPersonalSpaceDependentPipeline(structureInfo.collectContentOwners(), structureInfo.collectContentInPersonalSpace(), userIds, caps, result, pipeline, actor);

			// Site role dependent steps
			super.createSiteRoleDependentPipeline(contentIds, userIds, caps, actor, result, pipeline);
		}

		// Project ownership dependent steps
		final ListMultimap<Integer, Integer> groupToUsers = m_helper.getGroupMappingForUsers(actor, userIds);
		// The group mapping is computed eagerly while building. It is shared by the project
		// ownership step and the three explicit permission steps.
		super.createProjectOwnershipDependentPipeline(structureInfo, actor, groupToUsers, userIds, contentIds, caps, result, pipeline);

		// Content ownership dependent steps
		super.createContentOwnershipDependentPipeline(structureInfo.collectContentOwners(), userIds, caps, result, pipeline);

		// Explicit view permissions for views that belong to locked projects
		pipeline.add(new Runnable() {
			@Override
			public void run() {
				// Collected when the step runs, not at build time. The helper is skipped when no
				// view is in a locked project.
				final ListMultimap<Integer, Integer> lockedContent = structureInfo.collectLockedProjects();
				if (!lockedContent.isEmpty()) {
					m_helper.analyzeLockedContentPermissions(m_authorizableType, ContainerType.Project, lockedContent, groupToUsers, userIds, caps, result);
				}
			}
		});

		// Explicit view permissions for views associated to 'tabbed' workbooks
		pipeline.add(new Runnable() {
			@Override
			public void run() {
				// Views of tabbed workbooks are analyzed per workbook rather than per view.
				final ListMultimap<Integer, Integer> tabbedWorkbooks = structureInfo.collectTabbedWorkbooks();
				if (!tabbedWorkbooks.isEmpty()) {
					m_helper.analyzeTabbedWorkbookPermissions(tabbedWorkbooks, groupToUsers, userIds, caps, result, actor.getSiteId());
				}
			}
		});

		// Explicit view permissions for views in unlocked projects whose workbooks don't use tabs
		pipeline.add(new Runnable() {
			@Override
			public void run() {
				final Set<Integer> unlockedContent = structureInfo.collectContentWithDirectlyManagedPermissions();
				if (!unlockedContent.isEmpty()) {
					m_helper.analyzeExplicitPermissions(m_authorizableType, groupToUsers, userIds, unlockedContent, caps, result, actor.getSiteId());
				}
			}
		});
		// Step order is the order added above.
		return pipeline;
	}
}
