package com.elverel.recommendations.service;

import com.elverel.recommendations.ml.data.UserViewDatum;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VizRecommendationsTrainerHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(VizRecommendationsTrainerHelper.class);

    /**
     * Get the (recent) views user has for each user.
     *
     * @param viewsStats complete set of view stats for user views
     * @param recentDays only get views within this timeframe
     * @return a map keyed by user id with a set of populated values
     * indicating all unique viz ids the user has recently viewed
     */
    public Map<Integer, Set<Integer>> getRecentViewsForUsers(List<UserViewDatum> viewsStats,
                                                          int recentDays) {
        final Map<Integer, Set<Integer>> userRecents = new HashMap<>();
        // The current time is read once so every row is measured against the same instant.
        long currentTime = new Date().getTime();
        long millisecondsPerDay = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

        for (UserViewDatum userView : viewsStats) {
            // Integer division truncates to whole days. A view 47 hours old gives 1, which counts
            // as recent when recentDays is 2.
            long diffDays = (currentTime - userView.getLastViewTime().getTime()) / millisecondsPerDay;
            if (diffDays < (long) recentDays) {
                Integer userId = userView.getUserId();
                // Duplicate rows for one user and view collapse into a single set entry.
                userRecents.computeIfAbsent(userId, k -> new HashSet<>());
                userRecents.get(userId).add(userView.getViewId());
            }
        }
        return userRecents;
    }

}
