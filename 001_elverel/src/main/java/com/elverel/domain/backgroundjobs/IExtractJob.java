/*
 * Describes an extract job: its target object, task, user and job type.
 */
package com.elverel.domain.backgroundjobs;

public interface IExtractJob {
  
  String getObjectType();
  
  Integer getObjectId();
  
  String getObjectName();
  
  Integer getTaskId();
  
  Integer getUserId();
  
  String getJobType();

}
