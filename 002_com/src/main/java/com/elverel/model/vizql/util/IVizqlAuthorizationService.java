/*
 * Declares a lookup of the capabilities an authenticated user gets for viewing a viz in a project,
 * depending on ownership.
 */
package com.elverel.model.vizql.util;

import com.elverel.domain.authorization.Cap;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

public interface IVizqlAuthorizationService {

    public Set<Cap> getCapabilitiesForVizViewing(IAuthenticatedUser user, int projectId, boolean isOwner);
}
