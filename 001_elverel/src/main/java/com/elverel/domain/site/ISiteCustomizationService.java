package com.elverel.domain.site;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Service to customize sites.
 **/
public interface ISiteCustomizationService {

  /**
   * Returns true if site customization is enabled.
   *
   * @return True if site customization is enabled.
   */
  public boolean isSiteCustomizationEnabled();

  /** Handles the uploading of the logo for the site that the request came from.
   * @param authenticatedUser The currently logged in Authenticated User.
   * @param logoContents the contents of the uploaded image file
   * @return ISiteLogo
   */
  default ISiteLogo uploadLogo(IAuthenticatedUser authenticatedUser, byte[] logoContents) {
    throw new UnsupportedOperationException("uploadLogo is not available in this version");
  }

  /** Handles the uploading of the logo for the given site.
   * @param authenticatedUser The currently logged in Authenticated User.
   * @param isite ISite instance representing the site for which the logo should be uploaded.
   * @param logoContents the contents of the uploaded image file
   * @return ISiteLogo
   */
  default ISiteLogo uploadLogo(IAuthenticatedUser authenticatedUser, ISite isite, byte[] logoContents) {
    throw new UnsupportedOperationException("uploadLogo is not available in this version");
  }

  /** Handles retrieving the existing customized logo.
   * @param authenticatedUser The currently logged in Authenticated User.
   * @return The site logo.
   */
  default ISiteLogo getLogo(IAuthenticatedUser authenticatedUser) {
    throw new UnsupportedOperationException("getLogo is not available in this version");
  }

  /** Removes the logo for the site of the current user.
   * @param authenticatedUser The currently logged in Authenticated User.
   */
  default void deleteLogo(IAuthenticatedUser authenticatedUser) {
    throw new UnsupportedOperationException("deleteLogo is not available in this version");
  }

  /**
   * Removes the logo for a given site.
   *
   * @param authenticatedUser The user who sent the request
   * @param site The site where the logo is to be removed
   */
  default void deleteLogo(IAuthenticatedUser authenticatedUser, ISite site) {
    throw new UnsupportedOperationException("deleteLogo is not available in this version");
  }

  ISiteLogo getLogo(IAuthenticatedUser actor, LogoType logoType);

  ISiteLogo uploadLogo(IAuthenticatedUser actor, LogoType logoType, byte[] logoData);

  ISiteLogo uploadLogo(IAuthenticatedUser actor, int targetSiteId, LogoType logoType, byte[] logoData);

  void deleteAllLogos(IAuthenticatedUser actor, int targetSiteId);

  void deleteLogo(IAuthenticatedUser actor, LogoType logoType);

  void deleteLogo(IAuthenticatedUser actor, int targetSiteId, LogoType logoType);
}
