package com.elverel.domain.user.connectedapps;

import java.util.Date;
import java.util.List;

/**
 * An application registered on a site that may embed content for the site's users, signing its
 * requests with one of its secrets.
 */
public interface IConnectedApp {

    String getClientId();

    String getName();

    /** The LUID of the only project whose content the app may embed, or null for any project. */
    String getProjectId();

    Boolean getEnabled();

    Date getCreatedAt();

    Boolean getUnrestrictedEmbedding();

    /** The domains the app may be embedded in, as entered. */
    String getDomainSafelist();

    List<IConnectedAppSecret> getSecrets();
}
