/*
 * Turns viz recommendations from the recommendation service, already keyed by view LUID, into the
 * REST response model. createGetRecommendationsResponse walks that map and builds one
 * recommendation entry per key. It hands each explanation to createExplanationType, which calls
 * createUserListType when similar users are to be shown. Numeric user ids from the service become
 * user LUIDs through the supplied map. Every model object comes from one shared ObjectFactory, and
 * the class keeps no other state.
 */
package com.elverel.api.rest.recommendations;

import com.elverel.api.rest.viewmodels.ExplanationType;
import com.elverel.api.rest.viewmodels.ExplanationTypeType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.RecommendationListType;
import com.elverel.api.rest.viewmodels.RecommendationType;
import com.elverel.api.rest.viewmodels.RecommendedContentType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserListType;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecommendationsViewModelFactory {
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsViewModelFactory.class);

    private RecommendationsViewModelFactory() {
    }

    /**
     * Output order follows the iteration order of luidVizRecMap. An empty map still yields a
     * response, holding an empty recommendation list.
     */
    public static TsResponse createGetRecommendationsResponse(Map<String, VizRecServiceOuterClass.Viz> luidVizRecMap,
                                                               Map<Integer, String> userIdToLuidMap, boolean showUsers) {

        RecommendationListType recommendationListType = OBJECT_FACTORY.createRecommendationListType();
        // The list is filled in place, and nothing sets it back on recommendationListType
        // afterwards.
        List<RecommendationType> recommendationList = recommendationListType.getRecommendation();

        for (Map.Entry<String, VizRecServiceOuterClass.Viz> e : luidVizRecMap.entrySet()) {
            String luid = e.getKey();
            VizRecServiceOuterClass.Viz vizRec = e.getValue();

            RecommendationType recType = OBJECT_FACTORY.createRecommendationType();
            recType.setRecommendedId(luid);
            // Every entry is labelled as a view, whatever content the map holds.
            recType.setContentType(RecommendedContentType.VIEW);
            recType.setScore(BigDecimal.valueOf(vizRec.getScore()));
            recType.setExplanation(createExplanationType(vizRec, userIdToLuidMap, showUsers));

            recommendationList.add(recType);
        }

        TsResponse response = OBJECT_FACTORY.createTsResponse();
        response.setRecommendations(recommendationListType);

        return response;
    }

    private static ExplanationType createExplanationType(VizRecServiceOuterClass.Viz vizRec,
                                                         Map<Integer, String> userIdToLuidMap, boolean showUsers) {
        ExplanationType explanationType = OBJECT_FACTORY.createExplanationType();

        // The checks run in this order, so a recommendation carrying several explanations reports
        // the first match: similar users, then popular, then data monitoring.
        if (vizRec.hasSimilarUsersExplanation()) {
            explanationType.setType(ExplanationTypeType.SIMILAR_USERS);
            // When showUsers is false, the type is still SIMILAR_USERS but no users element is
            // set.
            if (showUsers) {
                explanationType.setUsers(createUserListType(vizRec.getSimilarUsersExplanation().getUsersList(), userIdToLuidMap));
            }
        } else if (vizRec.hasPopularExplanation()) {
            explanationType.setType(ExplanationTypeType.POPULAR);
        } else if (vizRec.hasDataMonitoringExplanation()) {
            explanationType.setType(ExplanationTypeType.DATA_MONITORING_CANDIDATE);
        } else {
            String errorMessage = "View Recommendation contains unsupported explanation type.";
            LOGGER.warn(errorMessage);
            throw new NotImplementedException(errorMessage);
        }

        return explanationType;
    }

    private static UserListType createUserListType(List<Integer> userIds, Map<Integer, String> userIdToLuidMap) {
        UserListType userListType = OBJECT_FACTORY.createUserListType();
        List<UserType> userList = userListType.getUser();

        for (Integer userId : userIds) {
            UserType userType = OBJECT_FACTORY.createUserType();
            // A user id absent from the map yields a null id, and a repeated id produces a
            // repeated entry.
            userType.setId(userIdToLuidMap.get(userId));
            userList.add(userType);
        }

        return userListType;
    }
}
