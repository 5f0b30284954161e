/*
 * Declares how buckets of string items are built per key, typically per connection name. A
 * BucketCollection pairs those buckets with the joins among them and stores both collections as
 * given, without copying. IJoin and IJoinExpression are read-only string views of a join and of
 * each field comparison it holds.
 */
package com.elverel.recommendations.ml.associations;

import java.util.Collection;
import java.util.Map;

interface IBucketsBuilder {
    interface IJoinExpression {
        String leftField();
        String rightField();
        String operator();
    }

    interface IJoin {
        String leftTable();
        String rightTable();
        String joinOperator();
        Collection<IJoinExpression> joinExpressions();
    }

    class BucketCollection {
        private final Collection<Collection<String>> m_buckets;
        private final Collection<IJoin> m_joins;

        BucketCollection(Collection<Collection<String>> buckets, Collection<IJoin> joins) {
            m_buckets = buckets;
            m_joins = joins;
        }

        Collection<Collection<String>> getBuckets() {
            return m_buckets;
        }

        Collection<IJoin> getJoins() {
            return m_joins;
        }
    }

    Map<String, BucketCollection> buildBucketCollectionsForSite(Integer siteId);
}
