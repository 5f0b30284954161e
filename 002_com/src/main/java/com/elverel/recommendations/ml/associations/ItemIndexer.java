/*
 * Assigns each distinct string a sequential integer, starting at 0 in first-seen order, from one
 * counter and one map. indexifyOrCreate assigns ids as needed, while indexify only looks up and
 * returns null for unknown items. Jackson exposes the map under "indices". copyWithFilter carries
 * the counter over, so new ids never collide with existing ones.
 */
package com.elverel.recommendations.ml.associations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Single purpose type to encapsulate indexing items to BitSet friendly integers.
 */
class ItemIndexer {
    private final AtomicInteger m_currentId = new AtomicInteger();
    @JsonProperty("indices")
    private final Map<String, Integer> m_indexMap = new HashMap<>();

    private void addIndex(String item, Integer index){
        m_indexMap.put(item, index);
    }

    /**
     * On a fresh indexer, ["a", "b", "a"] returns [0, 1, 0]; duplicates share an id and the output
     * keeps the input order.
     */
    public Collection<Integer> indexifyOrCreate(Collection<String> items){
        return items.stream().map(item -> {
            if(!m_indexMap.containsKey(item)){
                m_indexMap.put(item, m_currentId.getAndIncrement());
            }
            return m_indexMap.get(item);
        }).collect(Collectors.toList());
    }

    public Integer indexify(String item){
        return m_indexMap.get(item);
    }

    public boolean isIndexed(String item) {
        return m_indexMap.containsKey(item);
    }

    public int indexedCount() {
        return m_indexMap.size();
    }

    // Copies only the entries whose index passes the filter, keeping their indices.
    ItemIndexer copyWithFilter(Predicate<Integer> filter) {
        final ItemIndexer newIndexer = new ItemIndexer();
        // The counter is copied before filtering so dropped indices are not reused; e.g. a=0, b=1,
        // c=2 filtered to even indices keeps a=0 and c=2, and the next new item gets 3.
        newIndexer.m_currentId.set(m_currentId.get());
        m_indexMap.entrySet().stream()
                .filter(entry -> filter.test(entry.getValue()))
                .forEach(entry -> newIndexer.addIndex(entry.getKey(), entry.getValue()));
        return newIndexer;
    }
}
