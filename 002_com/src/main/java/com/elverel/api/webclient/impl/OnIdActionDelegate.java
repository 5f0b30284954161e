package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.ForEachTargetById;

/**
 * The work done on one target id of a batch, returning what the call gave for that target. Passed
 * to ForEachTargetById.execute like any other processor.
 */
public abstract class OnIdActionDelegate<R> extends ForEachTargetById.Processor<R> {

  public abstract R performAction(int targetId) throws Exception;

  @Override
  public final R processTarget(int targetId) throws Exception {
    return performAction(targetId);
  }
}
