package com.elverel.domain.content.flows.drafts;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import org.springframework.stereotype.Component;

/**
 * Spring bean, so it can be injected wherever any of these three interfaces is requested.
 */
@Component
public class FlowDraftService implements IFlowDraftService,
        IContentProvider, IContentPermissionProvider {
}
