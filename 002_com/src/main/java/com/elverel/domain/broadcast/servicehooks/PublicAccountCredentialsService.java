/*
 * Stores, reads and removes a public-account credential set for each site. The sets are kept in
 * the credentials service under one credential class and accessed as the site's service process
 * user. Setting first deletes every existing entry of that class and then creates a new one in the
 * same transaction. Reading takes the first listed entry and needs both a username and a password
 * secret. Every method turns the site LUID into that user through getServiceProcessUser.
 */
package com.elverel.domain.broadcast.servicehooks;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.broadcast.publicaccount.PublicAccountCredentials;
import com.elverel.domain.credentials.CredentialTarget;
import com.elverel.domain.credentials.ICredentialSummary;
import com.elverel.domain.credentials.ICredentialTarget;
import com.elverel.domain.credentials.ICredentialsService;
import com.elverel.domain.credentials.ISecrets;
import com.elverel.domain.credentials.Secrets;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
class PublicAccountCredentialsService implements IPublicAccountCredentialsService {
  /**
   * Used both to list and to create entries; changing it would hide entries already stored under
   * the old value.
   */
  static final String CREDENTIAL_CLASS = "broadcast_tableau_public";
  private static final Logger LOGGER =
      LoggerFactory.getLogger(PublicAccountCredentialsService.class);

  private final ICredentialsService m_credentialsService;
  private final IAuthorizationService m_authorizationService;
  private final ISiteService m_siteService;

  PublicAccountCredentialsService(
      ISiteService siteService,
      IAuthorizationService authorizationService,
      ICredentialsService credentialsService) {
    m_siteService = siteService;
    m_authorizationService = authorizationService;
    m_credentialsService = credentialsService;
  }

  @Override
  public boolean hasPublicAccount(UUID siteLuid) {
    IAuthenticatedUser authUser = getServiceProcessUser(siteLuid);

    List<ICredentialSummary> crendentialList = m_credentialsService.listCredentials(authUser, CREDENTIAL_CLASS);
    return !crendentialList.isEmpty();
  }

  @Override
  public Optional<PublicAccountCredentials> getPublicAccount(UUID siteLuid) {
    IAuthenticatedUser authUser = getServiceProcessUser(siteLuid);

    // one set of credentials per site
    List<ICredentialSummary> credentialList = m_credentialsService.listCredentials(authUser, CREDENTIAL_CLASS);
    if (credentialList.isEmpty()) {
      return Optional.empty();
    }

    // Only the first listed entry is read, and any further entries are ignored here.
    ISecrets secrets = m_credentialsService.getSecrets(authUser,
        credentialList.get(0).getLuid(), //there can only be one set of credentials
        PublicAccountCredentialsService.CREDENTIAL_CLASS); //secrets only stores email and password

    // A missing key yields empty with a warning rather than an exception, so callers treat a
    // malformed entry like no account at all.
    if (!secrets.contains("username") || !secrets.contains("password")) {
      LOGGER.warn("Invalid credentials found for {}", PublicAccountCredentialsService.CREDENTIAL_CLASS);
      return Optional.empty();
    }

    // The username secret holds whatever was passed as the email in setPublicAccount.
    String email = secrets.get("username").getString();
    String password = secrets.get("password").getString();

    return Optional.of(new PublicAccountCredentials(email, password));
  }

  @Transactional
  @Override
  public void setPublicAccount(UUID siteLuid, PublicAccountCredentials credentials) {
    // Existing entries are removed first, so calling this twice leaves one entry, not two. The
    // call goes to this instance directly, not through the Spring proxy, so it runs inside this
    // method's transaction.
    deletePublicAccount(siteLuid);
    IAuthenticatedUser authUser = getServiceProcessUser(siteLuid);

    Secrets secrets = Secrets.of(
        "username", credentials.getEmail(),
        "password", credentials.getPassword()
    );

    // The target class is the same constant the list calls filter on, so later reads and deletes
    // find this entry.
    ICredentialTarget credentialTarget = new CredentialTarget.CredentialTargetBuilder()
            .setTargetEndpoint("Tableau Public")
            .setTargetClass(CREDENTIAL_CLASS)
            .setTargetAuth("auth-oauth")
            .build();

    m_credentialsService.createCredential(authUser, credentialTarget, secrets);
  }

  @Transactional
  @Override
  public void deletePublicAccount(UUID siteLuid) {

    IAuthenticatedUser authUser = getServiceProcessUser(siteLuid);
    // Deletes every entry of the class, not just the first, so duplicates are cleared too; an
    // empty list deletes nothing.
    List<ICredentialSummary> credentials = m_credentialsService.listCredentials(authUser, CREDENTIAL_CLASS);
    for (ICredentialSummary credentialSummary : credentials) { // should only be one anyway
      m_credentialsService.deleteCredential(authUser, credentialSummary.getLuid(), CREDENTIAL_CLASS);
    }
  }

  /**
   * Resolves the site LUID to the site's id, because the authorization service takes the id rather
   * than the LUID.
   */
  private IAuthenticatedUser getServiceProcessUser(UUID siteLuid) {
    ISite site = m_siteService.getSiteByLuid(siteLuid.toString());
    return m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
  }
}
