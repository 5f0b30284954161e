/*
 * Holds configuration settings as a flat string-keyed map, filled from YAML through a reader or a
 * file and written back with its keys in sorted order. Each read clears the map first and widens
 * top-level Integer values to Long, so getLong works on whole numbers just read. The factory that
 * takes a crypto provider then rewrites each value in place through the live entrySet view.
 * mergeWith and pruneFrom combine whole settings objects key by key, and every Map method acts on
 * the one backing map, so the views they return write through to it.
 */
package com.elverel.tabadmin.configuration;

import com.google.common.collect.Maps;
import com.elverel.tabadmin.util.YamlFile;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

// Wrapper over a Map<String,Object> that holds a set of configuration
// settings keyed by their yaml name
//
public class ConfigurationSettingsImpl implements IConfigurationSettings
{
    /**
     * Backing map shared by every method and returned view; subclasses reach it directly.
     */
    protected Map<String, Object> m_data;

    public ConfigurationSettingsImpl()
    {
        m_data = Maps.newHashMap();
    }

    /**
     * Copies only the top-level entries, so later puts and removes on either map don't reach the
     * other, while nested values stay shared; a null source gives empty settings.
     */
    public ConfigurationSettingsImpl(Map<String, Object> sourceData)
    {
        m_data = Maps.newHashMap();
        if (sourceData != null)
        {
            m_data.putAll(sourceData);
        }
    }

    public static IConfigurationSettings newConfigurationSettings()
    {
        return new ConfigurationSettingsImpl();
    }

    public static IConfigurationSettings
        newConfigurationSettings(Map<String, Object> sourceData)
    {
        return new ConfigurationSettingsImpl(sourceData);
    }

    public static IConfigurationSettings newConfigurationSettingsFromFile(
        final Path filePath)
        throws FileNotFoundException, IOException, Exception
    {
        IConfigurationSettings configSettings = new ConfigurationSettingsImpl();
        configSettings.readFromFile(filePath);
        return configSettings;
    }

    /**
     * Reads the settings from the file, each value decrypted by the provider where it is an
     * encrypted one.
     */
    public static IConfigurationSettings newConfigurationSettingsFromFile(
        final Path filePath, final IConfigurationCryptoProvider cryptoProvider)
        throws IOException
    {
        // Typed as the implementation, whose readFromFile declares only FileNotFoundException and
        // IOException, so this factory can declare IOException alone instead of Exception like the
        // one above.
        ConfigurationSettingsImpl configSettings = new ConfigurationSettingsImpl();
        configSettings.readFromFile(filePath);
        for (Map.Entry<String, Object> entry : configSettings.entrySet())
        {
            // setValue on an entry of the live view rewrites m_data in place; keys stay the same,
            // so setting values while iterating is allowed.
            entry.setValue(cryptoProvider.decryptValueIfNecessary(entry.getKey(), entry.getValue()));
        }
        return configSettings;
    }

    @Override
    public IConfigurationSettings newCopy()
    {
        // A shallow copy: top-level puts and removes on the copy leave these settings alone, but
        // nested maps or lists are the same objects.
        return ConfigurationSettingsImpl.newConfigurationSettings(m_data);
    }

    private void setDataFromYamlFile(Map<String, Object> data)
    {
        // A null load result leaves the map as the caller cleared it, that is empty.
        if (data == null) return;

        // YAML uses Integer as the default when reading data from files.
        // LongValue expects a Long.
        for (Map.Entry<String, Object> entry : data.entrySet())
        {
            Object value = entry.getValue();

            // Widen Integer values read by Yaml to Long.
            if (value instanceof Integer)
            {
                // Only top-level values are widened; Integers nested inside lists or maps stay
                // Integer. For example "port: 8080" is stored as Long 8080.
                value = new Long(((Integer)value).longValue());
            }
            m_data.put(entry.getKey(), value);
        }
    }

    @Override
    public void read(Reader reader)
    {
        // Clearing comes first, so after the read the settings hold only what this load returned
        // and no keys linger from earlier reads; if the load throws, the map is left empty.
        m_data.clear();

        Map<String, Object> data = YamlFile.load(reader);
        setDataFromYamlFile(data);
    }

    @Override
    public void readFromFile(Path filePath)
        throws FileNotFoundException, IOException
    {
        m_data.clear();

        Map<String, Object> data = YamlFile.load(filePath);
        setDataFromYamlFile(data);
    }

    @Override
    public void write(Writer writer)
    {
        // The TreeMap copy orders keys by natural String order, so the YAML output is sorted and
        // the same for the same settings whatever order the HashMap iterates in.
        SortedMap<String, Object> orderedMap = Maps.newTreeMap();
        orderedMap.putAll(m_data);
        YamlFile.write(writer, orderedMap);
    }

    @Override
    public void writeToFile(Path filePath)
        throws FileNotFoundException, IOException
    {
        // Same sorted copy as write, so a file gets the same key order as a stream.
        SortedMap<String, Object> orderedMap = Maps.newTreeMap();
        orderedMap.putAll(m_data);
        YamlFile.write(filePath, orderedMap);
    }

    @Override
    public void mergeWith(IConfigurationSettings data)
    {
        if (data == null) return;

        // Incoming values replace existing ones under the same key as whole values; nested maps
        // are not merged.
        m_data.putAll(data);
    }

    @Override
    public void pruneFrom(IConfigurationSettings data)
    {
        if (data == null) return;

        // Only keys matter: each key present in data is removed whatever value either side holds
        // for it.
        for (String key : data.keySet())
        {
            m_data.remove(key);
        }
    }

    @Override
    public Object get(Object key)
    {
        // Keys of any type are looked up by their string form.
        if (key == null) return null;
        // For example an Integer key 5 finds the entry stored under "5".
        return get(key.toString());
    }

    @Override
    public Object get(String key)
    {
        if (key == null) return null;
        return m_data.get(key);
    }

    @Override
    public Object put(String key, Object value)
    {
        return m_data.put(key, value);
    }

    @Override
    public Boolean getBoolean(String key)
    {
        Object value = m_data.get(key);
        // A missing key reads as false. A value stored as text (as the installer's bootstrap
        // settings put them) reads as Boolean.parseBoolean does.
        if (value == null) return false;
        if (value instanceof String) return Boolean.parseBoolean((String)value);

        // Any other non-null value must be a Boolean, or this cast throws ClassCastException.
        return ((Boolean)value).booleanValue();
    }

    @Override
    public Object putBoolean(String key, Boolean value)
    {
        // value must not be null, since booleanValue is called on it before anything is stored.
        Boolean booleanValue = new Boolean(value.booleanValue());
        return m_data.put(key, booleanValue);
    }

    @Override
    public String getString(String key)
    {
        // A value stored as a number or a flag (as YAML reads them) reads as its text.
        Object value = m_data.get(key);
        return value == null || value instanceof String ? (String)value : String.valueOf(value);
    }

    @Override
    public Object putString(String key, String value)
    {
        return m_data.put(key, value);
    }

    @Override
    public long getLong(String key)
    {
        // The stored value must be a Long: a missing key fails on unboxing and any other type
        // fails the cast. Values put by putLong or read from YAML as whole numbers meet this.
        return ((Long)m_data.get(key)).longValue();
    }

    @Override
    public Object putLong(String key, long value)
    {
        return m_data.put(key, new Long(value));
    }

    @Override
    public double getDouble(String key)
    {
        // The stored value must be a Double; a whole number widened to Long on read fails this
        // cast, so a setting read as 2 rather than 2.0 can't be read here.
        return ((Double)m_data.get(key)).doubleValue();
    }

    @Override
    public Object putDouble(String key, double value)
    {
        return m_data.put(key, new Double(value));
    }

    @Override
    public boolean containsKey(Object arg)
    {
        // Keys of any type are looked up by their string form.
        if (arg == null) return false;
        return m_data.containsKey(arg.toString());
    }

    @Override
    public boolean containsValue(Object arg)
    {
        // Values are compared with equals as stored, with no string conversion, unlike the key
        // lookups.
        return m_data.containsValue(arg);
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet()
    {
        // A live view: setValue on its entries changes these settings, which the crypto provider
        // loops rely on.
        return m_data.entrySet();
    }

    @Override
    public boolean isEmpty()
    {
        return m_data.isEmpty();
    }

    @Override
    public Set<String> keySet()
    {
        return m_data.keySet();
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> source)
    {
        m_data.putAll(source);
    }

    @Override
    public Object remove(Object key)
    {
        // Keys of any type are looked up by their string form.
        if (key == null) return null;
        return remove(key.toString());
    }

    @Override
    public Object remove(String key)
    {
        if (key == null) return null;
        return m_data.remove(key);
    }

    @Override
    public int size()
    {
        return m_data.size();
    }

    @Override
    public Collection<Object> values()
    {
        return m_data.values();
    }

    @Override
    public void clear()
    {
        m_data.clear();
    }
}
