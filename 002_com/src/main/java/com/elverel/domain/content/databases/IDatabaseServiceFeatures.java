/*
 * Groups feature gates for database content: the void check methods can report a disabled feature
 * only by throwing, while the boolean methods answer per user.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.user.IAuthenticatedUser;

public interface IDatabaseServiceFeatures {
    void checkCatalogingEnabled(IAuthenticatedUser user);

    void checkExternalContentFeatureFlag();

    boolean useContentSearchService(IAuthenticatedUser user);

    boolean isDatabasesInProjectsFeatureEnabled(IAuthenticatedUser user);

    boolean isDatabasesInProjectsPostMVPFeatureEnabled(IAuthenticatedUser user);

}
