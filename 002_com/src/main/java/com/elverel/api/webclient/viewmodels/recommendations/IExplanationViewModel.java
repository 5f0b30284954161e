/*
 * Explanation kinds are told apart by the string getType returns, such as "popular" or
 * "similar_users".
 */
package com.elverel.api.webclient.viewmodels.recommendations;

public interface IExplanationViewModel {
  String getType();
}
