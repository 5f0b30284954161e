/*
 * Works out a job's timeout from app config, re-reading and re-parsing the config strings on every
 * call with nothing cached. A job whose type is not in the time-limited list gets null.
 * Incremental or refresh jobs on a listed override site use the query-limit override value, and
 * all other listed jobs use their type's own key. The extra value is added in both cases.
 */
package com.elverel.model.workgroup.service;

import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BackgroundJobTimeoutHelper {
    /**
     * Empty pieces are dropped and whitespace is trimmed, so "a, b,,c" yields a, b and c.
     */
    private static final Splitter COMMA_SPLITTER = Splitter.on(",").omitEmptyStrings().trimResults();
    private static final String TIMEOUT_TASKS_CONFIG_KEY = "backgrounder.timeout_tasks";
    private static final String QUERY_LIMIT_OVERRIDE_CONFIG_KEY = "backgrounder.queryLimitOverride";
    private static final String EXTRA_TIMEOUT_SECONDS_CONFIG_KEY = "backgrounder.extra_timeout_in_seconds";
    private final IAppConfig m_app;
    private static Logger s_logger = LoggerFactory.getLogger(BackgroundJobTimeoutHelper.class);

    @Autowired
    BackgroundJobTimeoutHelper(IAppConfig app) {
        m_app = app;
    }

    /**
     * Returns null when the type is not time-limited. Otherwise it adds the extra value to the
     * chosen base, e.g. 3600 plus 300 gives 3900.
     */
    Integer getJobTimeout(IBackgroundJob job) {
        BackgroundJobType jobType = job.getJobType();
        Set<BackgroundJobType> timeLimitedJobTypes = extractJobTypesFromConfig();
        if (timeLimitedJobTypes.contains(jobType)) {
            if (BackgroundJobType.isIncrementalOrRefreshJob(jobType)) {
                Integer siteId = job.getSiteId();
                // A job with a null site id skips the override and falls through to its type's own
                // timeout key.
                if (siteId != null && getExtractRefreshTimeoutOverrideSites().contains(siteId)) {
                    return Integer.valueOf(m_app.getInt(QUERY_LIMIT_OVERRIDE_CONFIG_KEY).intValue() + m_app.getInt(EXTRA_TIMEOUT_SECONDS_CONFIG_KEY).intValue());
                }
            }
            return Integer.valueOf(m_app.getInt(jobType.getJobTimeoutConfigName()).intValue() + m_app.getInt(EXTRA_TIMEOUT_SECONDS_CONFIG_KEY).intValue());
        }
        return null;
    }

    private Set<BackgroundJobType> extractJobTypesFromConfig() {
        String timeLimitedJobTypes = m_app.getString(TIMEOUT_TASKS_CONFIG_KEY);
        // Each name is prefixed with ":" before lookup, duplicates collapse in the set, and names
        // that resolve to null are dropped.
        Set<BackgroundJobType> jobTypes = (Set) Sets.newHashSet(COMMA_SPLITTER.split(timeLimitedJobTypes)).stream()
                .map(type -> BackgroundJobType.fromJobTypeNameString(":" + type)).filter(Objects::nonNull)
                .collect(Collectors.toSet());
        return jobTypes;
    }

    private List<Integer> getExtractRefreshTimeoutOverrideSites() {
        List<Integer> listOfOverrideSiteIds = new ArrayList<>();
        String overrideSites = m_app.getString("backgrounder.extract_refresh_timeout_override_sites").trim();
        // A blank setting yields an empty list, so no site gets the override.
        if (overrideSites.length() == 0) {
            return listOfOverrideSiteIds;
        }
        String[] siteIds = overrideSites.split(",");
        for (String siteId : siteIds) {
            try {
                listOfOverrideSiteIds.add(Integer.valueOf(Integer.parseInt(siteId.trim(), 10)));
            } catch (NumberFormatException e) {
                // A bad entry, including the empty one in "12,,40", is logged and skipped, so that
                // input still yields [12, 40].
                s_logger.error("unable to convert site id string: " + siteId + " to integer for extract refresh time out overrides list skipping this site, will continue with the remainder.");
            }
        }
        return listOfOverrideSiteIds;
    }
}
