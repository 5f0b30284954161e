package com.elverel.installer.operations;

import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.CancelledByUserException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ConsoleHelper;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This operation stops the server using AsyncJobs if it is running.
 */
public class StopServicesOperation extends Operation<Void> {

   private static Logger s_logger = LoggerFactory.getLogger(StopServicesOperation.class);
   private final ServiceStatusWatcher m_statusWatcher;
   private final AsyncJobRunner m_asyncJobRunner;

   public StopServicesOperation(final InstallerConfiguration configuration, final ServiceStatusWatcher statusWatcher,
      final AsyncJobRunner asyncJobRunner) {
      super(configuration);
      m_beforePerformMessageKey = "asyncjob.stop.stopping";
      m_performFailedMessageKey = "asyncjob.stop.failure";
      m_asyncJobRunner = asyncJobRunner;
      m_statusWatcher = statusWatcher;
   }

   /**
    * Perform the server stopping operation.
    */
   @Override
   public void perform() {

      // If the server has already been stopped then we have nothing to do.
      if (!m_statusWatcher.isServerRunning()) {
         // The running check comes before the prompt, so the user is never asked about a server
         // that is already stopped.
         s_logger.info("Server is already stopped. Skipping.");
         return;
      }

      // Ask the user if it is ok to stop the server.
      if (!m_configuration.isNoPromptModeEnabled()) {
         // In no-prompt mode the server is stopped without asking.
         LocalizedString loc = LocalizedString.getInstance("tabadmin_cli_messages");
         boolean userApprovesStop = ConsoleHelper.promptUserWithYesOrNoQuestion(loc.getString("upgrader.stop.prompt"));

         if (!userApprovesStop) {
            // The flag is set before throwing so callers can tell a user cancellation apart from a
            // failure.
            m_wasCanceled = true;
            throw new CancelledByUserException("Upgrade cancelled by user.").setMessageKey("upgrader.cancel");
         }
      }

      // Exceptions from the job runner are not wrapped here and reach the caller unchanged.
      s_logger.info("Stopping server.");

      // Run the stop services operation
      m_asyncJobRunner.run(JobDefinitions.StopServerJob.toString());
   }

}
