package com.elverel.api.webclient.util;

import java.util.List;

public class ForEachUserByName {

  /**
   * Applies the action to each user name in turn. Anything thrown for one name is recorded against
   * that name in the recorder, and the loop goes on with the next name.
   */
  public static void execute(IWebClientExceptionRecorder<String> exceptionRecorder,
      IWebClientOnNameActionDelegate action, List<String> names) {
    BatchedActionExecutor<String> executor = new BatchedActionExecutor<String>(exceptionRecorder);
    executor.apply(action, names);
  }
}
