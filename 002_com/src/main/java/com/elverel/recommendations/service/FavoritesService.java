/*
 * Removes from a recommendation list the vizzes the caller has favorited, by asking a remote
 * favorites service, reached through a gRPC proxy client, which of the given ids are favorited
 * views. Results are gathered page by page into a set, and then the input list is filtered against
 * that set, keeping its order.
 */
package com.elverel.recommendations.service;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.favorites.v2.Favorite;
import com.vallalor.favorites.v2.ListFavoritesResponse;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;
import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.remoteservices.IRemoteFavoritesService;
import com.elverel.recommendations.util.ContentType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service for accessing Tableau Favorites
 */
@Component
public class FavoritesService {
  // Logger
  private static final Logger LOGGER = LoggerFactory.getLogger(FavoritesService.class);

  /**
   * Remote client built once in the constructor. The package-private constructor lets a test pass
   * in its own client.
   */
  private final IRemoteFavoritesService m_favoritesService;

  //
  // Constructor
  //

  /**
   * Creates the favorites service.
   *
   * @param clientFactory the gRPC proxy client factory
   */
  @Inject
  public FavoritesService(final ProxyClientFactory clientFactory) {
    ProxyClient.Parameters<IRemoteFavoritesService> params =
        new ProxyClient.Parameters<>(IRemoteFavoritesService.class);
    m_favoritesService = clientFactory.createClient(params);
  }

  /**
   * Creates the favorites service.
   *
   * @param favoritesService the gRPC client
   */
  @VisibleForTesting
  FavoritesService(final IRemoteFavoritesService favoritesService) {
    m_favoritesService = favoritesService;
  }

  /**
   * Filters vizzes that are favorited from favorites
   *
   * @param vizzes a list of vizzes
   * @return the filtered list of vizzes
   */
  @Instrumented("microservice.recommendations.favorites.filterOutFavoriteViews")
  public List<Viz> filterOutFavoriteViews(final List<Viz> vizzes) {
    //If the vizzes list is empty, return
    if (vizzes.isEmpty())
      return vizzes;

    // These ids are sent as the filter for the query. Duplicates in the input are kept, so they
    // also count toward the page size.
    List<Integer> ids = vizzes.stream().map(Viz::getVizId).collect(Collectors.toList());
    Set<Integer> favorites = new HashSet<>();
    try {
      List<String> contentTypes = Arrays.asList(ContentType.View.toString());
      // The page size equals the number of ids sent, so one page can hold a match for every id.
      // The loop still follows any further pages.
      Integer pageSize = ids.size();
      String pageToken = "";
      boolean done = false;
      while (!done) {
        ListFavoritesResponse response =
            m_favoritesService.listFavorites(pageSize, pageToken, contentTypes, ids);
        List<Integer> favoritesFromResponse =
            response.getFavoritesList().stream().map(Favorite::getContentId).collect(Collectors.toList());
        favorites.addAll(favoritesFromResponse);
        pageToken = response.getNextPageToken();
        // Paging ends when the response's next-page token is empty. The first request sends an
        // empty token.
        done = "".equals(pageToken);
      }
    }
    catch (ServiceDeadlineExceededException ex) {
      LOGGER.error("Operation timed out while filtering favorites. " + ex);
      throw ex;
    }
    catch (Exception ex) {
      // Any other failure is only logged. The return below then filters with whatever favorites
      // were gathered before the failure, possibly none.
      LOGGER.error("Caught an exception while filtering out favorites. " +
          "As a result, we may recommend favorited vizzes. Exception: " + ex);
    }
    finally {
      // Keeps each viz whose id is not favorited, in input order; e.g. ids [4, 7, 9] with 7
      // favorited yield [4, 9].
      return vizzes.stream().filter(viz -> !favorites.contains(viz.getVizId())).collect(Collectors.toList());
    }
  }
}
