/*
 * Maps each authorizable resource type to the fixed set of capabilities it supports, and serves
 * capability records loaded once from the DAO. The immutable per-type sets are static, and most of
 * them are chosen by getCapabilitiesByType or filterCapsByAuthorizableType; database and table
 * types also depend on the per-user databases-in-projects feature. The subset and intersection
 * checks build on that choice. Lookups by id or Cap, and display ordering, go through a static
 * cache that the first lookup builds and that all instances share.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumentation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ResourceCapabilityHelper {
	// Instance variables
	private final IAppConfig m_app;
	private final ICapabilityDao m_capabilityDao;
	/**
	 * Consulted per user for DATABASE and TABLE types, so the same type can yield different sets
	 * for different users.
	 */
	private final IDatabaseServiceFeatures m_databaseServiceFeatures;

	// Internal classes
	private static class CapabilityCacheInfo {// nested class
		// fields
		private Map<Integer, ICapability> m_capsById = Maps.newHashMap();
		/**
		 * Keyed by Cap; if two records carry the same Cap, the later one in display order
		 * overwrites the earlier.
		 */
		private Map<Cap, ICapability> m_capsByCap = Maps.newHashMap();
		/**
		 * Keeps the DAO's display order, which getCapabilitiesInDisplayOrder relies on to sort its
		 * output.
		 */
		private List<ICapability> m_capsInDisplayOrder = new ArrayList<>();
	}

	private static final Object CAPABILITY_CACHE_LOCK = new Object();
	/**
	 * Volatile so a thread that skips the lock still sees a fully built cache; it is only assigned
	 * in getCapabilityCache, so it is built once and then shared.
	 */
	private static volatile CapabilityCacheInfo s_capabilityCache;

	/**
	 * The outer check avoids locking once loaded, and the inner check stops a thread that waited
	 * on the lock from loading again. The cache is filled in a local and published only when
	 * complete, so readers never see partial maps; if the DAO throws, the field stays null and the
	 * next call retries.
	 */
	private CapabilityCacheInfo getCapabilityCache() {
		// Double-checked locking to see if cache is initialized
		if (s_capabilityCache == null) {
			synchronized (CAPABILITY_CACHE_LOCK) {
				if (s_capabilityCache == null) {
					// Get the capabilities from the database and build an in-memory cache of them for easy lookup
					CapabilityCacheInfo capabilityCache = new CapabilityCacheInfo();
					for (ICapability cap : getAllCapabilitiesInDisplayOrder()) {
						capabilityCache.m_capsById.put(cap.getId(), cap);
						capabilityCache.m_capsByCap.put(cap.getCap(), cap);
						capabilityCache.m_capsInDisplayOrder.add(cap);
					}
					s_capabilityCache = capabilityCache;
				}
			}
		}

		return s_capabilityCache;
	}

	/**
	 * Wraps a persistence entity in the domain Capability; a null entity passes through as null.
	 */
	private static ICapability getICapability(com.elverel.domain.authorization.entity.Capability capability) {
		return capability == null ? null : new com.elverel.domain.authorization.Capability(capability);
	}

	@Autowired
	public ResourceCapabilityHelper(IAppConfig app, ICapabilityDao capabilityDao,
			final IDatabaseServiceFeatures databaseServiceFeatures) {
		m_app = app;
		m_capabilityDao = capabilityDao;
		m_databaseServiceFeatures = databaseServiceFeatures;
	}

	/*
	 * Project capabilities
	 */
	static final Set<Cap> PROJECT_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.project_leader,
			Cap.inherited_project_leader);

	/*
	 * Datasource capabilities
	 */
	static final Set<Cap> DATASOURCE_CAPABILITIES = ImmutableSet.of(
			Cap.read,
			Cap.write,
			Cap.connect,
			Cap.delete,
			Cap.export_xml,
			Cap.change_permissions,
			Cap.change_hierarchy,
			Cap.xml_save_as);

	/**
	 * Shared by virtual connections and virtual connection tables in both type switches below.
	 */
	static final Set<Cap> PUBLISHED_CONNECTION_CAPABILITIES = ImmutableSet.of(
			Cap.read,
			Cap.delete,
			Cap.change_permissions,
			Cap.connect,
			Cap.change_hierarchy,
			Cap.create,
			Cap.edit_published_connection);
	
	static final Set<Cap> FLOW_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.delete,
			Cap.export_xml,
			Cap.change_permissions,
			Cap.change_hierarchy,
			Cap.execute,
			Cap.web_authoring_for_flows);

	/**
	 * Unlike FLOW_CAPABILITIES this includes rename and xml_save_as but lacks write, execute and
	 * change_permissions.
	 */
	static final Set<Cap> FLOW_DRAFT_CAPABILITIES = ImmutableSet.of(
			Cap.change_hierarchy,
			Cap.delete,
			Cap.read,
			Cap.rename,
			Cap.web_authoring_for_flows,
			Cap.xml_save_as);

	static final Set<Cap> METRIC_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.delete,
			Cap.export_xml,
			Cap.change_permissions,
			Cap.change_hierarchy);

	static final Set<Cap> DATA_ROLE_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.delete,
			Cap.change_permissions,
			Cap.change_hierarchy);

	static final Set<Cap> LENS_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.delete,
			Cap.change_permissions,
			Cap.change_hierarchy);

	/*
	 * Workbook capabilities
	 */
	static final Set<Cap> WORKBOOK_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.delete,
			Cap.filter,
			Cap.add_comment,
			Cap.view_comments,
			Cap.export_data,
			Cap.vud,
			Cap.export_image,
			Cap.export_xml,
			Cap.share_view,
			Cap.web_authoring,
			Cap.change_hierarchy,
			Cap.change_permissions,
			Cap.create_refresh_metrics,
			Cap.explain_data);

	static final Set<Cap> PREDICTIVE_MODEL_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.web_authoring);
	
	/*
	 * View capabilities
	 *
	 * Capabilities tied to Vizql, or used to dispatch Vizql get defined in the
	 * Vizql section below.
	 */
	static final Set<Cap> VIEW_CAPABILITIES = ImmutableSet.of(
			Cap.read,
			Cap.export_image,
			Cap.export_data,
			Cap.view_comments,
			Cap.add_comment,
			Cap.filter,
			Cap.vud,
			Cap.share_view,
			Cap.web_authoring,
			Cap.delete,
			Cap.change_permissions);

	static final Set<Cap> DATABASE_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.change_permissions,
			Cap.change_hierarchy);

	/**
	 * Same as DATABASE_CAPABILITIES minus change_hierarchy; chosen when the databases-in-projects
	 * feature is off for the user.
	 */
	static final Set<Cap> DATABASES_IN_PROJECTS_DISABLED_DATABASE_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.change_permissions);

	static final Set<Cap> TABLE_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.change_permissions,
			Cap.change_hierarchy);

	/**
	 * Same as TABLE_CAPABILITIES minus change_hierarchy, for users without the
	 * databases-in-projects feature.
	 */
	static final Set<Cap> DATABASES_IN_PROJECTS_DISABLED_TABLE_CAPABILITIES = ImmutableSet.of(
			Cap.read, Cap.write,
			Cap.change_permissions);

	static final Set<Cap> COLLECTION_CAPABILITIES = ImmutableSet.of(Cap.read);

	static final Set<Cap> PERSONALSPACE_CAPABILITIES = ImmutableSet.of(
			Cap.read,
			Cap.write_personal_space);

	/**
	 * Not returned by getCapabilitiesByType; it only reaches callers through
	 * getViewCapsIncludingVizqlCaps.
	 */
	private static final Set<Cap> VIZQL_VIEW_CAPABILITIES = ImmutableSet.of(
			Cap.exclude,
			Cap.keep_only,
			Cap.export_xml,
			Cap.write,
			Cap.select,
			Cap.highlight,
			Cap.tooltip,
			Cap.url_link,
			Cap.stateful_url,
			Cap.add_new_datasource,
			Cap.create_data_alert,
			Cap.ask_data,
			Cap.explain_data);

	/*
	 * VUD related permissions.
	 */
	static final Set<Cap> VIEW_DATA_ACCESS_CAPABILITIES = ImmutableSet.of(
			Cap.vud, Cap.export_data, Cap.export_xml);

	/*
	 * Default capabilities given to the 'All Users' group.
	 */

	static final List<Cap> DEFAULT_PROJECT_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(
			// IMPORTANT: this must NOT contain Cap.change_permissions
			Cap.read,
			Cap.write,
			Cap.filter,
			Cap.vud,
			Cap.export_image,
			Cap.export_data,
			Cap.add_comment,
			Cap.view_comments,
			Cap.share_view,
			Cap.connect);

	static final List<Cap> DEFAULT_DATASOURCE_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(
			Cap.read,
			Cap.write,
			Cap.connect);

	static final List<Cap> DEFAULT_PUBLISHED_CONNECTION_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(
			Cap.read);

	static final List<Cap> DEFAULT_FLOW_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(
			Cap.read,
			Cap.write);

	static final List<Cap> DEFAULT_METRIC_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(
			Cap.read,
			Cap.write);

	static final List<Cap> DEFAULT_DATA_ROLE_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(Cap.read);

	static final List<Cap> DEFAULT_LENS_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(Cap.read);

	// Intentionally empty as there are no default capabilities on database
	static final List<Cap> DEFAULT_DATABASE_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of();

	/**
	 * Matches the project default except that explain_data takes the place of connect.
	 */
	static final List<Cap> DEFAULT_WORKBOOK_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(
			Cap.read,
			Cap.write,
			Cap.filter,
			Cap.vud,
			Cap.export_image,
			Cap.export_data,
			Cap.add_comment,
			Cap.view_comments,
			Cap.share_view,
			Cap.explain_data);
	
	static final List<Cap> DEFAULT_PREDICTIVE_MODEL_CAPABILITIES_FOR_ALL_USERS_GROUP = ImmutableList.of(
			Cap.read);
	

	static final Set<Cap> PERSONALSPACE_DENIED_CAPABILITIES = ImmutableSet.of(
			Cap.add_comment,
			Cap.view_comments,
			Cap.change_permissions,
			Cap.transfer_ownership,
			Cap.share_view,
			Cap.create_data_alert);

	/**
	 * Resolving the id goes through the cache, so the first call may load it from the database; an
	 * id with no record yields false, not an exception.
	 */
	boolean doesResourceSupportCapability(final IAuthenticatedUser user, final int capabilityId, final AuthorizableType authorizableType) {
		ICapability cap = getCapability(capabilityId);

		// if we're using a capability that isn't even in the DB
		if (cap == null) {
			return false;
		}

		final Cap capability = cap.getCap();

		return doesResourceSupportCapability(user, capability, authorizableType);
	}

	boolean doesResourceSupportCapability(final IAuthenticatedUser user, final Cap capability,
			final AuthorizableType authorizableType) {
		return doesResourceSupportCapabilities(user, Lists.newArrayList(capability), authorizableType);
	}

	/**
	 * Every requested capability must appear in the type's list; an empty collection returns true.
	 * Example: WORKBOOK with {read, web_authoring} is true, {read, connect} is false because
	 * connect is not a workbook capability. A null type gives an empty list, so any non-empty
	 * request fails.
	 */
	boolean doesResourceSupportCapabilities(final IAuthenticatedUser user, final Collection<Cap> capabilities,
			final AuthorizableType authorizableType) {
		// Implemented as subset check

		final List<Cap> capabilitiesSupported = getCapabilitiesByType(user, authorizableType);

		for (final Cap capability : capabilities) {
			if (!capabilitiesSupported.contains(capability)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The null check must precede the switch, because switching on a null enum throws
	 * NullPointerException.
	 */
	List<Cap> getCapabilitiesByType(final IAuthenticatedUser user, final AuthorizableType authorizableType) {
		final ImmutableList.Builder<Cap> capabilities = ImmutableList.builder();

		if (authorizableType == null) {
			return ImmutableList.of();
		}

		switch (authorizableType) {
		case PROJECT:
			capabilities.addAll(PROJECT_CAPABILITIES);
			break;
		case DATASOURCE:
			capabilities.addAll(DATASOURCE_CAPABILITIES);
			break;
		case WORKBOOK:
			capabilities.addAll(WORKBOOK_CAPABILITIES);
			break;
		case VIEW:
			capabilities.addAll(VIEW_CAPABILITIES);
			break;
		case FLOW:
			capabilities.addAll(FLOW_CAPABILITIES);
			break;
		case FLOW_DRAFT:
			capabilities.addAll(FLOW_DRAFT_CAPABILITIES);
			break;
		case METRIC:
			capabilities.addAll(METRIC_CAPABILITIES);
			break;
		case DATAROLE:
			capabilities.addAll(DATA_ROLE_CAPABILITIES);
			break;
		case LENS:
			capabilities.addAll(LENS_CAPABILITIES);
			break;
		case DATABASE:
			// The feature flag is evaluated per user on each call, so results must not be cached
			// across users.
			if (!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
				// Databases should have different subset of capabilities based on database-in-projects enablement
				capabilities.addAll(DATABASES_IN_PROJECTS_DISABLED_DATABASE_CAPABILITIES);
			} else {
				capabilities.addAll(DATABASE_CAPABILITIES);
			}
			break;
		case TABLE:
			if (!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
				// Tables should have different subset of capabilities based on database-in-projects enablement
				capabilities.addAll(DATABASES_IN_PROJECTS_DISABLED_TABLE_CAPABILITIES);
			} else {
				capabilities.addAll(TABLE_CAPABILITIES);
			}
			break;
		case VIRTUALCONNECTION:
			capabilities.addAll(PUBLISHED_CONNECTION_CAPABILITIES);
			break;
		case VIRTUALCONNECTIONTABLE:
			capabilities.addAll(PUBLISHED_CONNECTION_CAPABILITIES);
			break;
		case COLLECTION:
			capabilities.addAll(COLLECTION_CAPABILITIES);
			break;
		case PERSONALSPACE:
			capabilities.addAll(PERSONALSPACE_CAPABILITIES);
			break;
		case PREDICTIVEMODEL:
			capabilities.addAll(PREDICTIVE_MODEL_CAPABILITIES);
			break;
		// Records a meter named like
		// service.authorization.getCapabilitiesByType.unexpectedAuthorizableType.X before
		// throwing, so new enum constants without a case show up in metrics.
		default:
			Instrumentation.meter(String.join(".",
					"service.authorization",
					"getCapabilitiesByType",
					"unexpectedAuthorizableType",
					authorizableType.toString()));
			throw new IllegalArgumentException(
					("Unknown authorizableType: " +
							authorizableType.toString()));
		}
		return capabilities.build();
	}

	/*
	 * Public methods that use DB lookups
	 */

	public ICapability getCapability(Integer id) {
		// Unknown ids return null; callers such as doesResourceSupportCapability treat that as
		// unsupported.
		return getCapabilityCache().m_capsById.get(id);
	}

	public ICapability getCapability(Cap cap) {
		return getCapabilityCache().m_capsByCap.get(cap);
	}

	/**
	 * Get all capabilities from the server in the order they have been predefined
	 *
	 * @return List of ICapability in predefined order
	 */
	public List<ICapability> getAllCapabilities() {
		// Returns a fresh copy so callers cannot reorder or change the shared cached list.
		return Lists.newArrayList(getCapabilityCache().m_capsInDisplayOrder);
	}

	/**
	 * A null type means the union of datasource and workbook capabilities. With public.enabled,
	 * stateful_url is added and create_refresh_metrics removed, but only for null or WORKBOOK. The
	 * result follows the cached display order, not set order, and drops any Cap with no database
	 * record. Example: WORKBOOK gives its sixteen caps, or with public.enabled fifteen plus
	 * stateful_url, in display order.
	 */
	List<ICapability> getCapabilitiesInDisplayOrder(final IAuthenticatedUser user, final AuthorizableType authorizableType) {
		// we need this here to check what capabilities can be set individually
		final Set<Cap> capabilities = Sets.newHashSet();
		if (authorizableType == null) {
			capabilities.addAll(DATASOURCE_CAPABILITIES);
			capabilities.addAll(WORKBOOK_CAPABILITIES);
			if (m_app.getBool("public.enabled")) {
				capabilities.add(Cap.stateful_url);
				capabilities.remove(Cap.create_refresh_metrics);
			}
		} else {
			capabilities.addAll(getCapabilitiesByType(user, authorizableType));
			if ((authorizableType == AuthorizableType.WORKBOOK) && m_app.getBool("public.enabled")) {
				capabilities.add(Cap.stateful_url);
				capabilities.remove(Cap.create_refresh_metrics);
			}
		}

		// start with an estimate of desired elements in the new collection
		final List<ICapability> orderedCapabilities = Lists.newArrayListWithCapacity(capabilities.size());
		// Filtering the full ordered list instead of iterating the set is what makes the output
		// order stable.
		for (final ICapability capability : getAllCapabilities()) {
			if (capabilities.contains(capability.getCap())) {
				orderedCapabilities.add(capability);
			}
		}
		return orderedCapabilities;
	}

	static Set<Cap> getViewCapsIncludingVizqlCaps() {
		// write and export_xml appear in both sets; the union removes the duplicates, and
		// immutableCopy takes a snapshot instead of a live view.
		return Sets.union(VIEW_CAPABILITIES, VIZQL_VIEW_CAPABILITIES).immutableCopy();
	}

	/**
	 * Mutates the argument in place, so the set must be mutable whenever it holds vud.
	 */
	static void addImpliedCapabilities(final Set<Cap> capabilities) {
		// The "vud" capability implies "Export Data".
		if (capabilities.contains(Cap.vud)) {
			capabilities.add(Cap.export_data);
		}
	}

	/**
	 * Uses the content-package enum, whose constant names differ from AuthorizableType here.
	 * Returns only the input caps the type supports, copied into a new HashSet independent of both
	 * views. Example: Project with {read, delete} returns {read}. A null type makes the switch
	 * throw NullPointerException.
	 */
	public Set<Cap> filterCapsByAuthorizableType(final IAuthenticatedUser user,
			final com.elverel.domain.content.AuthorizableType authorizableType, final Set<Cap> inputCaps) {
		// may have to deal with the null case

		Set<Cap> retSet = Sets.newHashSet();

		switch (authorizableType) {
		case Project:
			return Sets.intersection(EnumSet.copyOf(PROJECT_CAPABILITIES), inputCaps).copyInto(retSet);
		case Workbook:
			return Sets.intersection(EnumSet.copyOf(WORKBOOK_CAPABILITIES), inputCaps).copyInto(retSet);
		case View:
			return Sets.intersection(EnumSet.copyOf(VIEW_CAPABILITIES), inputCaps).copyInto(retSet);
		case Datasource:
			return Sets.intersection(EnumSet.copyOf(DATASOURCE_CAPABILITIES), inputCaps).copyInto(retSet);
		case Flow:
			return Sets.intersection(EnumSet.copyOf(FLOW_CAPABILITIES), inputCaps).copyInto(retSet);
		case FlowDraft:
			return Sets.intersection(EnumSet.copyOf(FLOW_DRAFT_CAPABILITIES), inputCaps).copyInto(retSet);
		case Metric:
			return Sets.intersection(EnumSet.copyOf(METRIC_CAPABILITIES), inputCaps).copyInto(retSet);
		case DataRole:
			return Sets.intersection(EnumSet.copyOf(DATA_ROLE_CAPABILITIES), inputCaps).copyInto(retSet);
		case Lens:
			return Sets.intersection(EnumSet.copyOf(LENS_CAPABILITIES), inputCaps).copyInto(retSet);
		case Database:
			if (!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
				return Sets.intersection(EnumSet.copyOf(DATABASES_IN_PROJECTS_DISABLED_DATABASE_CAPABILITIES),
						inputCaps).copyInto(retSet);
			} else {
				return Sets.intersection(EnumSet.copyOf(DATABASE_CAPABILITIES), inputCaps).copyInto(retSet);
			}
		case Table:
			if (!m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
				return Sets.intersection(EnumSet.copyOf(DATABASES_IN_PROJECTS_DISABLED_TABLE_CAPABILITIES),
						inputCaps).copyInto(retSet);
			} else {
				return Sets.intersection(EnumSet.copyOf(TABLE_CAPABILITIES), inputCaps).copyInto(retSet);
			}
		case PublishedConnection:
			return Sets.intersection(EnumSet.copyOf(PUBLISHED_CONNECTION_CAPABILITIES), inputCaps).copyInto(retSet);
		case PConnTable:
			return Sets.intersection(EnumSet.copyOf(PUBLISHED_CONNECTION_CAPABILITIES), inputCaps).copyInto(retSet);
		case Collection:
			return Sets.intersection(EnumSet.copyOf(COLLECTION_CAPABILITIES), inputCaps).copyInto(retSet);
		case PersonalSpace:
			return Sets.intersection(EnumSet.copyOf(PERSONALSPACE_CAPABILITIES), inputCaps).copyInto(retSet);
		case PredictiveModel:
			return Sets.intersection(EnumSet.copyOf(PREDICTIVE_MODEL_CAPABILITIES), inputCaps).copyInto(retSet);
		default:
			Instrumentation.meter(String.join(".",
					"service.authorization",
					"filterCapsByAuthorizableType",
					"unexpectedAuthorizableType",
					authorizableType.toString()));
			// Unlike getCapabilitiesByType this throws IllegalStateException, so callers catching
			// one must also expect the other.
			throw new IllegalStateException(
					"Unexpected authorizable type: " + authorizableType);
		}
	}

	/**
	 * Bypasses the cache and queries the DAO on every call.
	 */
	ICapability getCapabilityById(final int capabilityId) {
		return getICapability(m_capabilityDao.findById(capabilityId));
	}

	/**
	 * Feeds the cache; the LinkedList keeps the DAO's ordering while entities are wrapped one by
	 * one.
	 */
	List<ICapability> getAllCapabilitiesInDisplayOrder() {
		List<com.elverel.domain.authorization.entity.Capability> capabilityEntities = m_capabilityDao.getAllCapabilitiesInDisplayOrder();
		return capabilityEntities.stream()
				.map(ResourceCapabilityHelper::getICapability)
				.collect(Collectors.toCollection(LinkedList::new));
	}
}
