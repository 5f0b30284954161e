/*
 * Holds each mined item set with its score, the bucket count from the miner. Jackson maps it to a
 * "sets" array in which each row lists a set's items followed by its score.
 */
package com.elverel.recommendations.ml.associations;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FrequentItemSets {
    final Map<IItemSet, Long> m_sets = new HashMap<>();

    public int size() {
        return m_sets.size();
    }

    public long getScore(IItemSet set) {
        // Sets not present score 0.
        return m_sets.getOrDefault(set, (long) 0);
    }

    public void add(IItemSet set, long score) {
        m_sets.put(set, score);
    }

    public void addAll(Map<IItemSet, Long> frequentSubsets) {
        // Scores of keys already present are overwritten.
        m_sets.putAll(frequentSubsets);
    }

    public void dispose() {}

    @JsonProperty("sets")
    int[][] getJsonSets() {
        return m_sets.entrySet().stream().map(entry -> {
            int[] set = entry.getKey().itemsStream().mapToInt(x -> x).toArray();
            int[] json = Arrays.copyOf(set, set.length+1);
            json[json.length-1] = entry.getValue().intValue();
            return json;
        }).toArray(int[][]::new);
    }

    @JsonProperty("sets")
    void setJsonSets(int[][] json) {
        for (int[] entry : json) {
            int score = entry[entry.length-1];
            List<Integer> set = new ArrayList<>();
            for(int i=0; i < entry.length-1; i++)
                set.add(entry[i]);
            IItemSet itemSet = new SortedArrayItemSetFactory().fromCollection(set);
            m_sets.put(itemSet, (long)score);
        }
    }
}
