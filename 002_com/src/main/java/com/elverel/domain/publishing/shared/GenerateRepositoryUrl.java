package com.elverel.domain.publishing.shared;

import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Picks a repository url for a content id that the checker reports as unused on the site. Example:
 * if "sales" is taken at time T, it tries "sales_T0", then "sales_T1", and so on.
 */
public final class GenerateRepositoryUrl implements BiFunction<String, Integer, String>
{
    private final BiFunction<String, Integer, Boolean> m_exsistanceChecker;

    /**
     * Creates a GenerateRepositoryUrl object.
     *
     * @param exsistanceChecker BiFunction that checks possible repository urls for existance into
     *            the database.
     * @throws NullPointerException if exsistanceChecker is null.
     */
    public GenerateRepositoryUrl(BiFunction<String, Integer, Boolean> exsistanceChecker)
    {
        m_exsistanceChecker = Objects.requireNonNull(exsistanceChecker, "exsistanceChecker cannot be null.");
    }

    /**
     * Generates a url given a starting contentId. The url is normalized, then
     * checked for existance. If such url already exists, adds a timestamp in ms to the url. If still exists,
     * iterates a number after the timestamp until finding a proper url that does not exist.
     *
     * @param contentId the identifier the url is generated from.
     * @param siteId current site id.
     * @return the generated url.
     * @throws NullPointerException if contentId or siteid is <code>null</code>.
     */
    @Override
    public String apply(String contentId, Integer siteId)
    {
        Objects.requireNonNull(contentId, "contentId cannot be null.");
        Objects.requireNonNull(siteId, "siteId cannot be null.");

        String base = PublishingFunctions.normalizeForUrl(contentId);
        String url = base;
        Integer i = 0;

        // A placeholder is used so the checker is never asked about an empty url. The base stays
        // empty, so a clash gives "_T0".
        if (url.isEmpty())
        {
            // An empty normalized id gets a placeholder url
            url = "_0";
        }

        while (m_exsistanceChecker.apply(url, siteId))
        {
            // The timestamp is appended only on the first clash. Later rounds only increase the
            // trailing counter.
            if (i == 0)
            {
                // Try to instead modify the base to include the current time before appending i
                base += ("_" + System.currentTimeMillis());
            }
            url = base + i;
            i++;
        }
        return url;
    }
}
