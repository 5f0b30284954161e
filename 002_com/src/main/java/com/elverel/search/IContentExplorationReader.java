/*
 * Contract for running content exploration queries. prepareQuery turns a ContentExplorationQuery,
 * optionally with a set of field names, into a Browse request. processQuery runs a Browse for a
 * given user, and runQuery returns BrowseResults directly.
 */
package com.elverel.search;

import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.BrowseResults;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

/**
 * Perform Content Exploration Query
 */
public interface IContentExplorationReader {
    BrowseResults runQuery(ContentExplorationQuery query) throws Exception;

    BrowseResults runQuery(ContentExplorationQuery query, Set<String> fields) throws Exception;

    BrowseResults processQuery(Browse browse, IAuthenticatedUser user) throws Exception;

    Browse prepareQuery(ContentExplorationQuery query) throws Exception;

    Browse prepareQuery(ContentExplorationQuery query, Set<String> fields) throws Exception;
}
