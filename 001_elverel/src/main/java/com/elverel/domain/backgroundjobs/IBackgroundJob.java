package com.elverel.domain.backgroundjobs;

import java.util.Date;
import java.util.List;

/**
 * Read-only view of one background job: it has getters only, no setters.
 */
public interface IBackgroundJob {

  Date getCompletedAt();

  boolean getSucceeded();

  String getNotes();

  int getId();
  
  int getProgress();

  String getName();

  String getTitle();
  
  String getSubTitle();

  List<Object> getArgs();
}
