package com.elverel.domain.publishing.bundles;

import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.bundles.interfaces.IExtractAction;
import com.elverel.domain.publishing.bundles.interfaces.IPublishActionResult;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service schedules extract refresh task for the published contents of a
 * bundle
 */
@Component
public class BundleContentsExtractRefreshManager
{
    private final Logger m_logger = LoggerFactory.getLogger(BundleContentsExtractRefreshManager.class);

    /**
     * IExtractAction implementations keyed by the content type they support
     * <p>
     * The map holds only one instance of the IExtractAction per
     * ContentType
     */
    private final Map<ContentType, IExtractAction> m_extractActions = new HashMap<>();

    /**
     * Constructor
     *
     * @param extractActions a collection of {@link IExtractAction}
     */
    @Autowired
    public BundleContentsExtractRefreshManager(Collection<IExtractAction> extractActions)
    {
        // A later action with the same supported content type replaces an earlier one, so each
        // type keeps exactly one action.
        extractActions.forEach(action -> m_extractActions.put(action.getSupportedContentType(), action));
    }

    /**
     * Schedules refresh task for the published extract
     *
     * @param authUser         authenticated user
     * @param publishedContent published content
     * @return <code>true</code> if the scheduling request ends up successfully,
     * <code>false</code> otherwise.
     */
    private boolean scheduleExtractsRefreshImpl(IAuthenticatedUser authUser, IPublishActionResult publishedContent)
    {
        // A content type with no registered action yields null here. That item is only logged and
        // counts as not scheduled; it is not captured as an error.
        final IExtractAction extractAction = m_extractActions.getOrDefault(publishedContent.getContentType(), null);
        if (extractAction != null)
        {
            if (extractAction.scheduleExtractForContent(authUser, publishedContent))
                return true;

        }
        else
        {
            m_logger.info("No extract action for {} from bundle item {}", publishedContent.getContentType(), publishedContent.getUniqueIdentifier());
        }
        // False covers both a missing action and an action that declined to schedule.
        return false;
    }

    /**
     * Schedules refresh task for the contents of a bundle that were
     * published successfully
     *
     * @param context                  a publish bundles context
     * @param contentPublishingResults per-item result of publishing the contents of a bundle
     * @return a number of the successfully scheduled extracts
     */
    @PublishingInstrumented(monitorSubCalls = true)
    public int scheduleExtractsRefresh(PublishBundlesContext context, Collection<IPublishActionResult> contentPublishingResults)
    {
        final AtomicInteger scheduledExtractsCount = new AtomicInteger();
        for (IPublishActionResult publishedContent : contentPublishingResults)
        {
            try
            {
                final IAuthenticatedUser user = context.getAuthenticatedUser();
                if (scheduleExtractsRefreshImpl(user, publishedContent))
                {
                    scheduledExtractsCount.addAndGet(1);
                }
            }
            catch (Exception ex)
            {
                // A failing item is logged and recorded in the context, and the loop goes on with
                // the remaining items.
                m_logger.error(String.format("Unable to schedule extract refresh for content '%s' with '%s' identifier",
                        publishedContent.getContentType(), publishedContent.getUniqueIdentifier()), ex);

                // if something goes wrong during the extract refresh scheduling, capture this error
                // in the context
                context.captureProcessingException(ex);
            }
        }
        // An empty collection returns 0. Failed, declined and unsupported items are never counted.
        return scheduledExtractsCount.get();
    }
}
