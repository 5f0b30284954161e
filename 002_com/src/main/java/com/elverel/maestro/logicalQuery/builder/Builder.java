package com.elverel.maestro.logicalQuery.builder;

import com.elverel.maestro.logicalQuery.Element;

/**
 * Collects the children of one element and builds it.
 */
public abstract class Builder {

  public abstract void addChild(Element child);

  /**
   * Children may be collected in reverse order; builders that keep lists reverse them here.
   */
  public void reverseLists() {
  }

  public abstract Element build();
}
