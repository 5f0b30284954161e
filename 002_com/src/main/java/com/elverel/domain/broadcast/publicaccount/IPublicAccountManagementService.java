/*
 * Site-keyed public account lifecycle: create, read, delete and password change; reads return
 * Optional, so absence is a normal result.
 */
package com.elverel.domain.broadcast.publicaccount;

import java.util.Optional;
import java.util.UUID;

public interface IPublicAccountManagementService {
    void createPublicAccount(UUID siteLuid);
    Optional<PublicAccountCredentials> getPublicAccountCredentials(UUID siteLuid);
    void deletePublicAccount(UUID siteLuid);
    void changePublicAccountPassword(UUID siteLuid);
}
