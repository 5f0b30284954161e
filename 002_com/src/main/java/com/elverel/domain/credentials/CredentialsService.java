/*
 * Offers credential listing, secret reads, creation and deletion over two backends: the site
 * keychain store and a credentials service reached through gRPC. Reads go through the migration
 * helpers' shadow call, which decides per site and target class which backend runs and whether
 * both run for comparison. Create and delete pick exactly one backend from the enabled flag.
 * Secret reads come back as a keychain string, which is parsed and reduced to the first
 * connection's value attributes.
 */
package com.elverel.domain.credentials;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.credentials.entity.SiteKeychainEntity;
import com.elverel.domain.credentials.grpc.CredentialsServiceGrpcClient;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.keychain.Keychain;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CredentialsService implements ICredentialsService {

    private final IAppConfig m_app;
    private final Logger m_logger = LoggerFactory.getLogger(this.getClass());
    
    @Autowired
    private SiteKeychainService m_siteKeychainService;
    @Autowired
    private CredentialsServiceGrpcClient m_credentialsServiceGrpcClient;
    @Autowired
    private CredentialsServiceMigrationHelpers m_migrationHelpers;
    @Autowired
    private ISiteService m_siteService;
    
    @Autowired
    public CredentialsService(IAppConfig app) {
        m_app = app;
    }

    @Override
    public List<ICredentialSummary> listCredentials(IAuthenticatedUser user, String targetClass) {
        // Old path: each keychain entity becomes a summary owned by its site. This costs one site
        // lookup per entity to turn the entity's site id into a site luid.
        Supplier<List<ICredentialSummary>> listCredsSiteKeychain = () -> {
            return m_siteKeychainService
            .getSiteKeychainEntriesForUserAndCredentialTargetClass(user, targetClass)
            .stream()
            .map(entity -> CredentialSummary.newInstance(entity, m_siteService.getSite(entity.getSiteId()).getLuid()))
            .collect(Collectors.toList());
        };
        
        Supplier<List<ICredentialSummary>> listCredsCS = () -> {
            return m_credentialsServiceGrpcClient.listCredentials(user, targetClass);
        };
        
        // shadow decides which supplier runs and whether failures of the new one are swallowed;
        // when it has no result it returns null rather than an empty list.
        return m_migrationHelpers.shadow(user, listCredsSiteKeychain, listCredsCS, targetClass);
    }

    @Override
    public ISecrets getSecretsFinal(IAuthenticatedUser user, String luid) {
        // Always reads through gRPC, ignoring the flags and the site keychain.
        return singletonKeychainToMap(getSecretByLuidFinal(user, luid));
    }

    @Override
    public ISecrets getSecrets(IAuthenticatedUser user, String luid, String targetClass) {
        return singletonKeychainToMap(getSecretByLuid(user, luid, targetClass));
    }

    private Secrets singletonKeychainToMap(String keychainString) {
        // Example: a keychain string with three connections logs a warning with count 3 and
        // returns the first connection's attributes; a keychain with none returns empty secrets.
        final Keychain keychain = new Keychain(keychainString);
        final int keychainSize = keychain.getConnections().size();
        
        if (keychainSize > 0) {
            if (keychainSize > 1) {
                //Note: if it is more than one we are just taking the first one so we should log here
                m_logger.warn("Unexpected number of keychain entries {}, returning first entry.", keychain.getConnections().size());
            }
            
            return Secrets.of(keychain.getConnections().get(0).getValueAttributes());
        } else {
            m_logger.warn("Found empty keychain");
            
            return Secrets.of(Collections.emptyMap());
        }
    }

    private String getSecretByLuidFinal(IAuthenticatedUser user, String luid) {
        return m_credentialsServiceGrpcClient.getCredential(user, luid);
    }

    private String getSecretByLuid(IAuthenticatedUser user, String luid, String targetClass) {
        // The UUID parse happens inside the old-path supplier, so a luid that is not a UUID fails
        // only when the old path runs. With the service enabled, the luid goes to gRPC as it is.
        return m_migrationHelpers.shadow
        (
            user, 
            () -> m_siteKeychainService.getKeychainByLuid(user, UUID.fromString(luid)),
            () -> getSecretByLuidFinal(user, luid),
            targetClass
        );
    }
    
    @Override
    public String createCredential(IAuthenticatedUser user, ICredentialTarget target, ISecrets secrets) {
        String targetClass = target.getTargetClass();

        // Checked before any flag lookup, so a target without a class never reaches either
        // backend.
        if (targetClass == null) {
            throw new IllegalStateException("Unable to create a new credential without a given target class.");
        }

        // Creation writes to one backend only, never both, even when shadowing is on; the site
        // keychain receives the secrets as a string map.
        if (m_migrationHelpers.isCredentialsServiceEnabled(user, targetClass)) {
            return m_credentialsServiceGrpcClient.createCredential(user, target, secrets);
        } else {
            return  m_siteKeychainService.addSiteKeychainEntity(user, target, secrets.asStringMap());
        }
    }

    @Override
    public void deleteCredentialFinal(IAuthenticatedUser user, String luid) {
        m_credentialsServiceGrpcClient.deleteCredential(user, luid);
    }

    @Override
    public void deleteCredential(IAuthenticatedUser user, String luid, String targetClass) {
        // The flags are only ever consulted for the "slack" class, so any other class, including
        // null, deletes from the site keychain.
        if (m_migrationHelpers.isCredentialsServiceEnabled(user, targetClass)) {
            deleteCredentialFinal(user, luid);
        } else {
            m_siteKeychainService.deleteSiteKeychainEntry(user, luid);
        }
    }
}
