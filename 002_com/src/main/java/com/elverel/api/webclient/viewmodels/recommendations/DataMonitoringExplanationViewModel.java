/*
 * Explanation with no data of its own, identified only by its fixed type string.
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public class DataMonitoringExplanationViewModel implements IExplanationViewModel {

  @Override
  public String getType() {
    return "data_monitoring_candidate";
  }
}
