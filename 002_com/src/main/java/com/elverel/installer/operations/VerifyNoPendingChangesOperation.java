/*
 * Stops the upgrade when pending configuration or topology changes exist, unless the user agrees
 * to discard them. In no-prompt mode any pending change fails at once. Otherwise the user answers
 * a yes/no question: yes reverts the pending changes to the requested state, and no marks the
 * operation canceled and then fails. With no pending changes the operation does nothing.
 */
package com.elverel.installer.operations;

import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.Operation;
import com.elverel.installer.PreFlightCheckException;
import com.elverel.installer.ServerApiFactory;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.cli.ConsoleHelper;
import com.elverel.tabadmin.cli.RevertChangesHelper;
import com.elverel.tabadmin.cli.ServerApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verify that there are currently no pending changes configured and if there are then check with
 * the user that they are Ok with them being discarded
 *
 */
public class VerifyNoPendingChangesOperation extends Operation<Void> {
  private static Logger s_logger = LoggerFactory.getLogger(VerifyNoPendingChangesOperation.class);

  private final ServerApiFactory m_serverApiFactory;

  public VerifyNoPendingChangesOperation(InstallerConfiguration configuration,
      ServerApiFactory serverApiFactory) {
    super(configuration);
    m_serverApiFactory = serverApiFactory;
  }

  @Override
  public void perform() {
    ServerApi serverApi = m_serverApiFactory.getClient();

    boolean hasPendingChanges = RevertChangesHelper.hasPendingChanges(serverApi);

    if (hasPendingChanges) {
      LocalizedString loc = LocalizedString.getInstance("tabadmin_cli_messages");
      if (m_configuration.isNoPromptModeEnabled()) {
        // Without a prompt the changes are never discarded automatically; the message argument
        // names the command for listing them.
        throw new PreFlightCheckException(loc
            .getString("upgrader.canceled.exception", "tsm pending-changes list"));
      }

      boolean hasUserApprovedDiscardingChanges =
          ConsoleHelper.promptUserWithYesOrNoQuestion(loc
              .getString("upgrader.discard.prompt"));

      if (hasUserApprovedDiscardingChanges) {
        s_logger.info("User approved discarding pending configuration and topology changes "
            + "to proceed with upgrade, discarding");
        // Both arguments are "requested", so pending edits are dropped in favor of the current
        // requested topology and configuration.
        RevertChangesHelper.revertChanges(serverApi, "requested", "requested");
      } else {
        // User did not approve discarding pending changes, cancel upgrade
        this.m_wasCanceled = true;
        // m_wasCanceled is set first, so a user's refusal can be told apart from the no-prompt
        // failure, which throws the same message.
        throw new PreFlightCheckException(loc
            .getString("upgrader.canceled.exception", "tsm pending-changes list"));
      }
    }
  }
}
