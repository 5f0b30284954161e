/*
 * Stores nested configuration as a HashMap whose values may themselves be maps, and reads or
 * writes them through dot-separated key paths. putInKeyPath and getInKeyPath walk one map per path
 * segment; put creates missing levels as TreeMaps, and get returns null as soon as a segment is
 * missing or isn't a map. mergeWith performs a deep merge that combines nested maps and lists,
 * removeSameKeys prunes matching paths, and toFlatMap turns the nesting back into path keys. Only
 * Map and List values are treated as structure; every other value is a leaf.
 */
package com.elverel.tabadmin.containers;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;

// Defines a hashmap that also allows accessing key paths (e.g. a.b.c)
// to access values in nested maps
// Usage example:
// map.putInKeyPath("a.b.c.d", "value"); will result in a single key "a"
//                              containing a Map<String, Object> with a single
//                              key "b" containing a Map<String, Object> with a
//                              single key "c" containing a Map<String, Object>
//                              with a single key "d" storing a String value
//                              "value"
public class HierarchicalMap extends HashMap<String, Object>
{
    protected HierarchicalMap()
    {
        super();
    }

    protected HierarchicalMap(Map<String, Object> sourceData)
    {
        super(sourceData);
    }

    public static HierarchicalMap newHierarchicalMap()
    {
        return new HierarchicalMap();
    }

    public static HierarchicalMap newHierarchicalMap(
        Map<String, Object> sourceData)
    {
        return new HierarchicalMap(sourceData);
    }

    /**
     * Compares the values found at two paths, each possibly in a different map; two missing paths
     * count as equal, and a null map or path gives false rather than an error.
     */
    public static boolean haveEqualValuesInPaths(
        HierarchicalMap map1,
        String keyPath1, 
        HierarchicalMap map2,
        String keyPath2)
    {
        if (map1 == null || map2 == null || keyPath1 == null || 
            keyPath2 == null)
        {
            return false;
        }

        Object value1 = map1.getInKeyPath(keyPath1);
        Object value2 = map2.getInKeyPath(keyPath2);

        if (value1 == null && value2 == null) return true;

        if (value1 != null)
        {
            return value1.equals(value2);
        }
        else
        {
            // Reached only with value1 null and value2 non-null, which under the equals contract
            // gives false.
            return value2.equals(value1);
        }
    }

    public void mergeWith(Map<String, Object> mergingMap)
    {
        if (mergingMap == null) return;

        // Merges in place into this map; values taken from mergingMap are stored by reference, so
        // changes later made to its nested maps or lists show here too.
        merge(this, mergingMap);
    }

    public void putInKeyPath(
        String keyPath,
        Object value)
        throws NoSuchFieldException
    {
        if (keyPath == null) throw new IllegalArgumentException("keyPath");

        // split drops trailing empty strings: "a.b" gives [a, b], "" gives [""] and is stored
        // under the empty key, and "." gives an empty array, leaving lastKeyIndex at -1 so nothing
        // is stored.
        String keys[] = keyPath.split("\\.");
        int lastKeyIndex = keys.length - 1;

        Map<String, Object> container = this;
        for (int i = 0; i < lastKeyIndex; i++)
        {
            Object subValue = container.get(keys[i]);
            if (subValue == null)
            {
                // New levels are TreeMaps sorted by key, while the top level stays a HashMap.
                Map<String, Object> subMap = Maps.newTreeMap();
                container.put(keys[i], subMap);
                container = subMap;
            }
            else if (subValue instanceof Map)
            {
                container = (Map<String, Object>)subValue;
            }
            else
            {
                // An existing scalar on the path is never overwritten; with "a" holding "x",
                // putting "a.b" throws and the map is left unchanged, since no level is created
                // before a scalar is met.
                throw new NoSuchFieldException(
                    "The key path is not a proper hierarchy: " + keyPath);
            }
        }
        // The last segment replaces whatever is there, map or scalar; a null value is stored as a
        // key mapped to null.
        if (lastKeyIndex >= 0) container.put(keys[lastKeyIndex], value);
    }

    public Object getInKeyPath(String keyPath)
    {
        if (keyPath == null) throw new IllegalArgumentException("keyPath");

        String keys[] = keyPath.split("\\.");
        int lastKeyIndex = keys.length - 1;

        Map<String, Object> container = this;
        for (int i = 0; i < lastKeyIndex; i++)
        {
            // Mirrors the walk in putInKeyPath but never creates levels.
            Object subValue = container.get(keys[i]);
            if (subValue == null)
            {
                // The key path cannot be found
                return null;
            }
            else if (subValue instanceof Map)
            {
                container = (Map<String, Object>)subValue;
            }
            else
            {
                // The key path has encountered a scalar value
                return null;
            }
        }
        // An empty array, as from ".", finds nothing and yields null.
        if (lastKeyIndex >= 0) return container.get(keys[lastKeyIndex]);

        return null;
    }

    public boolean getBooleanInKeyPath(String keyPath)
    {
        Object value = getInKeyPath(keyPath);
        if (value == null) return false;

        // A missing path reads as false; any other value must be a Boolean, or the cast throws
        // ClassCastException.
        return ((Boolean)value).booleanValue();
    }

    // Removes from "this" map every key (based on path) that is also present
    // in the given map; nested maps left empty are removed as well.
    public void removeSameKeys(HierarchicalMap keysToRemove)
    {
        removeSameKeys(this, keysToRemove);
    }

    public Map<String, Object> toFlatMap()
    {
        Map<String, Object> flatMap = Maps.newHashMap();
        // A null prefix marks the top level, so its keys get no leading dot.
        fillFlatMap(this, flatMap, null);

        return flatMap;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (!(obj instanceof HierarchicalMap)) return false;

        HierarchicalMap other = (HierarchicalMap)obj;
        // Equal sizes plus a match for every key of this map make the key sets equal; nested
        // levels are compared through their own equals, so a TreeMap level matches any Map holding
        // the same entries.
        if (size() != other.size()) return false;

        for (String key : this.keySet())
        {
            Object thisValue = get(key);
            Object otherValue = other.get(key);

            if ((thisValue == null && otherValue != null) ||
                (thisValue != null && otherValue == null))
            {
                return false;
            }

            if (thisValue != null && otherValue != null)
            {
                if (!thisValue.equals(otherValue)) return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        final HashCodeBuilder bld = new HashCodeBuilder(29, 61);

        for (Map.Entry<String, Object> entry : this.entrySet())
        {
            bld.append(entry.getKey());
            bld.append(entry.getValue());
        }
        return bld.toHashCode();
    }

    private static void merge(
        Map<String, Object> baseData,
        Map<String, Object> mergingData)
    {
        if (baseData == null || mergingData == null) return;

        for (Map.Entry<String, Object> entry : mergingData.entrySet())
        {
			// Keys found only in the merging map are copied over as they are, whatever their type.
			if (!baseData.containsKey(entry.getKey()))
			{
				baseData.put(entry.getKey(), entry.getValue());
				continue;
			}

            Object value = entry.getValue();
			// For a key in both maps: a map merged into a map recurses, a list into a list
			// appends, and any other pairing lets the merging value replace the base one, such as
			// a map over a scalar.
			if (value instanceof Map)
			{
                Object baseValue = baseData.get(entry.getKey());
                if (baseValue instanceof Map)
                {
                    merge((Map<String, Object>)baseValue, (Map<String, Object>)value);
                }
                else
                {
                    baseData.put(entry.getKey(), value);
                }
            }
			else if (value instanceof List)
			{
                Object baseValue = baseData.get(entry.getKey());
                if (baseValue instanceof List)
                {
                    merge((List<Object>)baseValue, (List<Object>)value);
                }
                else
                {
                    baseData.put(entry.getKey(), value);
                }
			}
			else
			{
				baseData.put(entry.getKey(), entry.getValue());
			}
		}
    }

    private static void merge(
        List<Object> baseData,
        List<Object> mergingData)
    {
        if (baseData == null || mergingData == null) return;

        // Example: base [1, 2] merged with [2, 3, 3] leaves [3, 3] after removing base elements,
        // so base becomes [1, 2, 3, 3]; repeats within the merging list are kept.
        List<Object> newList = Lists.newArrayList(mergingData);
        Iterables.removeAll(newList, baseData);

        Iterables.addAll(baseData, newList);
    }

    private static void fillFlatMap(
        Map<String, Object> source,
        Map<String, Object> target,
        String keyPrefix)
    {
        // Example: {a: {b: 1}, c: 2} flattens to {"a.b": 1, "c": 2}; an empty nested map adds no
        // key at all.
        String prefix = (keyPrefix == null || keyPrefix.isEmpty()) ? "" : 
            keyPrefix + ".";

        for (final Map.Entry<String, Object> entry : source.entrySet())
        {
            final String key = prefix + entry.getKey();
            final Object value = entry.getValue();
            
            if (value instanceof Map)
            {
                fillFlatMap((Map<String, Object>)value, target, key);
            }
            else
            {
                target.put(key, value);
            }
        }
    }

    // Removes from the "removeFrom" map the key paths present in the
    // "keysToRemove" map.
    @SuppressWarnings("unchecked")
    private void removeSameKeys(
        Map<String, Object> removeFrom,
        Map<String, Object> keysToRemove)
    {
        if (removeFrom == null || keysToRemove == null) return;

        for (Map.Entry<String, Object> entry : keysToRemove.entrySet())
        {
            final Object value = entry.getValue();

            // A map value descends only where removeFrom also holds a map under that key, so
            // against a scalar nothing is removed. A scalar value removes the key whatever
            // removeFrom holds there, even a whole nested map. Example: removing {a: {b: 0}} from
            // {a: {b: 1}} drops b, then a once it is empty.
            if (value instanceof Map<?, ?>)
            {
                Object childRemoveFrom = removeFrom.get(entry.getKey());
                if (childRemoveFrom instanceof Map<?, ?>)
                {
                    Map<String, Object> subMap = (Map<String, Object>)childRemoveFrom;
                    removeSameKeys(subMap, (Map<String, Object>)value);
                    // A submap that was already empty is removed too whenever keysToRemove holds a
                    // map under its key.
                    if (subMap.isEmpty())
                    {
                        removeFrom.remove(entry.getKey());
                    }
                }
            }
            else
            {
                removeFrom.remove(entry.getKey());
            }
        }
    }
}
