// Stands in for org.apache.solr.common.params.GroupingParams, which the project's Solr writer
// imports and the served solr-solrj does not hold. It names the result-grouping request
// parameters, with the values of the served GroupParams.
package org.apache.solr.common.params;

public interface GroupingParams {
    String GROUP = GroupParams.GROUP;
    String GROUP_FIELD = GroupParams.GROUP_FIELD;
    String GROUP_SORT = GroupParams.GROUP_SORT;
    String GROUP_LIMIT = GroupParams.GROUP_LIMIT;
}
