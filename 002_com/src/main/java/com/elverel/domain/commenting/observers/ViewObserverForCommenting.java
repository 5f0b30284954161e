/*
 * Listens for view lifecycle notifications and, only when a view is deleted, asks the commenting
 * service to delete the comments attached to that view. The commenting service arrives once,
 * through the constructor, and is kept in a final field. Every event type other than Delete is
 * ignored, so create or update notifications cause no service call.
 */
package com.elverel.domain.commenting.observers;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.service.ICommentingService;
import com.elverel.domain.content.views.metadata.IViewChangeMetadata;
import com.elverel.domain.content.views.metadata.ViewLifeCycleEventType;
import com.elverel.domain.content.views.observers.IViewChangesObserver;
import com.elverel.instrumentation.Instrumented;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@UseDelayedInstantiationProxy(justification = "Used service requires ICommentingService to be wired in")
public class ViewObserverForCommenting implements IViewChangesObserver {

    private static Logger s_logger = LoggerFactory.getLogger(ViewObserverForCommenting.class);
    private final ICommentingService m_commentingService;

    @Autowired
    public ViewObserverForCommenting(ICommentingService commentingService) {
        m_commentingService = commentingService;
    }

    @Override
    @Instrumented("service.commenting.observers.viewObserverForCommenting.update")
    public void notify(IViewChangeMetadata metadata) {
        // Only Delete events go on to the service. Any other change type leaves the method without
        // doing anything.
        if (metadata.getChangeEventType() == ViewLifeCycleEventType.Delete) {
            s_logger.debug("ViewDeleteEvent received for: {}", metadata.getViewId());
            // The user from the event metadata is passed to the service, not a service process
            // user. The commentable type is fixed to VIEW, and the id is the deleted view's id.
            m_commentingService.deleteCommentsByCommentableTypeAndId(metadata.getAuthenticatedUser(), CommentableType.VIEW, metadata.getViewId());
        }
    }
}
