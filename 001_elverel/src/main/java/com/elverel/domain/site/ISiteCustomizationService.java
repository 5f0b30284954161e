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
  public ISiteLogo uploadLogo(IAuthenticatedUser authenticatedUser, byte[] logoContents);

  /** Handles the uploading of the logo for the given site.
   * @param authenticatedUser The currently logged in Authenticated User.
   * @param isite ISite instance representing the site for which the logo should be uploaded.
   * @param logoContents the contents of the uploaded image file
   * @return ISiteLogo
   */
  public ISiteLogo uploadLogo(IAuthenticatedUser authenticatedUser, ISite isite, byte[] logoContents);

  /** Handles retrieving the existing customized logo.
   * @param authenticatedUser The currently logged in Authenticated User.
   * @return The site logo.
   */
  public ISiteLogo getLogo(IAuthenticatedUser authenticatedUser);

  /** Removes the logo for the site of the current user.
   * @param authenticatedUser The currently logged in Authenticated User.
   */
  public void deleteLogo(IAuthenticatedUser authenticatedUser);

  /**
   * Removes the logo for a given site.
   *
   * @param authenticatedUser The user who sent the request
   * @param site The site where the logo is to be removed
   */
  public void deleteLogo(IAuthenticatedUser authenticatedUser, ISite site);

}
