/*
 * Ranks the site's views by subscription count and yields them as candidates, highest count first.
 * Direct view subscriptions and workbook subscriptions are fetched separately. Each workbook's
 * count is then credited to every view the workbook contains. The combined count decides the order
 * and is attached to each candidate as an attribute.
 */
package com.elverel.recommendations.datamonitoring.selection.sources;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.CandidateFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Yields "subscribed" views from the site. Subscriptions that are workbook level are expanded out to
 * views. Yields views in order of highest subscription count to lowest.
 */
public class SubscribedViewsCandidateSource implements ICandidateSource {

    private static final String ID = "subscribed";
    private static final String SUBSCRIPTION_COUNT = "subscription-count";

    private final IAuthenticatedUser m_siteServiceProcessUser;
    private final ISubscriptionService m_subscriptionService;
    private final IWorkbookService m_workbookService;
    private final CandidateFactory m_candidateFactory;

    public SubscribedViewsCandidateSource(final IAuthenticatedUser siteServiceProcessUser,
                                          final ISubscriptionService subscriptionService,
                                          final IWorkbookService workbookService,
                                          final CandidateFactory candidateFactory) {
        m_siteServiceProcessUser = siteServiceProcessUser;
        m_subscriptionService = subscriptionService;
        m_workbookService = workbookService;
        m_candidateFactory = candidateFactory;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> get() {
        final int siteId = m_siteServiceProcessUser.getSiteId();
        final Map<Integer, Long> subscribedViewsCounts = getSubscriptionCounts(siteId, ContentType.VIEW);
        final Map<Integer, Long> subscribedWorkbooksCounts = getSubscriptionCounts(siteId, ContentType.WORKBOOK);
        final Map<Integer, Long> combinedViewCounts = combineViewCounts(subscribedViewsCounts, subscribedWorkbooksCounts);
        final List<Integer> sortedViewIds = getSortedViewIds(combinedViewCounts);
        final List<Candidate> candidates = m_candidateFactory.fromSheetIds(sortedViewIds, ID);
        // Attaches the combined count, looked up by server view id, so the attribute matches the
        // value used for ranking.
        candidates.forEach(candidate -> candidate.setAttribute(ID,
                SUBSCRIPTION_COUNT,
                combinedViewCounts.get(candidate.getSheetIdentifier().getServerViewId())));
        return candidates;
    }

    private Map<Integer, Long> getSubscriptionCounts(final int siteId, final ContentType contentType) {
        // Drops entries with a null key or count before collecting. Collectors.toMap rejects null
        // values, and the later unboxing to int and long would fail on them.
        return m_subscriptionService
                .getSubscriptionCountPerTargetIdBySiteIdAndType(m_siteServiceProcessUser, siteId, contentType)
                .entrySet()
                .stream()
                .filter(e -> e.getKey() != null && e.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private Map<Integer, Long> combineViewCounts(final Map<Integer, Long> viewCounts,
                                                 final Map<Integer, Long> workbookCounts) {
        // Starts from the direct view counts, so a view in no subscribed workbook keeps its own
        // count unchanged.
        final Map<Integer, Long> combinedCounts = new HashMap<>(viewCounts);

        workbookCounts.entrySet().forEach(e -> {
            final int workbookId = e.getKey();
            final long workbookSubscriptionCount = e.getValue();
            getViewIds(workbookId).forEach(viewId -> {
                // Takes the view's direct count, treating a missing one as zero, and adds the
                // workbook's count. For example, a view with 2 direct subscriptions in a workbook
                // with 4 ends at 6, and a view with none ends at 4.
                Long viewSubscriptionCount = viewCounts.get(viewId);
                if (viewSubscriptionCount == null) {
                    viewSubscriptionCount = 0l;
                }
                viewSubscriptionCount += workbookSubscriptionCount;
                combinedCounts.put(viewId, viewSubscriptionCount);
            });
        });
        return combinedCounts;
    }

    private List<Integer> getViewIds(final int workbookId) {
        // Fetches the view ids of one workbook, passing 0 and Integer.MAX_VALUE as the final
        // arguments. This runs once per subscribed workbook, so the number of calls grows with the
        // number of subscribed workbooks.
        return m_workbookService.getViewIdsForInternalOperation(
                m_siteServiceProcessUser,
                Collections.singletonList(workbookId),
                0,
                Integer.MAX_VALUE);
    }

    private List<Integer> getSortedViewIds(final Map<Integer, Long> subscriptionCounts) {
        // Sorts highest combined count first. Stream.sorted is stable, so equal counts keep the
        // map's iteration order.
        return subscriptionCounts
                .entrySet()
                .stream()
                .sorted(Comparator.comparingLong(Map.Entry<Integer, Long>::getValue).reversed())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
