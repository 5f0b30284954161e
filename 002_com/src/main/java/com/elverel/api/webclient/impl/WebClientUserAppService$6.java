/*
 * Synchronizes a list of directory groups on its own thread, one group at a time. For each name
 * and domain pair it starts a sync job through the service, then polls the async job service once
 * a second until that job reports COMPLETED before it moves to the next group. Progress is logged
 * per group and for the whole batch. An interruption while sleeping ends the run early.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.NameAndDomain;
import com.elverel.domain.asyncjobs.IAsyncJob;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

class WebClientUserAppService$6 extends Thread
{
  final List val$groups;
  final IAuthenticatedUser val$authUser;
  final WebClientUserAppService this$0;

  WebClientUserAppService$6(WebClientUserAppService this$0, List groups, IAuthenticatedUser authUser)
  {
    this.this$0 = this$0;
    this.val$groups = groups;
    this.val$authUser = authUser;
  }

  public void run()
  {
    try
    {
      this.this$0.m_logger.info("Synchronization of " + this.val$groups.size() + " groups started.");
      for (NameAndDomain param : (List<NameAndDomain>) this.val$groups) {
        this.this$0.m_logger.info("Syncing group '" + param.m_name + "' from domain '" + param.m_domainName + "' is started");

        // The two null arguments are passed to syncActiveDirectoryGroupImpl as given; the returned
        // int is the job id polled below.
        int jobId = this.this$0.syncActiveDirectoryGroupImpl(this.val$authUser, param.m_name, param.m_domainName, null, null);
        // poll the sync job once a second until it has completed
        for (;;)
        {
          IAsyncJob asyncJob = (IAsyncJob)this.this$0.m_asyncJobService.findById(this.val$authUser, Integer.valueOf(jobId));
          // Only COMPLETED ends the wait; every other status logs progress and sleeps again.
          if (asyncJob.getStatus() == IAsyncJob.Status.COMPLETED) {
            break;
          }
          this.this$0.m_logger.info("Syncing group '" + param.m_name + "' from domain '" + param.m_domainName + "' is in progress");
          // With one-second sleeps, a job that needs 5 polls to reach COMPLETED holds up the next
          // group for about 4 seconds.
          Thread.sleep(1000L);
        }

        this.this$0.m_logger.info("Syncing group '" + param.m_name + "' from domain '" + param.m_domainName + "' is completed");
      }
      this.this$0.m_logger.info("Synchronization of " + this.val$groups.size() + " groups completed.");
    }
    catch (InterruptedException e)
    {
      this.this$0.m_logger.warn("Synchronization has been interrupted", e);
      // Setting the interrupt flag again lets code that owns this thread still see the
      // interruption after this catch has handled it.
      Thread.currentThread().interrupt();
    }
  }
}
