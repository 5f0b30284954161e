package com.elverel.recommendations.service;

import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.elverel.recommendations.ml.MLDBService;
import com.elverel.recommendations.ml.domain.RelatedViewPredictionEntity;
import com.elverel.recommendations.ml.relatedviews.ViewPrediction;
import com.elverel.recommendations.ml.relatedviews.ViewViewPredictions;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RelatedViewRecommendationsService {
  //
  // Properties
  //

  private static final Logger LOGGER = LoggerFactory.getLogger(RelatedViewRecommendationsService.class);

  private final WorkbooksService m_workbooksService;
  private final MLDBService m_mlDBService;

  @Inject
  public RelatedViewRecommendationsService(final WorkbooksService workbooksService,
                                           final MLDBService mlDBService) {
    m_workbooksService = workbooksService;
    m_mlDBService = mlDBService;
  }

  /**
   * Returns the related view recommendations for a given view.
   *
   * @return Related view recommendations
   */
  public Optional<ViewViewPredictions> getRelatedViewRecommendations(final int siteId, final int sourceViewId) {
    Optional<RelatedViewPredictionEntity> predictionEntity =
        m_mlDBService.loadRelatedViewPrediction(siteId, sourceViewId);

    if (!predictionEntity.isPresent()) {
      LOGGER.debug("No RelatedViewPredictionEntity returned from DB. siteId: {}, viewId: {}", siteId, sourceViewId);
      return Optional.empty();
    }

    // Sanity check the model
    predictionEntity.get().validate();
    ViewViewPredictions viewViewPredictions = predictionEntity.get().getPredictions();

    List<Integer> viewIds =
        viewViewPredictions.getViewPredictions().stream()
            .map(viewPrediction -> viewPrediction.getViewId())
            .collect(Collectors.toList());
    // The source view is added so one call both checks access to it and finds its workbook.
    viewIds.add(sourceViewId);

    // The map is modified below, when the source view is removed, so it must be mutable.
    Map<Integer, Integer> authorizedViewIdToWorkbookIdMap =
        m_workbooksService.getAuthorizedViewIdToWorkbookIdMap(viewIds);

    // Confirm that source view is returned. If not, we should throw a permissions error
    Integer sourceWorkbookId = authorizedViewIdToWorkbookIdMap.get(sourceViewId);
    // A missing source view means the user cannot see it or it no longer exists. This is reported
    // as a client permission error.
    if (sourceWorkbookId == null) {
      String errorMessage = String.format(
          "Source view is not authorized for the user. siteId: %s, viewId: %s",
          siteId,
          sourceViewId);
      LOGGER.error(errorMessage);
      throw new OperationPermissionDeniedException.Builder()
          .withErrorSource(ErrorSource.Client)
          .withMessage(errorMessage)
          .build();
    }
    // In case the model predicts that a view is related to itself, we have the following line
    // to remove the source viz from the set.
    authorizedViewIdToWorkbookIdMap.remove(sourceViewId);

    // Set up filters

    // Filter out views that are not returned from the workbook service (either because they don't exist anymore
    // or because the user does not have permission to view them).
    Stream<ViewPrediction> viewPredictions = viewViewPredictions.getViewPredictions().stream();
    // The source view was removed from the map, so this filter also drops a prediction of the
    // source view itself.
    viewPredictions = viewPredictions.filter(viewPrediction ->
        authorizedViewIdToWorkbookIdMap.containsKey(viewPrediction.getViewId()));

    // Filter out views that are in the same workbook as the source view
    viewPredictions = viewPredictions.filter(viewPrediction -> {
      // Drops views in the source view's workbook.
      Integer workbookId = authorizedViewIdToWorkbookIdMap.get(viewPrediction.getViewId());
      assert (workbookId != null); // already filtered above
      return !sourceWorkbookId.equals(workbookId);
    });

    // Sort in descending order of score
    viewPredictions = viewPredictions.sorted(Comparator.comparing(ViewPrediction::getScore).reversed());

    // Take only one view per workbook
    Set<Integer> seenWorkbookIds = new HashSet<>();
    // This must run after the descending sort, so the first view seen per workbook is its highest
    // scoring one. Example: A(0.9, wb1), B(0.8, wb1), C(0.7, wb2) yields A and C. The filter keeps
    // state in a HashSet, so the stream must stay sequential.
    viewPredictions = viewPredictions.filter(viewPrediction -> {
      Integer workbookId = authorizedViewIdToWorkbookIdMap.get(viewPrediction.getViewId());
      assert(workbookId != null); // already filtered above.
      return seenWorkbookIds.add(workbookId);
    });

    // The model id and creation time are kept. The prediction list may end up empty.
    return Optional.of(new ViewViewPredictions(
        viewViewPredictions.getModelId(),
        viewViewPredictions.getModelCreatedAt(),
        viewPredictions.collect(Collectors.toList())));
  }
}
