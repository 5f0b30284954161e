/*
 * A Spring component that runs the delete-side refresh for one SOS type: it binds a TdfsRefresher
 * over all providers and records a localized note with the int that toDeleteFolderIds returns.
 * Argument checks, the registry check and the setting gate are inherited from SosWorker, so this
 * code runs only after they pass.
 */
package com.elverel.domain.sos.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.Binding;
import com.elverel.sos.BindingSpec;
import com.elverel.sos.TdfsRefresher;

import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TdfsRefreshToDeleteWorker extends SosWorker {

   /**
    * getRegistry is non-null here because the inherited execute checks it before calling this
    * method.
    */
   @Override
   @Instrumented("worker.tdfsRefreshToDeleteWorker.execute.{typeName}")
   @Trace(dispatcher=true,metricName="worker.tdfsRefreshToDeleteWorker.execute.{typeName}")
   protected void doExecute(final String typeName) throws Exception {

			/*
			 * The binding asks for all providers on the server.
			 */
      final BindingSpec spec = new BindingSpec.Builder(typeName).wantAllProviders().build();

      // The cast fixes the lambda's type as Function<Binding, TdfsRefresher>. The lambda builds
      // the refresher from the binding's type, every provider the binding holds and the registry's
      // virtual folder manager.
      TdfsRefresher tdfsRefresher = getRegistry().bind(spec, (Function<Binding, TdfsRefresher>)
         binding -> new TdfsRefresher(binding.getType(),
                                      binding.getAllProviders(),
                                      getRegistry().getVirtualFolderManager()));

      // The returned int and the type name become the two arguments of the note under the
      // tdfs_refresh_to_delete message key.
      int id = tdfsRefresher.toDeleteFolderIds();
	  addLocalizedNote("backgrounder.messages.tdfs_refresh_to_delete", typeName, id);
   }

   @Override
   public BackgroundJobType getImplementedJobType() {
      // The inherited execute also uses this type's job name in its skip log message.
      return BackgroundJobType.TdfsRefreshToDelete ;
   }

   /**
    * Passes every service unchanged to SosWorker; the registry is not a parameter because the base
    * class injects it into a field.
    */
   @Autowired
   public TdfsRefreshToDeleteWorker(final IBackgroundJobService backgroundJobService,
                                    final ILocalizedStrings localizedStrings,
                                    final IGlobalSettingService gss,
                                    final IInternationalizationService i18nService,
                                    final IAuthorizationService authorizationService,
                                    final ISiteService siteService) {
      super(backgroundJobService, localizedStrings, gss, i18nService, authorizationService, siteService);
   }
}
