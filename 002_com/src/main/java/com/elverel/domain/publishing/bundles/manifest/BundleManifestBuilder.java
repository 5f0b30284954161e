/*
 * Collects bundle content items in insertion order and, on build(), checks that every dependency
 * names an item added earlier and that the dependency's type is allowed for the dependent item's
 * type. Workbooks and data sources may depend only on data sources, flows may have no
 * dependencies, and an empty bundle is refused. A manifest that passes holds the bundle identifier
 * and an unmodifiable view of the item list.
 */
package com.elverel.domain.publishing.bundles.manifest;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.bundles.interfaces.IBundleContent;
import com.elverel.domain.publishing.bundles.interfaces.IBundleManifest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class BundleManifestBuilder
{
    private final String m_bundleId;
    private final List<IBundleContent> m_contentItems = new ArrayList<>();

    private void validateWorkbookContentItemDependencies(IBundleContent parentContent, IBundleContent dependency)
    {
        if (dependency.getContentType() != ContentType.DATASOURCE)
        {
            throw new RuntimeException(String.format("Content item of WORKBOOK(%s) cannot depend on %s(%s)",
                parentContent.getUniqueIdentifier(),
                dependency.getContentType().toString(),
                dependency.getUniqueIdentifier())
            );
        }
    }

    private void validateDataSourceContentItemDependencies(IBundleContent parentContent, IBundleContent dependency)
    {
        if (dependency.getContentType() != ContentType.DATASOURCE)
        {
            throw new RuntimeException(String.format("Content item of DATASOURCE(%s) cannot depend on %s(%s)",
                parentContent.getUniqueIdentifier(),
                dependency.getContentType().toString(),
                dependency.getUniqueIdentifier())
            );
        }
    }

    private void validateFlowContentItemDependencies(IBundleContent parentContent, IBundleContent dependency)
    {
        // Throws for any dependency at all, because it is called only when a flow lists one.
        throw new RuntimeException(String.format("Content item of FLOW(%s) cannot have dependencies",
            parentContent.getUniqueIdentifier())
        );
    }

    /**
     * Dispatches on the dependent item's type. Each validator throws on a disallowed pairing and
     * otherwise returns quietly. Any other content type falls to the default case and is not
     * checked.
     */
    private void validateContentItem(IBundleContent parentContent, IBundleContent dependency)
    {
        switch (parentContent.getContentType())
        {
            case FLOW:
                validateFlowContentItemDependencies(parentContent, dependency);
                break;
            case DATASOURCE:
                validateDataSourceContentItemDependencies(parentContent, dependency);
                break;
            case WORKBOOK:
                validateWorkbookContentItemDependencies(parentContent, dependency);
                break;
            default:break;
        }
    }

    private void validateManifestContent()
    {
        // Holds the items seen so far, keyed by identifier, so a lookup succeeds only for earlier
        // items. An item that lists itself fails because it is added only after its own
        // dependencies are checked.
        Map<String, IBundleContent> availableContent = new HashMap<>();

        // Assumes content items list order
        for (IBundleContent item : m_contentItems)
        {
            for (String dependency : item.getDependencies())
            {
                // With A (a data source) followed by B (a workbook that depends on A), B finds A
                // and passes; in reverse order B throws because A is not yet present.
                IBundleContent dependentItem = availableContent.get(dependency);
                if (dependentItem == null)
                {
                    throw new RuntimeException(String.format("Dependency '%s' not found for '%s'," +
                        " dependency must be specified before content can depend on it", dependency, item.getUniqueIdentifier())
                    );
                }
                validateContentItem(item, dependentItem);
            }
            // A later item with the same identifier replaces the earlier one here, so items after
            // it resolve that identifier to the newer entry.
            availableContent.put(item.getUniqueIdentifier(), item);
        }

        // The map gains one entry per item, so it is empty only when no content was added.
        if (availableContent.isEmpty())
            throw new RuntimeException(String.format("Empty bundle definition not allowed for '%s'", m_bundleId));
    }

    private BundleManifestBuilder(String bundleId)
    {
        m_bundleId = Objects.requireNonNull(bundleId);
    }

    public BundleManifestBuilder addContent(IBundleContent content)
    {
        m_contentItems.add(Objects.requireNonNull(content));
        return this;
    }

    public IBundleManifest build()
    {
        validateManifestContent();
        // A view over the builder's list, so content added after build() also appears in the
        // returned manifest.
        return new BundleManifest(m_bundleId, Collections.unmodifiableList(m_contentItems));
    }

    private static final class BundleManifest implements IBundleManifest
    {
        private final String m_bundleId;
        private final List<IBundleContent> m_contentItems;

        private BundleManifest(String bundleId, List<IBundleContent> contentItems)
        {
            m_bundleId = bundleId;
            m_contentItems = contentItems;
        }

        @Override
        public String getBundleId()
        {
            return m_bundleId;
        }

        @Override
        public List<IBundleContent> getContentItems()
        {
            return m_contentItems;
        }
    }

    public static BundleManifestBuilder newBuilder(String bundleId)
    {
        return new BundleManifestBuilder(bundleId);
    }
}
