/*
 * Declares background job lookups for a user: by id, the most recently completed job of a given
 * name, and extract jobs not yet completed, plus parsing job arguments into an IExtractJob.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IBackgroundJobService {

  IBackgroundJob findById(IAuthenticatedUser user, Integer jobId);

  IBackgroundJob findMostRecentlyCompletedByType(IAuthenticatedUser user, String jobName);

  List<IExtractJob> findNotCompletedExtractJobs(IAuthenticatedUser user);

  IExtractJob parseExtractJob(List<Object> args, String jobType);

}
