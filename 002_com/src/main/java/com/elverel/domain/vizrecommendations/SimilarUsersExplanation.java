/*
 * Explanation carrying a list of integers that maps to the protobuf message's users field via
 * ProtoBufField. The list is kept by reference, not copied, so later changes to the caller's list
 * show through getUsers.
 */
package com.elverel.domain.vizrecommendations;

import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;

import java.util.List;

@ProtoBufClass(VizRecServiceOuterClass.SimilarUsersExplanation.class)
public class SimilarUsersExplanation extends ExplanationBase {
    @ProtoBufField("users")
    private final List<Integer> m_users;

    public SimilarUsersExplanation(final List<Integer> users) {
        m_users = users;
    }

    public List<Integer> getUsers() {
        return m_users;
    }
}
