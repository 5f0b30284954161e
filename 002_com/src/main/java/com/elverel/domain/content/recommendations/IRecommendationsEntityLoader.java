/*
 * Contract for loading one remote resource into a serializable entity in stages. shouldReload
 * decides whether an existing entity must be replaced. transactionalPreload runs under
 * repeatable-read isolation and produces output that load turns into the entity. getResourceType
 * supplies the name used in log messages.
 */
package com.elverel.domain.content.recommendations;

import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.Serializable;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

public interface IRecommendationsEntityLoader<PreloadOutputType, RecommendationsEntityType extends Serializable> {
  boolean shouldReload(RecommendationsEntityType entity, IRemoteAuthenticatedUser authenticatedUser);

  @Transactional(isolation= Isolation.REPEATABLE_READ)
  PreloadOutputType transactionalPreload(Integer remoteId, IRemoteAuthenticatedUser authenticatedUser);

  RecommendationsEntityType load(PreloadOutputType preloadOutput, IRemoteAuthenticatedUser authenticatedUser, IFeatureFlags featureFlags) throws Exception;

  String getResourceType();
}
