/*
 * Defines the immutable value form of a broadcast record, with nine properties read through the
 * IBroadcast getters. Values come from newBuilder, from copying any IBroadcast with from, or from
 * toBuilder on an existing value. The Builder also links values to BroadcastEntity: both of its
 * entity methods call build() first, so a missing or null property stops the call before any
 * entity is created or changed.
 */
package com.elverel.domain.broadcast.entity;

import com.google.auto.value.AutoValue;
import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.broadcast.IBroadcast;

import java.util.UUID;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable POJO that captures the POD state for a broadcast entity independent of
 * underlying persistence mechanism.
 */
@AutoValue
@Immutable
public abstract class BroadcastEntityValue implements IBroadcast {

  /**
   * Presets id to 0 so callers creating a new record may skip it. Every other property must still
   * be set, or build() throws IllegalStateException.
   */
  public static Builder newBuilder() {
    return new AutoValue_BroadcastEntityValue.Builder().setId(0);
  }

  /**
   * Copies each getter into a fresh builder. If any getter other than getId returns null, the
   * matching setter throws NullPointerException before build runs.
   */
  public static BroadcastEntityValue from(IBroadcast value) {
    return newBuilder()
        .setId(value.getId())
        .setSiteLuid(value.getSiteLuid())
        .setViewLuid(value.getViewLuid())
        .setWorkbookLuid(value.getWorkbookLuid())
        .setBroadcastWorkbookLuid(value.getBroadcastWorkbookLuid())
        .setWorkbookRepoUrl(value.getWorkbookRepoUrl())
        .setBroadcastViewName(value.getBroadcastViewName())
        .setBroadcastWorkbookName(value.getBroadcastWorkbookName())
        .setPublicFacingUrl(value.getPublicFacingUrl())
        .build();
  }

  /**
   * Returns a new value with only id replaced and leaves this one as it is.
   */
  @VisibleForTesting
  public final BroadcastEntityValue cloneWithNewId(int id) {
    return toBuilder().setId(id).build();
  }

  public abstract Builder toBuilder();

  @Override
  public abstract int getId();

  @Override
  public abstract UUID getSiteLuid();

  @Override
  public abstract UUID getViewLuid();

  @Override
  public abstract UUID getWorkbookLuid();

  @Override
  public abstract UUID getBroadcastWorkbookLuid();

  @Override
  public abstract String getWorkbookRepoUrl();

  @Override
  public abstract String getBroadcastViewName();

  @Override
  public abstract String getBroadcastWorkbookName();

  @Override
  public abstract String getPublicFacingUrl();

  /**
   * Builder for {@code BroadcastEntityValue}.
   */
  @AutoValue.Builder
  public abstract static class Builder {
    public abstract BroadcastEntityValue build();

    /**
     * Validation in build() runs before BroadcastEntity.newFromValue sees the value.
     */
    public BroadcastEntity buildBroadcastEntity() {
      return BroadcastEntity.newFromValue(build());
    }

    /**
     * If build() throws, updateFromValue is never reached, so the entity keeps its previous state.
     */
    public void updateBroadcastEntity(BroadcastEntity entity) {
      entity.updateFromValue(build());
    }

    public abstract Builder setId(int id);

    public abstract Builder setSiteLuid(UUID siteLuid);

    public abstract Builder setViewLuid(UUID viewLuid);

    public abstract Builder setWorkbookLuid(UUID workbookLuid);

    public abstract Builder setBroadcastWorkbookLuid(UUID broadcastWorkbookLuid);

    public abstract Builder setWorkbookRepoUrl(String workbookRepoUrl);

    public abstract Builder setBroadcastViewName(String broadcastViewName);

    public abstract Builder setBroadcastWorkbookName(String broadcastWorkbookName);

    public abstract Builder setPublicFacingUrl(String publicFacingUrl);
  }
}
