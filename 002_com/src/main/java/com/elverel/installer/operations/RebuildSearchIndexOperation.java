/*
 * Configures the search server and then rebuilds its index during an upgrade, but only when the
 * topology contains the search server service. The two async jobs run one after the other through
 * AsyncJobRunner. Any failure, including serializing the job parameter with the ObjectMapper,
 * becomes an InstallerException carrying its own message key.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.InitializeServerJobParam;
import com.elverel.tabadmin.webapp.asyncjobs.JobDefinitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Upgrade operation that rebuilds the search index when a search service is present.
 */
public class RebuildSearchIndexOperation  extends Operation<Void>
{

  private static Logger s_logger = LoggerFactory.getLogger(RebuildSearchIndexOperation.class);
  private final AsyncJobRunner m_asyncJobRunner;
  private final ObjectMapper m_mapper;
  private final UpdateTopologyHelper m_updateTopologyHelper;

  public RebuildSearchIndexOperation(
      InstallerConfiguration configuration,
      AsyncJobRunner asyncJobRunner,
      ObjectMapper objectMapper,
      UpdateTopologyHelper updateTopologyHelper)
  {
    super(configuration);
    m_beforePerformMessageKey = "upgrader.rebuild_search_index";
    m_performFailedMessageKey = "upgrader.rebuild_search_index_failed";
    m_asyncJobRunner = asyncJobRunner;
    m_mapper = objectMapper;
    m_updateTopologyHelper = updateTopologyHelper;
  }

  @Override
  public void perform()
  {
    //If the search service is not present then skip the search index rebuild
    if (!searchServicesPresent())
    {
      s_logger.info("No search services found. Skipping search index rebuild.");
      return;
    }

    s_logger.info("Rebuilding search index.");
    // Created before the try block but serialized inside it, so a JSON failure is wrapped the same
    // way as a job failure.
    InitializeServerJobParam param = new InitializeServerJobParam(false, null);

    // Configure the search server, then rebuild its index.
    try
    {
      // The configure job runs first with no parameter. The rebuild job starts only after this
      // call returns, and it never runs if this call throws.
      m_asyncJobRunner.run(JobDefinitions.ConfigureSearchServerJob.toString(), null);
      String serializedParam = m_mapper.writeValueAsString(param);
      m_asyncJobRunner.run(JobDefinitions.RebuildSearchIndex.toString(), serializedParam);
    }
    catch (Exception exception)
    {
      // Attaches a message key that is separate from m_performFailedMessageKey and specific to
      // this error.
      throw new InstallerException("Error rebuilding search index", exception).
          setMessageKey("upgrader.rebuild_search_index_error");
    }
  }

  private boolean searchServicesPresent() {
    // The predicate accepts only names that exactly equal the search server's service name.
    return m_updateTopologyHelper.checkIfServicesPresent(name ->
            name.equals(ServiceConfiguration.SEARCHSERVER.getServiceName()));
  }
}
