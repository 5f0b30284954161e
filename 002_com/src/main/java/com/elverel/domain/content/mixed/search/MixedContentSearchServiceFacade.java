package com.elverel.domain.content.mixed.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.content.IMixedContentSearchService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * Facade used to hide the implementation details of getting the appropriate SearchService for MixedContent
 */
@Primary
@Component
public class MixedContentSearchServiceFacade implements IMixedContentSearchService {

   /**
    * Flag to determine if {@link #getContent(IAuthenticatedUser, FilterParams, List, PagingParams)} should call the
    * new mixed search service.  Must have DeployCRASS on as well.
    */
   public static final String SEARCH_MIXED_WITH_CRASS_FEATURE_FLAG = "SearchMixedContentWithCrass";
   /**
    * Flag that denotes if CRASS is enabled at all.
    */
   public static final String CRASS_ENABLED_FEATURE_FLAG = "DeployCRASS";

   private final IMixedContentSearchService m_legacyService;
   private final IFeatureActivationService m_featureActivationService;
   private final MixedContentSearchService m_mixedSearchService;

   /**
    * Constructs an instance of MixedContentSearchServiceFacade
    * @param featureActivationService - feature flag service
    * @param legacyService - legacy search implementation
    * @param mixedSearchService  - CRASS implementation
    */
   public MixedContentSearchServiceFacade(IFeatureActivationService featureActivationService,
                                          @Qualifier("LegacyMixedContentSearchService") IMixedContentSearchService legacyService,
                                          MixedContentSearchService mixedSearchService) {
      m_legacyService = legacyService;
      m_featureActivationService = featureActivationService;
      m_mixedSearchService = mixedSearchService;
   }

   @Override
   public PageOfItems<IMixedContentItem> getContent(IAuthenticatedUser user, FilterParams filterParams,
                                                    List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

      // The backend is chosen on every call, so flag changes apply to the next request.
      return getMixedContentSearchService().getContent(user, filterParams, sortOrderClauses, pagingParams);
   }

   @Override
   public PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
                                                           List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

      // Owner counts follow the same flag choice as getContent, so both use one backend while the
      // flags stay unchanged.
      return getMixedContentSearchService().getOwnerNamesWithCounts(user, filterParams, sortOrderClauses, pagingParams);
   }

   private IMixedContentSearchService getMixedContentSearchService() {
      // Both flags must be active. DeployCRASS is checked first, and when it is off the second
      // flag is never evaluated.
      if (m_featureActivationService.isFeatureActive(CRASS_ENABLED_FEATURE_FLAG)
         && m_featureActivationService.isFeatureActive(SEARCH_MIXED_WITH_CRASS_FEATURE_FLAG)) {
         return m_mixedSearchService;
      }

      // This is the default whenever either flag is inactive.
      return m_legacyService;
   }
}
