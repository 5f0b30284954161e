/*
 * Routes resource loads by URI scheme to a scheme-specific loader after normalizing the URI and
 * rejecting any URI that still contains "..". Both public methods take this same
 * normalize-then-dispatch path. Only the "jar" scheme has a loader.
 */
package com.elverel.domain.publishing.bundles.loader;

import com.elverel.domain.publishing.bundles.interfaces.IContentLoader;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class ContentLoader implements IContentLoader
{
    /**
     * Static scheme-to-loader table shared by every instance; a scheme not present here makes
     * getContentLoader throw.
     */
    private static final Map<String, IContentLoader> CONTENT_LOADERS = new ConcurrentHashMap<String, IContentLoader>()
    {
        {
            put("jar", new JarContentLoader());
        }
    };

    private static IContentLoader getContentLoader(String scheme)
    {
        IContentLoader loader = CONTENT_LOADERS.get(scheme);

        if (loader == null)
            throw new RuntimeException(String.format("Resource loading from %s is not supported", scheme));
        return loader;
    }

    private static URI normalizeUri(URI resourceLocation)
    {
        URI uri = Objects.requireNonNull(resourceLocation).normalize();

        // normalize folds segments such as a/b/../c into a/c; any ".." still present after that,
        // even inside a file name, is refused.
        if (uri.toString().contains(".."))
            throw new RuntimeException("Usage of relative paths is forbidden");

        return uri;
    }

    @Override
    public String loadResourceAsString(URI resourceLocation)
    {
        URI uri = normalizeUri(resourceLocation);

        return getContentLoader(uri.getScheme()).loadResourceAsString(uri);
    }

    @Override
    public File loadResourceAsFile(URI resourceLocation)
    {
        URI uri = normalizeUri(resourceLocation);

        return getContentLoader(uri.getScheme()).loadResourceAsFile(uri);
    }
}
