package com.elverel.service;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map that takes two Map&lt;String,String&gt; instances and combines them has a new
 * Map where one of the Maps keys are changed to prefix the key with the given prefix.
 * Keys in the base map are unchanged.
 * When resolving use the base map, if not there, see if
 * there is a value in the supplied Map that has the prefixes to map
 */
public class PrefixedCombinedMap extends AbstractMap<String, String>
{
    /**
     * Logger instance.
     */
    final static Logger LOG = LoggerFactory.getLogger(PrefixedCombinedMap.class);

    /**
     * Prefix to prepend to entries in the supplied map.
     */
    private final String m_prefix;

    /**
     * A Map that uses optional values rather than straight String values.
     */
    private final Map<String,Optional<String>> m_baseMap;

    /**
     * Supplier of the supplied map with prefixed keys and optional values.
     */
    private Supplier<Map<String,Optional<String>>> m_supplier;

    /**
     * Construct a new PrefixedCombinedMap.
     * @param baseMap the base map.
     * @param prefix the prefix to prepend to keys from the supplier (may not be null or empty)
     * @param supplier supplier of properties to map
     */
    public PrefixedCombinedMap(Map<String, String> baseMap, String prefix, Supplier<Map<String,String>> supplier)
    {
        m_baseMap = makeImmutableMapToOptionals(Preconditions.checkNotNull(baseMap, "baseMap may not be null"));

        Preconditions.checkArgument(prefix!= null && !prefix.isEmpty(), "prefix may not be null or empty");

        m_prefix = prefix;
        m_supplier = makeSupplierOfMapToOptionals(Preconditions.checkNotNull(supplier, "supplier may not be null"));
    }

    /**
     * Convert incoming map to use Optional&lt;String&gt; values instead of naked strings.
     * @param baseMap the imcoming map
     * @return map using map entries to Optional values rather than just String values.
     */
    private ImmutableMap<String, Optional<String>> makeImmutableMapToOptionals(Map<String, String> baseMap)
    {
        return ImmutableMap.copyOf(baseMap.entrySet().stream()
                .collect(Collectors.toMap(Entry::getKey, e -> Optional.ofNullable(e.getValue()))));
    }

    /**
     * Convert a Supplier&lt;Map&lt;String, String&gt;&gt; to a Supplier&lt;Map&lt;String, Optional&lt;String&gt;&gt;&gt;
     * whose keys carry the prefix.
     * @param supplier supplier of a map with String keys
     */
    private Supplier<Map<String,Optional<String>>> makeSupplierOfMapToOptionals(Supplier<Map<String, String>> supplier)
    {
        return () -> ImmutableMap.copyOf(supplier.get().entrySet().stream()
                .collect(Collectors.toMap(e -> m_prefix+e.getKey(), e -> Optional.ofNullable(e.getValue()))));
    }

    @Override
    public Set<Entry<String, String>> entrySet()
    {
        return new EntrySet();
    }

    @Override
    public boolean containsKey(Object key)
    {
        return m_baseMap.containsKey(key) || m_supplier.get().containsKey(key);
    }

    @Override
    public String get(Object key)
    {
        Optional<String> value = m_baseMap.get(key);
        if(value != null && value.isPresent())
        {
            return value.get();
        }
        value = m_supplier.get().get(key);
        if(value != null && value.isPresent())
        {
            return value.get();
        }
        return null;
    }

    /**
     * EntrySet.
     */
    private class EntrySet extends AbstractSet<Entry<String,String>>
    {
        @Override
        public Iterator<Entry<String, String>> iterator()
        {
            return new EntryIterator();
        }

        @Override
        public int size()
        {
            return m_baseMap.size() + m_supplier.get().size();
        }

        @Override
        public Spliterator<Entry<String, String>> spliterator()
        {
            return new EntrySpliterator();
        }

        @Override
        public boolean removeIf(Predicate<? super Entry<String, String>> filter)
        {
            throw new UnsupportedOperationException("removeIf not supported");
        }

        @Override
        public Stream<Entry<String, String>> stream() {
            return StreamSupport.stream(spliterator(), false);
        }

        @Override
        public Stream<Entry<String, String>> parallelStream() {
            return stream();
        }

        @Override
        public void forEach(Consumer<? super Entry<String, String>> action)
        {
            m_baseMap.entrySet().forEach(e->action.accept(new ImmutableEntry<>(e.getKey(), e.getValue().orElse(null))));
            m_supplier.get().entrySet().forEach(e->action.accept(new ImmutableEntry<>(e.getKey(), e.getValue().orElse(null))));
        }
    }

    /**
     * Spliterator for the PrefixedCombinedMap class.
     */
    private class EntrySpliterator implements Spliterator<Entry<String, String>>
    {
        private EntryIterator m_it;

        EntrySpliterator()
        {
            m_it = new EntryIterator();
        }

        @Override
        public boolean tryAdvance(Consumer<? super Entry<String, String>> action)
        {
            if(m_it.hasNext())
            {
                action.accept(m_it.next());
                return true;
            }
            return false;
        }

        @Override
        public void forEachRemaining(Consumer<? super Entry<String, String>> action)
        {
            m_it.forEachRemaining(action);

        }

        @Override
        public Spliterator<Entry<String, String>> trySplit()
        {
            return null;
        }

        @Override
        public long estimateSize()
        {
            return getExactSizeIfKnown();
        }

        @Override
        public int characteristics()
        {
            return IMMUTABLE | SIZED;
        }

        @Override
        public boolean hasCharacteristics(int characteristics)
        {
            return (characteristics() & characteristics) == characteristics;
        }

        @Override
        public Comparator<? super Entry<String, String>> getComparator()
        {
            throw new IllegalStateException("not sorted");
        }

        @Override
        public long getExactSizeIfKnown()
        {
            return m_baseMap.size() + m_supplier.get().size();
        }
    }

    /**
     * Entry-set iterator for our AbstractMap-derived class.
     */
    private class EntryIterator implements Iterator<Entry<String, String>>
    {
        private Iterator<Entry<String, Optional<String>>> m_baseMapIt = m_baseMap.entrySet().iterator();
        private Map<String, Optional<String>> m_prefixedMap = m_supplier.get();

        private Iterator<Entry<String, Optional<String>>> m_prefixedMapIt = m_prefixedMap.entrySet().iterator();

        private Iterator<Entry<String, Optional<String>>> m_it = m_baseMapIt;
        private boolean m_inProperties = false;

        @Override
        public boolean hasNext()
        {
            checkIterator();

            return m_it.hasNext();
        }

        @Override
        public Entry<String, String> next()
        {
            checkIterator();
            Entry<String, Optional<String>> next = m_it.next();
            return new ImmutableEntry<>(next.getKey(), next.getValue().orElse(null));
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("remove not supported");
        }

        @Override
        public void forEachRemaining(Consumer<? super Entry<String, String>> action)
        {
            while(hasNext())
            {
                action.accept(next());
            }
        }

        private void checkIterator()
        {
            if(!m_it.hasNext() && !m_inProperties)
            {
                m_it = m_prefixedMapIt;
                m_inProperties = true;
            }
        }
    }

    /**
     * SimpleEntry behaving as an immutable Entry.
     * @param <K> key type
     * @param <V> value type
     */
    private static class ImmutableEntry<K, V> extends AbstractMap.SimpleEntry<K, V>
    {

        /**
         * Construct a new ImmutableEntry.
         * @param key the key
         * @param value the value
         */
        ImmutableEntry(K key, V value)
        {
            super(key, value);
        }

        @Override
        public V setValue(V value)
        {
            throw new UnsupportedOperationException("setValue not supported");
        }
    }

    /**
     * Memoize the fetch from the Supplier.
     * @param decorated the supplier to memoize
     * @return the memoized Supplier
     */
    public static Supplier<Map<String, String>> memoize(Supplier<Map<String, String>> decorated)
    {
        return new MemoizingSupplier(decorated);
    }

    /**
     * Supplier which memoizes its result after calling through to its decorated Supplier.
     */
    public static class MemoizingSupplier implements Supplier<Map<String, String>>
    {

        private Supplier<Map<String,String>> m_decorated;
        private Map<String,String> m_memoized = null;

        /**
         * Construct a new MemoizingSupplier.
         * @param decorated object to be called the first time to yield memoized values
         */
        MemoizingSupplier(Supplier<Map<String,String>> decorated)
        {
            m_decorated = Preconditions.checkNotNull(decorated, "decorated may not be null");
        }

        @Override
        public Map<String, String> get()
        {
            if(m_memoized == null)
                m_memoized = m_decorated.get();

            return m_memoized;
        }
    }

    /**
     * Load up properties from the given file.
     * @param propertiesFile file to read properties from
     * @return Supplier which reads from the properties file
     */
    public static Supplier<Map<String,String>> loadProperties(File propertiesFile)
    {
        return new FilePropertiesSupplier(propertiesFile);
    }

    /**
     * Supplies arbitrary Properties from a File.
     */
    public static class FilePropertiesSupplier implements Supplier<Map<String, String>>
    {
        private File m_propertiesFile;

        /**
         * Construct a new FilePropertiesSupplier.
         * @param propertiesFile File instance
         */
        FilePropertiesSupplier(File propertiesFile)
        {
            m_propertiesFile = Preconditions.checkNotNull(propertiesFile, "propertiesFile may not be null");
        }

        @Override
        public Map<String, String> get()
        {
            Properties p = new Properties();

            if(m_propertiesFile.exists())
            {
                // autocloseable handling
                try(InputStream inputStream = new FileInputStream(m_propertiesFile))
                {
                    p.load(inputStream);
                }
                catch(IOException ioe)
                {
                    final String msg = "Exception loading properties from "+m_propertiesFile+": "+ioe.getMessage();
                    LOG.info(msg);
                    LOG.trace(msg, ioe);
                }
            }
            return Maps.fromProperties(p);
        }
    }
}
