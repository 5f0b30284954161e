/*
 * Collects the failures of an index synchronization into one runtime exception, storing each as a
 * suppressed exception and keeping at most one leader-change failure per core.
 */
package com.elverel.domain.solr.exception;

import com.google.common.collect.ImmutableList;
import com.elverel.solr.Core;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A container of exceptions encountered during synchronization.
 */
public class IndexSynchronizerException extends RuntimeException {
  
  /**
   * Cores already reported; a second LeaderChangedException for a core in this set is dropped,
   * because Set.add returns false for it.
   */
  Set<Core> m_coresWithLeaderChange = new HashSet<>();
  
  public void addException(Throwable re) {
    if(re instanceof LeaderChangedException) {
      addException((LeaderChangedException)re);
    } else {
      addSuppressed(re);
    }
  }
  
  public void addException(LeaderChangedException lce) {
    if(m_coresWithLeaderChange.add(lce.getCore())) {
      addSuppressed(lce);
    }
  }
  
  public List<Throwable> getExceptions() {
    return ImmutableList.copyOf(getSuppressed());
  }
  
  public int size() {
    return getSuppressed().length;
  }
  
  @Override
  public String toString() {
    // With two errors the text reads "<base>: 2 errors;\n\t>A\n\t>B", and the joining prefix still
    // appears when there are none.
    String prefix = String.format("%s: %d errors", super.toString(), size());
    return prefix + getExceptions().stream()
        .map(e -> e.toString())
        .collect(Collectors.joining("\n\t>", ";\n\t>", ""));
  }
}
