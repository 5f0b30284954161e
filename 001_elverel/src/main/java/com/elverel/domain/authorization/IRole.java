/*
 * A role with an id, a name and its list of capabilities.
 */
package com.elverel.domain.authorization;

import java.util.List;

public interface IRole {
  int getId();
  String getName();
  List<ICapability> getCapabilities();
}
