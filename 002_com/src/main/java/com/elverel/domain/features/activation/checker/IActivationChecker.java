/*
 * The contract every checker follows: whether a flag is on, with an optional site and default, and
 * whether its source defines the flag.
 */
package com.elverel.domain.features.activation.checker;

import com.elverel.domain.features.activation.SiteHandle;

public interface IActivationChecker
{
    boolean isFeatureActive();
    boolean isFeatureActive(boolean defaultValue);
    boolean isFeatureActive(SiteHandle siteHandle);
    boolean isFeatureActive(SiteHandle siteHandle, boolean defaultValue);
    boolean isKnown();
}
