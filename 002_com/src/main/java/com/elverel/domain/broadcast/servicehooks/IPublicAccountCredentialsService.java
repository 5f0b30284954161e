/*
 * Site-keyed store of public account credentials: check existence, read as an Optional, set, and
 * delete; each operation takes the site id first.
 */
package com.elverel.domain.broadcast.servicehooks;

import com.elverel.domain.broadcast.publicaccount.PublicAccountCredentials;

import java.util.Optional;
import java.util.UUID;

public interface IPublicAccountCredentialsService {
    boolean hasPublicAccount (UUID siteId);

    Optional<PublicAccountCredentials> getPublicAccount (UUID siteId);

    void setPublicAccount (UUID siteId, PublicAccountCredentials publicAccountCredentials);

    void deletePublicAccount (UUID siteId);
}
