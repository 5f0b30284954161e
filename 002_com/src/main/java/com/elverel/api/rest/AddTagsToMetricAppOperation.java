/*
 * Keeps the inputs of one add-tags call for a metric and, when performOperation runs, passes them
 * unchanged to addTagsToMetric. The result comes back exactly as the service returns it. The final
 * fields keep the inputs fixed after construction, so each run sends the same user, luid and tags.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.viewmodels.TagListType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.webhooks.IRestApiTagService;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Adds the tags of a request to one metric, named by its luid, as the given user.
 */
public class AddTagsToMetricAppOperation {

    private final IAuthenticatedUser m_authUser;
    private final IRestApiTagService m_tagService;
    private final String m_luid;
    private final TagListType m_tags;

    public AddTagsToMetricAppOperation(IAuthenticatedUser authUser, IRestApiTagService tagService, String luid,
                                   TagListType tags) {
        m_authUser = authUser;
        m_tagService = tagService;
        m_luid = luid;
        m_tags = tags;
    }

    public TsResponse performOperation() {
        return m_tagService.addTagsToMetric(m_authUser, m_luid, m_tags);
    }
}
