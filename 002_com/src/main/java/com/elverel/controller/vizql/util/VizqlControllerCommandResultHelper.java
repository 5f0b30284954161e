package com.elverel.controller.vizql.util;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;

import org.slf4j.Logger;

public class VizqlControllerCommandResultHelper
{
  /**
   * Checks the memory information and logs a warning when a large command result
   * does not fit into the free runtime memory.
   *
   * @param thresholdInMB The threshold in megabytes
   */
  public static void checkLargeCommandResult(
      VizqlWorkerCommand.CommandResult result,
      Logger logger, long thresholdInMB)
  {
    // The threshold is in megabytes and is converted to bytes here, so a threshold of 2 checks
    // only results larger than 2,097,152 bytes.
    if (result.getSerializedSize() > 1024 * 1024 * thresholdInMB)
    {
      // Free heap is only measured for results already over the threshold.
      long freeToAlloc = getFreeRuntimeMemory();

      if (freeToAlloc < result.getSerializedSize())
      {
        logger.warn(
            "Attempting to stream a large command result: "
            + result.getSerializedSize() + " bytes.");
      }
    }
  }

  private static long getFreeRuntimeMemory()
  {
    /*
     * Available memory is recalculated for each command result.
     */

    //maximum memory Java can use
    long maxMemory = Runtime.getRuntime().maxMemory();

    // Heap still available = maximum heap minus heap in use. For example, max 4096 MB, total 1024
    // MB and free 256 MB gives 4096 - 768 = 3328 MB.
    long freeToAlloc = maxMemory - (Runtime.getRuntime().totalMemory()
            - Runtime.getRuntime().freeMemory());

    return freeToAlloc;
  }
}
