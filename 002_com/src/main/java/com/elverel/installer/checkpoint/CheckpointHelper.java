package com.elverel.installer.checkpoint;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.Operation;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of what operations have previously successfully run and determines whether an operation in the list should run based on that state.
 * Use to enable running operations across multiple script runs on the same node.
 * File gets deleted if we succeed so that another run does not start from where we left off.
 */
public class CheckpointHelper {
  private static Logger s_logger = LoggerFactory.getLogger(CheckpointHelper.class);

  private final String m_fileName;
  private final IConfiguration m_configuration;
  private final List<String> m_checkpointedOperations;
  /**
   * Index into m_checkpointedOperations. Once it reaches the list size, every remaining operation
   * runs.
   */
  private int m_nextExpectedOperation = 0;

  public CheckpointHelper(String fileName, IConfiguration configuration) {
    m_fileName = fileName;
    m_configuration = configuration;

    // Read once here. A file recorded for a different "version" is ignored, so checkpoints never
    // carry over to another upgrade target.
    Optional<CheckpointState> checkpointState = readFileIfItExistsAndMatchesCurrentVersion();

    if(checkpointState.isPresent()) {
      s_logger.info("Detected a previous run of this installer, starting from that checkpoint.");
      m_checkpointedOperations = checkpointState.get().getCompletedOperations();
      s_logger.debug("Found checkpoint file containing previously successful operations: " +
              String.join(",", m_checkpointedOperations));
    }
    else {
      s_logger.debug("No checkpoint file found for an upgrade to this version, will run all operations.");
      // With an empty list, shouldRunOperation always returns true.
      m_checkpointedOperations = Collections.emptyList();
    }
  }

  /**
   * Returns true if the operation should run. False otherwise.
   * An operation that matches the next checkpointed operation is skipped unless it is configured to always run.
   * Once an operation does not match the checkpoint list, all remaining operations run.
   * @param operation The operation that we are testing to see if it should run.
   * @return true if this operation should run. False otherwise.
   */
  public boolean shouldRunOperation(Operation<?> operation) {
    if (m_nextExpectedOperation >= m_checkpointedOperations.size()) {
      return true;
    }

    // Matching is by simple class name and position. Two operations of the same class each consume
    // one entry in turn.
    String operationName = operation.getClass().getSimpleName();
    String nextExpectedOperationName = m_checkpointedOperations.get(m_nextExpectedOperation);
    if(!operationName.equals(nextExpectedOperationName)) {
      s_logger.warn("{} does not match {}. Ambiguous checkpoint state so we will rerun all remaining operations.",
              operationName, nextExpectedOperationName);
      // Jumping to the end means no later operation is skipped, even one that is listed. Example:
      // checkpoint [A, B, C] with run order A, X, B gives A skipped, X run, B run.
      m_nextExpectedOperation = m_checkpointedOperations.size();
      return true;
    }

    m_nextExpectedOperation++;
    // Always run operations that are configured to do so
    // Otherwise operate based on what's in the checkpoint list
    if (operation.forceCheckpointRerun()) {
      s_logger.debug("{} is in checkpoint list but is configured to always run.", operationName);
      // The rerun flag keeps this operation from being appended to the file again.
      operation.setReRun();
      return true;
    }
    else {
      s_logger.debug("{} is in checkpoint list. Skipping.", operationName);
      return false;
    }
  }

  private Optional<CheckpointState> readFileIfItExistsAndMatchesCurrentVersion() {
    // An empty file name turns checkpointing off for reads, writes and deletion.
    if(m_fileName.isEmpty()) {
      return Optional.empty();
    }

    Path checkpointFilePath = getCheckpointFilePath();

    Optional<CheckpointState> checkpointState = Optional.empty();
    if(Files.exists(checkpointFilePath)) {
      checkpointState = readCheckpointFile(checkpointFilePath);

      if(checkpointState.isPresent() && !checkpointState.get().getNewVersionString().equals(m_configuration.getProperty("version"))) {
        return Optional.empty();
      }
    }
    return checkpointState;
  }

  public void addToSuccessfulOperationsIfUsingCheckpoints(Operation<?> operation) {
    if (m_fileName.isEmpty()) {
      return;
    }

    if(operation.wasReRun()) {
      s_logger.info("{} is forced re-run. Not adding to checkpoint list.", operation.getClass().getSimpleName());
      return;
    }

    // Re-read from disk rather than from m_checkpointedOperations, so entries from the previous
    // run are kept. The new name is appended after them.
    CheckpointState checkpointState = readFileIfItExistsAndMatchesCurrentVersion().orElse(null);

    if (checkpointState == null) {
      checkpointState = new CheckpointState();
      checkpointState.setOldVersionString(m_configuration.getProperty("version.old"));
      checkpointState.setNewVersionString(m_configuration.getProperty("version"));
      checkpointState.setCompletedOperations(new ArrayList<>());
    }

    checkpointState.getCompletedOperations().add(operation.getClass().getSimpleName());

    writeCheckpointFile(getCheckpointFilePath(), checkpointState);
  }

  private Path getCheckpointFilePath() {
    // The file lives at <data.dir>/logs/<fileName>.
    return Paths.get(m_configuration.getProperty("data.dir"), "logs", m_fileName);
  }


  private Optional<CheckpointState> readCheckpointFile(Path checkpointFilePath) {
    ObjectMapper mapper = new ObjectMapper();
    try {
      return Optional.of(mapper.readValue(checkpointFilePath.toFile(), CheckpointState.class));
    } catch (JsonParseException | JsonMappingException e) {
      s_logger.warn("Can't parse existing checkpoint file, start operations from scratch: " + e.getMessage());
      return Optional.empty();
    } catch (IOException e) {
      s_logger.error("Failed to read checkpoint file: " + e.getMessage());
      throw new RuntimeException(e);
    }
  }

  private void writeCheckpointFile(Path checkpointFilePath, CheckpointState checkpointState) {
    ObjectMapper mapper = new ObjectMapper();
    try
    {
      // Creates the logs directory if it does not exist yet.
      Files.createDirectories(checkpointFilePath.getParent());

      mapper.writerWithDefaultPrettyPrinter().writeValue(checkpointFilePath.toFile(), checkpointState);
    } catch (IOException e)
    {
      s_logger.error("Failed to update checkpoint file: " + e.getMessage());
      throw new RuntimeException(e);
    }
  }

  public void deleteCheckpointFileAfterAllOperationsHaveRun() {
    if(m_fileName.isEmpty()) {
      return;
    }

    Path checkpointFilePath = getCheckpointFilePath();
    try {
      Files.deleteIfExists(checkpointFilePath);
    } catch (IOException e) {
      // If the file remains, a later run for the same version would skip the recorded operations.
      s_logger.warn("Unable to delete checkpoint file, all operations have still succeeded: " + e.getMessage());
    }
  }

}
