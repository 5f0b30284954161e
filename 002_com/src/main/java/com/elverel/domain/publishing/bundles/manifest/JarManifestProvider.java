package com.elverel.domain.publishing.bundles.manifest;

import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.publishing.bundles.interfaces.IBundleManifest;
import com.elverel.domain.publishing.bundles.interfaces.IContentLoader;
import com.elverel.domain.publishing.bundles.interfaces.IManifestProvider;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Component;

@Component
public class JarManifestProvider implements IManifestProvider
{
    private final String m_manifestFileName = "manifest.json";
    private final Logger m_logger = LoggerFactory.getLogger(JarManifestProvider.class);

    /**
     * Mapping from manifest identifiers to manifests
     */
    private final Map<String, IBundleManifest> m_bundlesInfo;

    private final IContentLoader m_contentLoader;

    /**
     * Returns an array of Resources that match the given path expression.
     *
     * @param path - the path expression used for searching resources
     * @return The resources.
     */
    private Resource[] getResourcesFromPath(String path)
    {
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(this.getClass().getClassLoader());
        try
        {
            return resolver.getResources(path);
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Load bundle manifests from the resources
     */
    private Map<String, IBundleManifest> loadBundleManifests()
    {
        try
        {
            // The single * matches one folder level, so only manifests directly inside a bundles
            // subfolder are found.
            Resource[] resources = getResourcesFromPath(String.format("classpath:bundles/*/%s", m_manifestFileName));
            m_logger.info("Found {} bundle directories", resources.length);
            Map<String, IBundleManifest> bundles = new ConcurrentHashMap<>();

            for(Resource resource : resources)
            {
                String resourceUri = resource.getURI().toString();
                // Cuts the resource URI back to its /bundles part and prefixes jar:, so
                // ...!/bundles/sales/manifest.json becomes jar:/bundles/sales/manifest.json, which
                // the content loader's jar handler accepts.
                URI resourceManifestUri = URI.create(String.format("jar:%s", resourceUri.substring(resourceUri.indexOf("/bundles"))));

                m_logger.info("Processing bundle {} manifest file", resourceManifestUri.toString());
                String manifestData = m_contentLoader.loadResourceAsString(resourceManifestUri);

                IBundleManifest manifest = BundleManifestParser.parseManifest(manifestData,
                    (String location) -> {
                        // Drops the manifest file name to get the bundle folder and appends the
                        // item location, so report.twb in that manifest becomes
                        // jar:/bundles/sales/report.twb; replace removes every occurrence of the
                        // name in the path.
                        return URI.create(
                            String.format("jar:%s",
                                (resourceUri.substring(resourceUri.indexOf("/bundles")).replace(m_manifestFileName, "")) + location)
                        );
                    });

                // A later manifest with the same bundle identifier replaces the earlier one.
                bundles.put(manifest.getBundleId(), manifest);
                m_logger.info("Added bundle {} with {} content items", manifest.getBundleId(), manifest.getContentItems().size());
            }

            m_logger.info("Loading bundles finished - loaded {} bundles", bundles.size());

            return bundles;
        }
        catch(IOException ex)
        {
            throw new RuntimeException("Could not load bundle manifests.", ex);
        }
    }

    @Autowired
    public JarManifestProvider(IContentLoader contentLoader)
    {
        m_contentLoader = contentLoader;
        // Loading runs inside the constructor, so any unreadable or invalid manifest makes
        // creation of this bean fail.
        m_bundlesInfo = loadBundleManifests();
    }


    @Override
    public boolean isValidManifestId(String manifestId)
    {
        return m_bundlesInfo.containsKey(manifestId);
    }

    @Override
    public IBundleManifest fetchManifestFor(String manifestId)
    {
        IBundleManifest manifest = m_bundlesInfo.get(manifestId);
        if(manifest == null)
        {
            m_logger.error(String.format("Bundle manifest '%s' could not be found", manifestId));
            throw new NotFoundException();
        }
        return manifest;
    }
}
