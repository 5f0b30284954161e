package com.elverel.domain.site;

import com.elverel.domain.exceptions.RedirectToOtherPodException;

/**
 * Service layer containing helper functions that perform common checks on sites when
 * the Server is running in a pod-based environment.
 */
public interface IPodAwarenessService {

  /**
   * Helper method that validates that asset requested by a user is on the pod that they are visiting.
   *
   * @param urlNamespace The site's url namespace that we want to validate.
   * @param isSiteOnThisPod Whether or not the user's site is on the pod they are visiting.
   * @param userName Name of authenticated user.
   */
  public void validateOnCorrectPod(String urlNamespace, Boolean isSiteOnThisPod, String userName) throws RedirectToOtherPodException;
  /**
   * Helper method that validates that asset requested by a user is on the pod that they are visiting.
   *
   * @param urlNamespace The site's url namespace that we want to validate.
   */
  public void validateOnCorrectPod(String urlNamespace) throws RedirectToOtherPodException;

  /**
   * Validates that the namespace used was the site's canonical url namespace.
   *
   * @param urlNamespace Site sticky/canonical name.
   */
  public void validateAccessedThroughCanonicalName(String urlNamespace);
  
  /**
   * Validates that the site is on this pod. Note that this is different than {@link #validateOnCorrectPod(String, Boolean, String)} 
   * which performs the validation while taking into account the user, the pod they're trying to reach, and other factors. This method only 
   * checks whether or not the site is supposed to be on this pod.
   * 
   * @param urlNamespace The site's url namespace that we want to validate.
   * @param isSiteOnThisPod Whether or not the user's site is on the pod they are visiting.
   */
  public void validateSiteIsOnThisPod(String urlNamespace, Boolean isSiteOnThisPod);
}
