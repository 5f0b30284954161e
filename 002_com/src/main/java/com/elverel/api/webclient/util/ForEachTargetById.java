package com.elverel.api.webclient.util;

import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;

import java.util.List;

public class ForEachTargetById {

  /**
   * Each string id is converted to an Integer before the action runs. Anything thrown while
   * converting or applying is recorded against that id in the returned result.
   */
  public static BatchedVoidActionResultViewModel execute(IWebClientOnIdActionDelegate action, List<String> ids) {
    BatchedVoidActionResultViewModel actionResults = new BatchedVoidActionResultViewModel();
    DelegateAdaptor adaptor = new DelegateAdaptor(action);
    BatchedActionExecutor<String> executor = new BatchedActionExecutor<String>(actionResults);
    executor.apply(adaptor, ids);
    return actionResults;
  }

  /**
   * Same as execute, but the action receives the string ids unchanged.
   */
  public static BatchedVoidActionResultViewModel execute2(IWebClientActionDelegate<String> action, List<String> ids) {
    BatchedVoidActionResultViewModel actionResults = new BatchedVoidActionResultViewModel();
    BatchedActionExecutor<String> executor = new BatchedActionExecutor<String>(actionResults);
    executor.apply(action, ids);
    return actionResults;
  }


  /**
   * Failures go to the caller's recorder, and no result model is created.
   */
  public static void execute(IWebClientExceptionRecorder<String> exceptionRecorder,
      IWebClientOnIdActionDelegate action, List<String> ids) {
    DelegateAdaptor adaptor = new DelegateAdaptor(action);
    BatchedActionExecutor<String> executor = new BatchedActionExecutor<String>(exceptionRecorder);
    executor.apply(adaptor, ids);
  }

  /**
   * Same as execute with an id delegate, for work written as a processor of each target id; what
   * the processor returns is not kept.
   */
  public static <R> BatchedVoidActionResultViewModel execute(Processor<R> processor, List<String> ids) {
    return execute((IWebClientOnIdActionDelegate) processor::processTarget, ids);
  }

  /**
   * The work done on one target id. An abstract class rather than an interface, so that a lambda
   * passed to execute always means an id delegate.
   */
  public abstract static class Processor<R> {
    public abstract R processTarget(int targetId) throws Exception;
  }

  /**
   * The result type of a processor whose targets give no result; processors return null.
   */
  public static final class Result0 {
    private Result0() {
    }
  }

  /**
   * Helper class to adapt a delegate taking an integer id to a delegate taking a string key
   */
  private static class DelegateAdaptor implements IWebClientActionDelegate<String> {

    private final IWebClientActionDelegate<Integer> m_arg;

    public DelegateAdaptor(IWebClientActionDelegate<Integer> arg) {
      m_arg = arg;
    }

    @Override
    public void applyTo(String key) throws Exception {
      Integer id = UtilMethods.fromString(key);
      m_arg.applyTo(id);
    }
  }


}
