package com.elverel.tabadmin.configuration;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Map;

// Wrapper over a Map<String,Object> that holds a set of configuration
// settings keyed by their yaml name
//
public interface IConfigurationSettings extends Map<String, Object>
{
    /**
     * Returns a separate top-level map, and changing its keys leaves this instance untouched.
     */
    public IConfigurationSettings newCopy();

    /**
     * Replaces the current contents with the yaml read from reader.
     */
    public void read(Reader reader);

    public void readFromFile(final Path filePath)
        throws FileNotFoundException, IOException, Exception;

    public void write(Writer writer);

    /**
     * Replaces the current contents with the yaml read from reader, each value decrypted by the
     * provider where it is an encrypted one.
     */
    default void read(Reader reader, IConfigurationCryptoProvider cryptoProvider)
    {
        read(reader);
        for (Map.Entry<String, Object> entry : entrySet())
        {
            entry.setValue(cryptoProvider.decryptValueIfNecessary(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Writes the settings with the values of secret keys encrypted by the provider (see
     * ConfigurationCryptoHelper); the settings held here stay as they are.
     */
    default void write(Writer writer, IConfigurationCryptoProvider cryptoProvider)
    {
        newCopyForWriting(cryptoProvider).write(writer);
    }

    /**
     * A copy whose secret values are encrypted by the provider, for writing.
     */
    default IConfigurationSettings newCopyForWriting(IConfigurationCryptoProvider cryptoProvider)
    {
        ConfigurationCryptoHelper cryptoHelper = new ConfigurationCryptoHelper(cryptoProvider);
        IConfigurationSettings copy = newCopy();
        for (Map.Entry<String, Object> entry : copy.entrySet())
        {
            entry.setValue(cryptoHelper.encrypt(entry.getKey(), entry.getValue()));
        }
        return copy;
    }

    public void writeToFile(final Path filePath)
        throws FileNotFoundException, IOException, Exception;

    /**
     * Writes the settings with the values of secret keys encrypted by the provider, like write
     * with a provider.
     */
    default void writeToFile(final Path filePath, IConfigurationCryptoProvider cryptoProvider)
        throws IOException
    {
        try
        {
            newCopyForWriting(cryptoProvider).writeToFile(filePath);
        }
        catch (IOException | RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Cannot write " + filePath, e);
        }
    }

    /**
     * Copies the entries of data into this set, overwriting existing keys.
     */
    public void mergeWith(IConfigurationSettings data);

    /**
     * Removes every key of data from this set, whatever its value.
     */
    public void pruneFrom(IConfigurationSettings data);

    public Object get(String key);

    public Object put(String key, Object value);

    public Boolean getBoolean(String key);

    default Boolean getBoolean(String key, boolean defaultValue)
    {
        return containsKey(key) && get(key) != null ? getBoolean(key) : Boolean.valueOf(defaultValue);
    }

    default Integer getInteger(String key)
    {
        Object value = get(key);
        return value == null ? null : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
    }

    public Object putBoolean(String key, Boolean value);

    public String getString(String key);

    public Object putString(String key, String value);

    public long getLong(String key);

    public Object putLong(String key, long value);

    public double getDouble(String key);

    public Object putDouble(String key, double value);

    public Object remove(String key);
}
