package com.elverel.domain.export;

import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.SiteIdConverter;

import java.lang.invoke.MethodHandles;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * SiteIdConverter that logs and swallows conversion errors, returning an empty result instead.
 */
@Primary  @Component
public class SiteImportExportSiteIdConverter extends SiteIdConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Autowired
    SiteImportExportSiteIdConverter(final ISiteService siteService) {
        super(siteService);
    }

    @Override
    public Optional<String> convertSiteIdToSiteLuid(int id) {
        try {
            // do the same thing as the super class...we just want to silence errors
            return super.convertSiteIdToSiteLuid(id);
        } catch (Exception e) {
            // Any exception is logged at info level with its stack trace and turned into an empty
            // result. Callers cannot tell a failure apart from any other empty return.
            LOGGER.info(String.format("Ignoring exception in attempting to translate Site ID to Site LUID. %s", e.getMessage()), e);
            return Optional.empty();
        }
    }

    @Override
    public Optional<Integer> convertSiteLuidToSiteId(String siteLuid) {
        try {
            // do the same thing as the super class...we just want to silence errors
            return super.convertSiteLuidToSiteId(siteLuid);
        } catch (Exception e) {
            // Applies the same rule as the id-to-LUID direction: every failure becomes
            // Optional.empty.
            LOGGER.info(String.format("Ignoring exception in attempting to translate Site LUID to Site ID. %s", e.getMessage()), e);
            return Optional.empty();
        }
    }
}
