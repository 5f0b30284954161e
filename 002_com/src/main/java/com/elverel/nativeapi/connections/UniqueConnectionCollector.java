/*
 * Reduces a stream of connections to a list with one connection per distinct keychain-attribute
 * map, using a HashMap keyed by those maps; keychains with equal entries count as duplicates, and
 * output order follows hash iteration, not input order.
 */
package com.elverel.nativeapi.connections;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;

/**
 * This is a custom Collector that organizes the ConnectionInfos by keychain attributes in a HashMap
 * Then it converts Map.Values to List, so only one connection per keychain attributes remains.
 * 
 * */

public class UniqueConnectionCollector implements Collector<ConnectionInfo,HashMap<Map<String,String>,ConnectionInfo>,List<ConnectionInfo>> {

    @Override 
    public Supplier<HashMap<Map<String,String>,ConnectionInfo>> supplier(){
        return Maps::newHashMap; 
    }

    @Override 
    public BiConsumer<HashMap<Map<String,String>,ConnectionInfo>,ConnectionInfo> accumulator(){
        // A later connection with an equal keychain replaces the earlier one, so the last seen
        // wins; all null keychains share one null key.
        return (map, t) -> map.put(t.getKeychainAttributes(), t);
    }

    @Override 
    public BinaryOperator<HashMap<Map<String,String>,ConnectionInfo>> combiner(){
        return (left, right) -> {
            // Entries from the right partition overwrite equal keys from the left.
            left.putAll(right);
            return left; 
        };
    }

    @Override 
    public Function<HashMap<Map<String,String>,ConnectionInfo>,List<ConnectionInfo>> finisher(){
        return (map) -> Lists.newArrayList(map.values());
    }
    
    @Override 
    public Set<Characteristics> characteristics(){
        // Without IDENTITY_FINISH, the finisher always runs to build the list.
        return EnumSet.of(Characteristics.UNORDERED);
    }

    public static <T> Collector<ConnectionInfo,?,List<ConnectionInfo>> toList(){
        return new UniqueConnectionCollector();
    }
}
