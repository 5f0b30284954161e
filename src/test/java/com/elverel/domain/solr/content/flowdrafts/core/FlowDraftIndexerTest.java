package com.elverel.domain.solr.content.flowdrafts.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.solr.document.SearchServiceType;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/** Flow drafts stay searched in Solr while the flows search flag is off, whatever the other flags say. */
class FlowDraftIndexerTest {

    @Test
    void solrStaysPrimaryWhileTheFlowsSearchFlagIsOff() {
        IFeatureActivationService features = (IFeatureActivationService) Proxy.newProxyInstance(
            IFeatureActivationService.class.getClassLoader(), new Class<?>[] {IFeatureActivationService.class},
            (self, method, args) -> !"SearchFlowsWithCrass".equals(args[0]));

        FlowDraftIndexer indexer = new FlowDraftIndexer(null, null, features);

        assertEquals(SearchServiceType.SOLR, indexer.getPrimarySearchService());
    }
}
