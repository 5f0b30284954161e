/*
 * Runs a background job that, for one type name, first deletes extract sessions created before the
 * last DB start when the type is an extract type, then binds all providers of that type through
 * the registry and has a TdfsRefresher reconcile them with their external source. The refresher's
 * returned count is recorded as a localized note on the job. Spring supplies the base worker's
 * services plus the extract session service, and doExecute runs inside one transaction.
 */
package com.elverel.domain.sos.workers;

import com.google.common.collect.Sets;
import com.newrelic.api.agent.Trace;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.extracts.storage.IExtractSessionService;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.BindingSpec;
import com.elverel.sos.TdfsRefresher;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs a TDFS refresh of all providers of a SOS type so they reconcile with their external source.
 */

@Component
public class TdfsRefreshToReconcileWorker extends SosWorker {

    private final IExtractSessionService m_extractSessionService;

    /**
     * Only these exact names trigger the session cleanup; HashSet lookup is case-sensitive, so
     * "hyper" matches but "Hyper" does not.
     */
    private final Set<String> m_extractSosTypes = Sets.newHashSet("extract", "hyper", "tde");

    @Autowired
    public TdfsRefreshToReconcileWorker(IBackgroundJobService backgroundJobService,
            ILocalizedStrings localizedStrings,
            IGlobalSettingService globalSettingService,
            IExtractSessionService extractSessionService,
            IInternationalizationService internationalizationService,
            IAuthorizationService authorizationService,
            ISiteService siteService) {
        super(backgroundJobService, localizedStrings, globalSettingService, internationalizationService, authorizationService,
                siteService);
        m_extractSessionService = extractSessionService;
    }

    @Override
    @Transactional
    @Instrumented("worker.tdfsRefreshToReconcileWorker.execute.{typeName}")
    @Trace(dispatcher = true, metricName = "worker.tdfsRefreshToReconcileWorker.execute.{typeName}")
    protected void doExecute(final String typeName) {
        if (m_extractSosTypes.contains(typeName)) {
            // Remove extract_sessions created before the last DB start
            int numDeletedSessions = m_extractSessionService.deleteSessionsCreatedBeforeDBStart();
            // Logs even when nothing was deleted, so a count of 0 is still reported.
            getLogger().info("Deleted {} extract_sessions created prior to last DB start time", numDeletedSessions);
        }

        final BindingSpec spec = new BindingSpec.Builder(typeName).wantAllProviders().build();
        // The lambda builds the refresher from the bound type, every bound provider and the
        // registry's virtual folder manager.
        final TdfsRefresher refresher = getRegistry().bind(spec, b -> new TdfsRefresher(b.getType(), b.getAllProviders(),
                getRegistry().getVirtualFolderManager()));
        // The returned count is kept as the number of successes and is only used in the note
        // below.
        int succeeded = refresher.toReconcileWithExternalSource();

        // Arguments fill the message in this order: the type name, then the success count.
        addLocalizedNote("backgrounder.messages.tdfs_refresh_to_reconcile", typeName, succeeded);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.TdfsRefreshToReconcile;
    }

}
