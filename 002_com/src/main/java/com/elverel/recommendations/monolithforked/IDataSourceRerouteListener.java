/*
 * Callback that receives a String naming the target of a reroute.
 */
package com.elverel.recommendations.monolithforked;

interface IDataSourceRerouteListener {
  void reroutedTo(String target);
}
