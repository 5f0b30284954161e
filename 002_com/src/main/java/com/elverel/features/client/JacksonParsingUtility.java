package com.elverel.features.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Utility class for annotated PoJos used with json with Jackson annotations. This does
 * <strong>not</strong> do schema validation. This is a JSON only solution.
 * 
 */
public class JacksonParsingUtility
{
    /**
     * This one mapper is shared by every method. It is configured once in the static block, before
     * any use.
     */
    private static ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    static
    {
        // Enable use of toString for deserialization
        OBJECT_MAPPER.enable(DeserializationFeature.READ_ENUMS_USING_TO_STRING);

        // We don't want dates to be converted to timestamps
        OBJECT_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        // The pattern stops at minutes, so seconds are dropped when dates are written. HH is a
        // 24-hour field even though the am/pm marker is also printed.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm a z");
        OBJECT_MAPPER.setDateFormat(df);
    }

    /**
     * Output defaults to pretty-printed JSON. The HTTP PUT and POST bodies rely on this.
     */
    public static String stringify(final Object obj) throws JsonProcessingException
    {
        return stringify(obj, true);
    }

    public static String stringify(final Object obj, final boolean pretty) throws JsonProcessingException
    {
        if (pretty)
        {
            return OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
        }
        else
        {
            return OBJECT_MAPPER.writeValueAsString(obj);
        }
    }

    /**
     * Convert a JSON string representation to the specified type.
     * 
     * @param toUnmarshall
     *            JSON string representation of an object.
     * @param clazz
     *            The Class we are transforming to.
     * @param <T>
     *            return type
     * @return A reference to the newly marshalled object.
     */
    public static <T> T unstringify(final String toUnmarshall, final Class<T> clazz)
    {
        if (clazz == null)
        {
            throw new IllegalArgumentException("Class definition cannot be null when unmarshalling json");
        }

        // Whitespace-only strings are rejected here as well. The byte array overload rejects only
        // null or zero length.
        if (isEmpty(toUnmarshall))
        {
            throw new IllegalArgumentException("Null or empty json cannot be unmarshalled");
        }

        T toReturn = null;
        try
        {
            toReturn = OBJECT_MAPPER.readValue(toUnmarshall, clazz);
        }
        catch (final IOException e)
        {
            // Jackson parse and mapping failures are IOExceptions. Here they are rethrown as the
            // unchecked LaunchControlException.
            throw new LaunchControlException(e);
        }

        return toReturn;
    }

    /**
     * Converts JSON already held as a byte array to the specified type, without building a string first.
     * 
     * @param toUnmarshall
     *            JSON bytes of an object.
     * @param clazz
     *            The Class we are transforming to.
     * @return A reference to the newly marshalled object.
     */
    public static <T> T unstringify(final byte[] toUnmarshall, final Class<T> clazz)
    {
        if (clazz == null)
        {
            throw new IllegalArgumentException("Class definition cannot be null when unmarshalling json");
        }

        if (toUnmarshall == null || toUnmarshall.length == 0)
        {
            throw new IllegalArgumentException("Null or empty json cannot be unmarshalled");
        }

        T toReturn = null;
        try
        {
            // With raw bytes, Jackson detects the JSON encoding itself.
            toReturn = OBJECT_MAPPER.readValue(toUnmarshall, clazz);
        }
        catch (final IOException e)
        {
            throw new LaunchControlException(e);
        }

        return toReturn;
    }

    /**
     * Reads the JSON in the named file as the given class.
     * 
     * @param filename
     *            The name of the file on the local file system.
     * @param clazz
     *            The class to import to from the file.
     * @return The specified object from the file.
     */
    public static <T> T fromFile(final String filename, final Class<T> clazz)
    {
        File file = new File(filename);
        return fromFile(file, clazz);
    }

    /**
     * This parses a type referenced JSON string into a proper Java object.
     * 
     * @param in
     *            InputStream of the JSON.
     * @param typeRef
     *            Type reference for reconstructing more complex JSON structures.
     * @return An object of type T.
     */
    public static <T> T fromStream(final InputStream in, final TypeReference<T> typeRef)
    {
        try
        {
            T toReturn = null;
            toReturn = OBJECT_MAPPER.readValue(in, typeRef);
            return toReturn;
        }
        catch (final IOException e)
        {
            // Read failures are wrapped in LaunchControlException, the same as in the other
            // readers.
            throw new LaunchControlException(e);
        }
    }

    /**
     * Reads the JSON in the given File as the given class.
     * 
     * @param file
     *            The File on the local file system.
     * @param clazz
     *            The class to import to from the file.
     * @return The specified object from the file.
     */
    public static <T> T fromFile(final File file, final Class<T> clazz)
    {
        try
        {
            T toReturn = null;
            toReturn = OBJECT_MAPPER.reader(clazz).readValue(file);
            return toReturn;
        }
        catch (final IOException e)
        {
            throw new LaunchControlException(e);
        }
    }

    private static boolean isEmpty(final String string)
    {
        if (null == string)
        {
            return true;
        }
        if (string.trim().isEmpty())
        {
            return true;
        }
        return false;
    }
}
