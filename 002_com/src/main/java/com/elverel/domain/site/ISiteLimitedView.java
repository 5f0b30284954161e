package com.elverel.domain.site;

/**
 * The few facts about a site that are known even for a site served elsewhere.
 */
public interface ISiteLimitedView {

    String getName();

    String getUrlNamespace();

    ISite.Status getStatus();

    String getLuid();
}
