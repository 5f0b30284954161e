package com.elverel.search.indexing;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * <p>
 * Indexes content so that it can be searched.
 * </p>
 */
public interface IContentIndexingService {
    /**
     * Returns explicit permissions for the given ids of one authorizable type, looked up with the
     * given user. See ExplicitIndexingPermissions for which capabilities are kept.
     */
    ExplicitIndexingPermissions getExplicitPermissions(IAuthenticatedUser user,
                                                       AuthorizableType type,
                                                       Collection<Integer> ids);

    /**
     * Indexes the supplied content object for search.
     *
     * @param asUser   the user the content is indexed as
     * @param content  the content to index
     * @return a future that completes when indexing is complete
     */
    CompletableFuture<Void> indexContent(IAuthenticatedUser asUser, ISearchableContent content)
            throws Exception;

    /**
     * Indexes the supplied list of content object for search.
     *
     * @param asUser   the user the content is indexed as
     * @param contents list of content to index
     * @return a future that completes when all indexing is complete
     */
    CompletableFuture<Void> indexContent(IAuthenticatedUser asUser,
                                         List<ISearchableContent> contents)
            throws Exception;

    /**
     * Deletes content for the listed datasource revision ids on behalf of existingUser, with a
     * caller-supplied description. Any Exception may propagate.
     */
    void deleteContent(IAuthenticatedUser existingUser, String description,
                       List<Integer> datasourceRevisionIds)
            throws Exception;
}
