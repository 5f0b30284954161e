package com.elverel.domain.solr;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.search.ISearchService;
import org.springframework.stereotype.Service;

/**
 * Service layer that supports searching using SOLR.
 */
@UseDelayedInstantiationProxy(
    justification = "IndexBuilder needs to call into user and content services to retrieve items to index."
)
@Service
public class SearchService implements ISearchService {
}
