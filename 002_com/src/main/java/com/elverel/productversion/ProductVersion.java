package com.elverel.productversion;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The version of this build, read from the class path resource
 * "com/elverel/productversion/productversion.properties" (keys: build.version, external.version,
 * build.string, build.date as yyyy-MM-dd, beta, interim, enhanced.diagnostics). Without the
 * resource the versions come from the jar's manifest, and the build date is "unknown".
 */
public final class ProductVersion
{
    static final String RESOURCE = "com/elverel/productversion/productversion.properties";

    private static final Properties s_properties = load();

    private ProductVersion()
    {
    }

    private static Properties load()
    {
        Properties properties = new Properties();
        try (InputStream in = ProductVersion.class.getClassLoader().getResourceAsStream(RESOURCE))
        {
            if (in != null)
            {
                properties.load(in);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot read " + RESOURCE, e);
        }
        return properties;
    }

    private static String manifestVersion()
    {
        String version = ProductVersion.class.getPackage().getImplementationVersion();
        return version != null ? version : "0.0.0";
    }

    /** The full build version, dot-separated numbers. */
    public static String getAppBuildVersion()
    {
        return s_properties.getProperty("build.version", manifestVersion());
    }

    /** The version as shown to users. */
    public static String getExternal()
    {
        return s_properties.getProperty("external.version", getAppBuildVersion());
    }

    /** The build's name, unique per build. */
    public static String getBuildString()
    {
        return s_properties.getProperty("build.string", getAppBuildVersion());
    }

    /** The date of the build, yyyy-MM-dd, or "unknown". */
    public static String getBuildDate()
    {
        return s_properties.getProperty("build.date", "unknown");
    }

    public static boolean getIsBeta()
    {
        return Boolean.parseBoolean(s_properties.getProperty("beta", "false"));
    }

    public static boolean getIsInterim()
    {
        return Boolean.parseBoolean(s_properties.getProperty("interim", "false"));
    }

    public static boolean getIsEnhancedDiagnostics()
    {
        return Boolean.parseBoolean(s_properties.getProperty("enhanced.diagnostics", "false"));
    }
}
