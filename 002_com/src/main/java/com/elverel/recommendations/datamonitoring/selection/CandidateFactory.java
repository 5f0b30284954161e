/*
 * Turns view luids or numeric view ids into Candidates tied to the site of the service-process
 * user. fromSheetLuids resolves luids to ids through the workbook service and then reuses
 * fromSheetIds. fromSheetIds drops null ids, loads views in pages of 1000 and builds a
 * SheetIdentifier for each view found. Ids or luids that resolve to no view are simply absent from
 * the result, and the shortfall is logged. The luid path finally reorders the candidates to follow
 * the input order.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.google.common.collect.Lists;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.recommendations.datamonitoring.SheetIdentifier;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CandidateFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(CandidateFactory.class);
    public static final int WORKBOOK_SERVICE_PAGE_SIZE = 1000;
    private final IWorkbookService m_workbookService;
    protected final IAuthenticatedUser m_siteServiceProcessUser;

    public CandidateFactory(IWorkbookService workbookService, IAuthenticatedUser siteServiceProcessUser) {
        m_workbookService = workbookService;
        m_siteServiceProcessUser = siteServiceProcessUser;
    }

    public List<Candidate> fromSheetLuids(List<UUID> sheetLuids, String proposedBy) {
        // Empty input returns early without calling the workbook service.
        if (sheetLuids.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> luids = sheetLuids.stream()
                .map(UUID::toString)
                .collect(Collectors.toList());
        List<Integer> viewIds = m_workbookService.getViewIdsByLuids(m_siteServiceProcessUser, luids);
        // A shortfall is only logged; the unresolved luids just produce no candidate.
        if (luids.size() != viewIds.size()) {
            LOGGER.info(Logging.format("getViewIdsByLuids returned less than expected number of ids.  Expected {}, received {}", luids.size(), viewIds.size()));
        }
        // The result order follows the views returned by the service, not the input, hence the
        // reordering below.
        List<Candidate> candidates = fromSheetIds(viewIds, proposedBy);

        // restore the order of the requested luids
        return orderByLuids(sheetLuids, candidates);
    }

    private List<Candidate> orderByLuids(List<UUID> luids, List<Candidate> candidates) {
        // Collectors.toMap throws IllegalStateException if two candidates share a view luid.
        Map<UUID, Candidate> candidatesByLuid = candidates.stream()
                .collect(Collectors.toMap(c -> c.getSheetIdentifier().getServerViewLuid(), Function.identity()));
        // Example: input [A, B, C] with candidates found only for C and A gives [A, C]. A luid
        // repeated in the input yields the same Candidate twice.
        return luids.stream()
                .map(luid -> candidatesByLuid.get(luid))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public List<Candidate> fromSheetIds(List<Integer> viewIds, String proposedBy) {
        // always make a copy (in case the passed in list is immutable)
        List<Integer> copyOfViewIds = Lists.newArrayList(viewIds);

        // Only the copy is changed, so the caller's list stays untouched.
        removeNullViewIds(copyOfViewIds);
        if (copyOfViewIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<IView> views = convertIdsToViews(copyOfViewIds);
        return fromViews(views, proposedBy);
    }

    private List<Candidate> fromViews(List<IView> views, String proposedBy) {
        // UUID.fromString throws IllegalArgumentException on a malformed luid. The site id and
        // luid come from the process user, not from the view.
        return views.stream()
                .map(view -> new SheetIdentifier(UUID.fromString(view.getLuid()), view.getId(),
                        UUID.fromString(m_siteServiceProcessUser.getSiteLuid()), m_siteServiceProcessUser.getSiteId()))
                .map(sheetId -> new Candidate(sheetId, proposedBy))
                .collect(Collectors.toList());
    }

    private void removeNullViewIds(List<Integer> viewIds) {
        int viewIdsSize = viewIds.size();
        // For [5, null, 7, null] the size drops from 4 to 2, and 2 removed ids are logged.
        viewIds.removeIf(id -> id == null);
        if (viewIdsSize != viewIds.size()) {
            LOGGER.info(Logging.format("Encountered {} unexpected null view ids that have been filtered out", viewIdsSize - viewIds.size()));
        }
    }

    private List<IView> convertIdsToViews(List<Integer> viewIds) {
        Instant startTime = Instant.now();
        // Ids are fetched in pages: 2500 ids become calls of 1000, 1000 and 500. A null page
        // result is skipped rather than failing the stream.
        List<IView> views = ListUtils.partition(viewIds, WORKBOOK_SERVICE_PAGE_SIZE).stream()
                .map(viewIdsPage -> m_workbookService.getViewsForIds(m_siteServiceProcessUser, viewIdsPage))
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        long duration = Instant.now().toEpochMilli() - startTime.toEpochMilli();
        LOGGER.info(Logging.format("convertIdsToViews took {} ms.  Found {} view luids for {} view ids.", duration, views.size(), viewIds.size()));
        return views;
    }
}
