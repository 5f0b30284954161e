package com.elverel.domain.caching.util.routing;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Routes keys by consistent hashing: each object is placed at many points of a ring (by its name),
 * and a key goes to the objects that follow its own point on the ring. Adding or removing one
 * object moves only the keys next to its points.
 */
public class ConsistentHash<T> implements IRoutingStrategy<T> {
    private static final HashFunction HASH = Hashing.murmur3_128();

    private final TreeMap<Long, T> m_ring = new TreeMap<>();
    private final List<T> m_objects = new ArrayList<>();

    /**
     * @param objects the objects to route to
     * @param replicas how many points of the ring each object takes
     */
    public ConsistentHash(List<NamedObject<T>> objects, int replicas) {
        for (NamedObject<T> object : objects) {
            m_objects.add(object.getObject());
            for (int i = 0; i < replicas; i++) {
                m_ring.put(hash((object.getName() + "-" + i).getBytes(StandardCharsets.UTF_8)), object.getObject());
            }
        }
    }

    private static long hash(byte[] bytes) {
        return HASH.hashBytes(bytes).asLong();
    }

    @Override
    public List<T> getUniqueOrderedObjects(byte[] key, int count) {
        if (m_ring.isEmpty() || count <= 0) {
            return Collections.emptyList();
        }
        int wanted = Math.min(count, m_objects.size());
        Set<T> found = new LinkedHashSet<>();
        SortedMap<Long, T> tail = m_ring.tailMap(hash(key));
        collect(tail, found, wanted);
        if (found.size() < wanted) {
            // Wrap around the ring.
            collect(m_ring, found, wanted);
        }
        return new ArrayList<>(found);
    }

    private void collect(SortedMap<Long, T> points, Set<T> found, int wanted) {
        for (Map.Entry<Long, T> point : points.entrySet()) {
            if (found.size() >= wanted) {
                return;
            }
            found.add(point.getValue());
        }
    }

    @Override
    public Collection<T> getAllUnordered() {
        return Collections.unmodifiableList(m_objects);
    }
}
