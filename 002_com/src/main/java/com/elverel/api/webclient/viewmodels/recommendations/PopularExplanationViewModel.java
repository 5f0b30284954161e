/*
 * Explanation carrying no data, marking a recommendation by the fixed type "popular".
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public class PopularExplanationViewModel implements IExplanationViewModel {

  @Override
  public String getType() {
    return "popular";
  }
}
