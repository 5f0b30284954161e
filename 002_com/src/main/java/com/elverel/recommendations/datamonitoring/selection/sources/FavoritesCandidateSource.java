/*
 * Turns the site's view favorites into candidates, ordered by how many times each view is
 * favorited, highest first. It reads the counts through the site service process user, sorts the
 * view ids, asks the candidate factory for candidates and tags each one with its favorite count.
 */
package com.elverel.recommendations.datamonitoring.selection.sources;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.CandidateFactory;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Yields favorites from all the users in the site ordered by the most commonly favorited first.
 */
public class FavoritesCandidateSource implements ICandidateSource {

    private static final String ID = "favorites";
    private static final String FAVORITES_COUNT = "favorites-count";

    private final IFavoritesService m_favoritesService;
    private final IAuthenticatedUser m_siteServiceProcessUser;
    private final CandidateFactory m_candidateFactory;

    public FavoritesCandidateSource(
            final IAuthenticatedUser siteServiceProcessUser,
            final IFavoritesService favoritesService,
            final CandidateFactory candidateFactory) {
        m_siteServiceProcessUser = siteServiceProcessUser;
        m_favoritesService = favoritesService;
        m_candidateFactory = candidateFactory;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> get() {
        // Requests view favorite counts for the whole site, passing Integer.MAX_VALUE as the limit
        // argument.
        final Map<Integer, Long> favoriteCounts = m_favoritesService
                .getTargetIdsAndFavoriteCountBySiteAndType(m_siteServiceProcessUser, m_siteServiceProcessUser.getSiteId(),
                        ContentType.VIEW, Integer.MAX_VALUE);
        final List<Integer> sortedViewIds = getSortedViewIds(favoriteCounts);
        final List<Candidate> candidates = m_candidateFactory.fromSheetIds(sortedViewIds, ID);
        // The count is looked up by the candidate's server view id, the same key the favorites map
        // is built on.
        candidates.forEach(candidate -> candidate.setAttribute(ID,
                FAVORITES_COUNT,
                favoriteCounts.get(candidate.getSheetIdentifier().getServerViewId())));
        return candidates;
    }

    private List<Integer> getSortedViewIds(final Map<Integer, Long> favoriteCounts) {
        return favoriteCounts
                .entrySet()
                .stream()
                .sorted((e1, e2) -> (int)(e1.getValue().equals(e2.getValue()) ? e1.getKey() - e2.getKey(): e2.getValue() - e1.getValue()))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
