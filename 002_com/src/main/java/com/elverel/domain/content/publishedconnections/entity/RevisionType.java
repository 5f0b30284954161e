/*
 * Mirrors the domain-interface RevisionType one to one for the persistence layer, and both methods
 * convert between the two enums by matching constant names.
 */
package com.elverel.domain.content.publishedconnections.entity;

public enum RevisionType {
    INFLIGHT,
    ACTIVE,
    HISTORICAL;

    /**
     * Any constant added to either enum must be added to both switches, otherwise conversion
     * reaches the default branch and throws.
     */
    public com.elverel.domain.content.publishedconnections.RevisionType toDomainInterfaceType() {
      switch (this) {
        case INFLIGHT:
          return com.elverel.domain.content.publishedconnections.RevisionType.INFLIGHT;
        case ACTIVE:
          return com.elverel.domain.content.publishedconnections.RevisionType.ACTIVE;
        case HISTORICAL:
          return com.elverel.domain.content.publishedconnections.RevisionType.HISTORICAL;
        default:
          throw new IllegalStateException("unreachable");
      }
    }

    /**
     * A null argument fails with a NullPointerException, since Java cannot switch on a null enum.
     */
    public static RevisionType fromDomainInterfaceType(com.elverel.domain.content.publishedconnections.RevisionType iType) {
      switch (iType) {
        case INFLIGHT:
          return RevisionType.INFLIGHT;
        case ACTIVE:
          return RevisionType.ACTIVE;
        case HISTORICAL:
          return RevisionType.HISTORICAL;
        default:
          throw new IllegalStateException("unreachable");
      }
    }
}
