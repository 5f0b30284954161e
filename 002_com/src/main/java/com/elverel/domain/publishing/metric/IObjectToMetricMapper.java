/*
 * Declares how a value of some type is copied onto an IMetric. It also supplies null-tolerant
 * default helpers, so implementers can size files, strings and collections without guarding each
 * value.
 */
package com.elverel.domain.publishing.metric;

import com.google.common.base.Strings;
import com.vallalor.publishing.metrics.contracts.IMetric;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public interface IObjectToMetricMapper<T>
{
    void annotate(T object, IMetric metric);

    /**
     * Sums fileSize over every path, so null or missing paths add zero instead of failing.
     */
    default long sumFileSizes(String... filePaths)
    {
        return Arrays.stream(filePaths).mapToLong(this::fileSize).sum();
    }

    /**
     * Returns 0 for a null path, a path that does not exist, or any exception while checking;
     * otherwise returns the file's length in bytes.
     */
    default long fileSize(String filePath)
    {
        if (filePath == null)
        {
            return 0;
        }

        try
        {
            File f = new File(filePath);
            if (!f.exists())
            {
                return 0;
            }

            return f.length();
        }
        catch (Exception ignored)
        {
            return 0;
        }
    }

    default boolean exists(Object object)
    {
        return object != null;
    }

    /**
     * An empty string counts as absent here, unlike the Object overload, which only checks for
     * null.
     */
    default boolean exists(String str)
    {
        return !Strings.isNullOrEmpty(str);
    }

    /**
     * A null collection or map counts as size 0.
     */
    default <T> Integer sizeOf(Collection<T> collection)
    {
        if (collection == null)
        {
            return 0;
        }

        return collection.size();
    }

    default <K, V> int sizeOf(Map<K, V> map)
    {
        if (map == null)
        {
            return 0;
        }
        return map.size();
    }
}
