/*
 * Runs one hyper data update job by id. It loads the job and marks it in progress. It then fetches
 * the datasource as the site's service process user, reads the job's serialized parameters, and
 * impersonates the requesting user for the update itself. The extract action service performs the
 * update and calls back with source files and a target path, so the job's configured actions run
 * against them. The job is marked succeeded only after that update returns, and the update's
 * result is passed back.
 */
package com.elverel.domain.extracts.dataupdate;

import com.google.common.base.Preconditions;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.extracts.IExtractActionService;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateJobParamsSerializer;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service responsible for running Hyper Data Update jobs.
 */
@Component
public class HyperDataUpdateJobRunner {

   /**
    * Collaborators injected once through the constructor; the runner keeps no other state, so all
    * per-job data lives in runJob's locals.
    */
   private final IAuthorizationService m_authorizationService;
   private final IDatasourceService m_datasourceService;
   private final DataUpdateActionExecutor m_dataUpdateActionExecutor;
   private final IExtractActionService m_extractActionService;
   private final IHyperDataUpdateService m_hyperDataUpdateService;

   @Autowired
   HyperDataUpdateJobRunner(IAuthorizationService authorizationService,
                            IDatasourceService datasourceService,
                            DataUpdateActionExecutor dataUpdateActionExecutor,
                            IExtractActionService extractActionService,
                            IHyperDataUpdateService hyperDataUpdateService)
   {
      m_authorizationService = authorizationService;
      m_datasourceService = datasourceService;
      m_dataUpdateActionExecutor = dataUpdateActionExecutor;
      m_extractActionService = extractActionService;
      m_hyperDataUpdateService = hyperDataUpdateService;
   }

   public IExtractActionService.IResult runJob(
         int jobId,
         LanguageCode languageCode,
         LocaleCode localeCode,
         IExtractActionService.IOperationInfoConsumer operationInfoConsumer)
   {
      IHyperDataUpdateJob job = m_hyperDataUpdateService.findById(jobId);

      // Mark the job as in progress.
      m_hyperDataUpdateService.setJobInProgress(job.getId());

      // Get the original (non-impersonated) user for this job so we can fetch the correct content.
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(job.getSiteId());
      IDatasource ds = m_datasourceService.findById(serviceProcessUser, job.getObjectId());
      // The job data decodes into the source artifacts, the user id to impersonate, the connection
      // LUID and the list of actions; each later step draws on this one object.
      HyperDataUpdateJobParams params = HyperDataUpdateJobParamsSerializer.deserializeHyperDataUpdateJobParams(job.getJobData());
      List<SourceArtifact> sourceArtifacts = params.getSourceArtifacts();

      // Be defensive!
      Preconditions.checkNotNull(sourceArtifacts);

      // Impersonation starts from the service process user and switches to the parameters' user
      // id, so the update runs as that user rather than as the service account.
      IAuthenticatedUser authUser = m_authorizationService.impersonateUser(serviceProcessUser, params.getUserId());

      // The lambda is a callback that the extract action service invokes; note the executor takes
      // the target path first and the source files second, the reverse of the lambda's parameter
      // order.
      IExtractActionService.IResult result = m_extractActionService.updateHyperDataForDatasource(authUser,
            ds,
            sourceArtifacts,
            params.getConnectionLuid(),
            languageCode,
            localeCode,
            (sourceFiles, targetFilePath) ->
               m_dataUpdateActionExecutor.executeDataUpdateActions(
                     targetFilePath,
                     sourceFiles,
                     params.getActions()),
            operationInfoConsumer);

      // Reached only when the update returns without throwing; an exception propagates out of
      // runJob with no status change made here, and the null third argument goes with the success
      // status.
      m_hyperDataUpdateService.setJobFinished(job.getId(), IHyperDataUpdateJob.Status.JOB_SUCCEEDED, null);

      return result;
   }
}
