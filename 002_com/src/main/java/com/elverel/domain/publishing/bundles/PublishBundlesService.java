/*
 * Publishes bundles through a publishing operation that is built once when the service is
 * constructed, either as a job or by returning the operation's result directly. Both paths hand
 * the operation the authenticated user, the parameters and the parameters' language code. The job
 * path then converts the returned job description into this module's PublishingJobModel.
 */
package com.elverel.domain.publishing.bundles;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.publishing.orchestration.api.IPublishingOperation;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.publishing.PublishingJobModel;
import com.elverel.domain.publishing.bundles.configuration.PublishBundlesOperationCreator;
import com.elverel.domain.publishing.bundles.interfaces.IPublishBundlesService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
  * Service implementation of {@link IPublishBundlesService}.
  **/
@Service
public class PublishBundlesService implements IPublishBundlesService
{
   private final IPublishingOperation<
      PublishBundlesParams,
      IContainerParams,
      IAuthenticatedUser,
      LanguageCode> m_operation;
   private final PublishBundlesOperationCreator m_publishBundlesOperationCreator;

   @Autowired
   public PublishBundlesService(
      PublishBundlesOperationCreator publishBundlesOperationCreator)
   {
      m_publishBundlesOperationCreator = publishBundlesOperationCreator;
      // Created once per service instance and reused by every call, so the creator runs only
      // during construction.
      m_operation = m_publishBundlesOperationCreator.createPublishBundlesOperation();
   }

   @Override
   public PublishingJobModel publishBundlesAsync(
      IAuthenticatedUser authenticatedUser, PublishBundlesParams params) throws Exception
   {
      return mapToMonolithType(
         m_operation.publishAsync(authenticatedUser, params, params.getLanguageCode()));
   }

   /**
    * Unlike publishBundlesAsync, returns the operation's container result directly instead of a
    * job model.
    */
   @VisibleForTesting
   public IContainerParams publishBundles(IAuthenticatedUser authenticatedUser, PublishBundlesParams params)
      throws Exception
   {
      return m_operation.publish(authenticatedUser, params, params.getLanguageCode());
   }

   /**
    * Builds the local model from just the job id, job luid and polling interval of the operation's
    * result.
    */
   private PublishingJobModel mapToMonolithType(
      com.vallalor.publishing.orchestration.api.PublishingJobModel tdoPublishingJobModel)
   {
      return new PublishingJobModel(
         tdoPublishingJobModel.getJobId(),
         tdoPublishingJobModel.getJobLuid(),
         tdoPublishingJobModel.getJobPollingInterval());
   }
}
