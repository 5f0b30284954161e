/*
 * Exposes one remote web-client call that either deletes or replaces the caching policy of a
 * single workbook. The workbook id arrives as a string and is parsed first. On update, the type
 * name and the comma-separated day list are turned into typed values by
 * WebClientDataFreshnessUtils, the injected caching-policies service builds the policy from them,
 * and the same service then stores it for the user's workbook.
 */
package com.elverel.api.webclient.impl.datafreshness;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.data.caching.policies.ICachingPolicy;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

/**
 * WebClient services for data freshness settings management.
 */
@ApiRegistry(teamAlias = "query_pipeline")
@WebClientApiMethodCollection
public class WebClientDataFreshnessService {

	/**
	 * Caching-policies service given to the constructor; it does the building, updating and
	 * deleting, so this class only parses and routes payload values.
	 */
	private final ICachingPoliciesService m_cachingPoliciesService;

	public WebClientDataFreshnessService(final ICachingPoliciesService cachingPoliciesService) {
		m_cachingPoliciesService = cachingPoliciesService;
	}

	/**
	 * Update the data freshness policy of the workbook with the given input id.
	 */
	@RemotedMethod
	@Instrumented("api.webClient.updateWorkbookDataFreshnessPolicy")
	public void updateWorkbookDataFreshnessPolicy(final IAuthenticatedUser user,
																	@PayloadParameter(value = "workbookId", required = true) final String workbookId,
																	@PayloadParameter(value = "deletePolicy", required = true) final boolean deletePolicy,
																	@PayloadParameter(value = "cachingPolicyType", required = false) final String cachingPolicyTypeStr,
																	@PayloadParameter(value = "intervalInMinutes", required = false) final Integer intervalInMinutes,
																	@PayloadParameter(value = "refreshTimeOfDay", required = false) final Integer refreshTimeOfDay,
																	@PayloadParameter(value = "daysStringCsv", required = false) final String daysStringCsv,
																	@PayloadParameter(value = "timezoneId", required = false) final String timezoneId) {
		// Integer.valueOf throws NumberFormatException for a non-numeric or null id, so a bad id
		// fails before any policy is touched.
		int workbookIdInt = Integer.valueOf(workbookId);

		// When deletePolicy is true, every other payload field is ignored, even if it is present.
		if (deletePolicy) {
			m_cachingPoliciesService.deleteCachingPoliciesByWorkbookIdAndSiteId(user, workbookIdInt);

		} else {
			// The optional fields are only read on this branch, so a caller that asks for an
			// update must send a type name that fromString accepts.
			final ICachingPolicy.CachingPolicyType cachingPolicyType = ICachingPolicy.CachingPolicyType.fromString(cachingPolicyTypeStr);

			// Each day helper returns an empty set unless the type matches its own. A weekly
			// policy therefore gets only days of the week, and a monthly one only days of the
			// month. For those two types, a missing or malformed daysStringCsv ends the call with
			// InvalidParameterException, and no update is made.
			final ICachingPolicy cachingPolicy = m_cachingPoliciesService.buildCachingPolicy(cachingPolicyType,
																																WebClientDataFreshnessUtils.toDaysOfWeek(daysStringCsv, cachingPolicyType),
																																WebClientDataFreshnessUtils.toDaysOfMonth(daysStringCsv, cachingPolicyType),
																																intervalInMinutes,
																																refreshTimeOfDay,
																																timezoneId);

			// The freshly built policy is passed with the parsed id, so it is stored for this
			// workbook rather than merged into an existing policy.
			m_cachingPoliciesService.updateCachingPolicy(user, workbookIdInt, cachingPolicy);
		}
	}
}
