/*
 * Reads classpath resources named by jar-scheme URIs whose scheme-specific part lies under
 * /bundles/, either into a UTF-8 string or into a new temporary file. Each public method first
 * checks that prefix, then opens the resource through Spring's ClassPathResource using the path
 * from getResourcePath.
 */
package com.elverel.domain.publishing.bundles.loader;

import com.elverel.domain.publishing.bundles.interfaces.IContentLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URI;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;

class JarContentLoader implements IContentLoader
{

    private static final String ALLOWED_JAR_PATH = "/bundles/";

    private void validateResourcePathAllowed(URI resourceLocation)
    {
        // Only a prefix test on the raw scheme-specific part: for jar:/bundles/sales/report.twb
        // the part is /bundles/sales/report.twb and passes, while jar:/other/x throws.
        if (!resourceLocation.getSchemeSpecificPart().startsWith(ALLOWED_JAR_PATH))
            throw new RuntimeException(String.format("Access to %s location forbidden", resourceLocation.toString()));
    }

    @Override
    public String loadResourceAsString(URI resourceLocation)
    {
        validateResourcePathAllowed(resourceLocation);
        StringWriter writer = new StringWriter();

        try(InputStream inputStream = new ClassPathResource(getResourcePath(resourceLocation)).getInputStream())
        {
            // The bytes are decoded as UTF-8 whatever encoding the resource was written in.
            IOUtils.copy(inputStream, writer, "UTF-8");
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    private String getResourcePath(URI resourceLocation)
    {
        // After validation the prefix sits at index 0, so this returns the whole scheme-specific
        // part, e.g. /bundles/sales/report.twb.
        return resourceLocation.getSchemeSpecificPart().substring(resourceLocation.getSchemeSpecificPart().indexOf(ALLOWED_JAR_PATH));
    }

    private File createTempFile(String postfix)
    {
        try
        {
            // With no extension, a null suffix makes File.createTempFile use .tmp; otherwise
            // report.twb yields a name that starts with bundle and ends in .twb, so the extension
            // survives.
            return File.createTempFile("bundle", postfix.isEmpty() ? null : String.format(".%s", postfix));
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public File loadResourceAsFile(URI resourceLocation)
    {
        validateResourcePathAllowed(resourceLocation);
        // The temp file exists before the copy starts; the caller owns the returned file, and
        // it is deleted here only when the copy fails.
        File file = createTempFile(FilenameUtils.getExtension(resourceLocation.toString()));

        try
        {
            try (InputStream in = new ClassPathResource(getResourcePath(resourceLocation)).getInputStream();
                 OutputStream out = new FileOutputStream(file))
            {
                IOUtils.copy(in, out);
            }
            return file;
        }
        catch(IOException e)
        {
            file.delete();
            throw new RuntimeException(e);
        }
    }
}
