package com.elverel.domain.shared;

import com.elverel.domain.content.ContentType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes a serial collection id for published content jobs on the client side,
 * derived from the site id, object id and object type.
 */
public class PublishedContentJobSerialIdGenerator
{
    private static Logger s_logger = LoggerFactory.getLogger(PublishedContentJobSerialIdGenerator.class);

    /**
     * Generate a collection id for job being created given a source content id, type and site info
     */
    public static int generate(Integer siteId, ContentType contentType, int objectId)
    {
        // The exception is thrown and caught only so the warning carries a stack trace of the
        // caller. The site id then falls back to 0.
        if (siteId == null) {
            try {
                throw new Exception(String.format( "missing-site-id-in-extract-job: %s %s", contentType, objectId ));
            } catch (Exception ex) {
                // Default to the default site id (0)
                s_logger.warn("missing-site-id-in-extract-job", ex);
                siteId = 0;
            }
        }

        String objectType = getContentTypeString( contentType );

        int collectionId = computeSerialCollectionId( siteId, objectId, objectType );

        return collectionId;
    }

    /**
     * Convert a content type value to a string.
     */
    private static String getContentTypeString( ContentType contentType )
    {
        // Any other type fails with IllegalArgumentException. A null contentType fails with
        // NullPointerException at the switch.
        switch (contentType)
        {
            case WORKBOOK:
                return "Workbook";
            case DATASOURCE:
                return "Datasource";
            case VIRTUALCONNECTION:
                return "Publishedconnection";
        }

        throw new IllegalArgumentException("unsupported content type " + contentType);
    }

    /**
     * Compute serial collection id given site, objectid and object type
     */
    private static int computeSerialCollectionId( int siteId, int objectId, String objectTypeName )
    {
        // Example with site 1: 17*331 + 1 = 5628, then 5628*331 = 1862868 plus the object id, and
        // so on. Int arithmetic wraps on overflow, so the result can be zero or negative.
        int mult = 331;
        int result = 17;

        result = hashWithGivenValues( siteId, objectId, objectTypeName, mult, result );

        // if hash was bad, try again but now with different values
        int tries = 0;
        final int[] smallPrimes = { 31, 37, 41 };
        // Retries with up to three smaller multipliers until the result is positive.
        while (result <= 0 && tries < 3)
        {
            mult = smallPrimes[tries];
            result = 17;
            tries++;
            result = hashWithGivenValues( siteId, objectId, objectTypeName, mult, result );
        }

        // Still bad values?
        if (result < 0)
        {
            result = -result;
        }
        else if (result == 0)
        {
            // Falls back to the object id as is.
            result = objectId;
        }

        return (result);
    }

    /**
     * Compute hash for three attributes given two magic numbers
     */
    private static int hashWithGivenValues(int siteId, int objectId, String objectTypeName, int mult, int floor)
    {
        // Checked only when assertions are enabled (-ea).
        assert mult > 1 && floor > 1;

        int result = floor;

        // Non-positive ids contribute 0, so site 0 and site -1 produce the same hash.
        result = (mult * result) + (siteId > 0 ? siteId : 0);
        result = (mult * result) + (objectId > 0 ? objectId : 0);
        result = (mult * result) + (objectTypeName == null ? 0 : objectTypeName.hashCode());

        return (result);
    }
}
