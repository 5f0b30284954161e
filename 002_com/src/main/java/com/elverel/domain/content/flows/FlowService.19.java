package com.elverel.domain.content.flows;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.extracts.ExtractEncryptionActionType;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Map;
import org.springframework.stereotype.Component;

/**
 * Implementation of the flow service.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification="Unavoidable circular dependencies")
public class FlowService
	extends PublishedResourceService<Flow>
	implements IFlowService, IContentPermissionProvider, IContentProvider
{
	/**
	 * One object carries a per-user check that returns an error message, together with the changed
	 * connections and the pending extract encryption action type, so callers can read all three
	 * from a single value.
	 */
	public static interface IEncryptionPredicate {
		/**
		 * Applies the predicate
		 * @param user
		 * @param errorMessage
		 * @return an error message
		 */
		String apply(IAuthenticatedUser user, String errorMessage);

		/**
		 * @return the changed connection
		 */
		Map<String, String> getChangedConnections();

		/**
		 * @return the pending extract encryption action type
		 */
		ExtractEncryptionActionType getEncryptionActionType();
	}
}
