package com.vallalor.siteisolation;

import java.util.Optional;

/**
 * Converts between a site's id and its luid.
 */
public interface ISiteIdConverter {

    Optional<String> convertSiteIdToSiteLuid(int siteId);

    Optional<Integer> convertSiteLuidToSiteId(String siteLuid);
}
