/*
 * Publishes the content of a set of bundles: publishAll fetches one manifest per requested bundle
 * id, flattens their content items into one ordered plan, and hands each item to the publish
 * action registered for its content type. Results are kept in a map keyed by each result's unique
 * identifier. That same map backs the dependency lookup given to every action, so an item can only
 * resolve dependencies published before it in the plan. A failure is logged and captured on the
 * context, and the run continues with the next item.
 */
package com.elverel.domain.publishing.bundles;

import com.vallalor.publishing.monitoring.api.PublishingInstrumented;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.bundles.interfaces.IBundleContent;
import com.elverel.domain.publishing.bundles.interfaces.IBundleManifest;
import com.elverel.domain.publishing.bundles.interfaces.IManifestProvider;
import com.elverel.domain.publishing.bundles.interfaces.IPublishAction;
import com.elverel.domain.publishing.bundles.interfaces.IPublishActionResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BundleContentsPublishManager {
  @Autowired
  public BundleContentsPublishManager (final IManifestProvider manifestProvider,
                                       final Collection<IPublishAction> publishActions) {
    m_manifestProvider = manifestProvider;
    // The map holds one action per content type, so if two actions report the same type, the one
    // iterated later replaces the earlier. The map already exists here because field initializers
    // run before the constructor body.
    publishActions.forEach (action -> m_publishActions.put (action.getSupportedContentType (), action));
  }

  /**
   * For example, manifests [A with items a1, a2; B with b1] give the plan [a1, a2, b1]. This order
   * decides which dependencies are available to each item.
   */
  protected List<IBundleContent> createPublishingPlan (final List<IBundleManifest> manifests) {
    // Flatten the content items of all manifests, keeping their order
    return manifests.stream ()
                    .map (IBundleManifest::getContentItems)
                    .flatMap (Collection::stream)
                    .collect (Collectors.toList ());
  }

  private IPublishActionResult publishContent (final PublishBundlesContext context,
                                               final IBundleContent content,
                                               final IPublishAction.IDependencyInfoProvider dependencyInfoProvider)
    throws Exception {
    final IPublishAction publishAction = m_publishActions.get (content.getContentType ());
    // This is thrown inside publishAll's try block, so an unsupported type fails only this item.
    if (publishAction == null) throw new RuntimeException (String.format ("Content type '%s' not supported", content.getContentType ().name ()));

    return publishAction.publish (context, content, dependencyInfoProvider);
  }

  private IPublishAction.IDependencyInfoProvider createDependencyInfoProvider (final Map<String, IPublishActionResult> results) {
    // The lambda reads the live results map, so it sees everything published up to the moment the
    // action asks, not a snapshot taken when the provider was created.
    return contentId -> {
      final IPublishActionResult dependentContentResult = results.getOrDefault (contentId, null);
      if (dependentContentResult == null)
        throw new RuntimeException (String.format ("Invalid dependency requested '%s'", contentId));

      return dependentContentResult;
    };
  }

  @PublishingInstrumented(monitorSubCalls = true)
  public Collection<IPublishActionResult> publishAll (final PublishBundlesContext context) {
    final PublishBundlesParams input = context.getInput ();
    final List<IBundleManifest> manifests = input.getBundleIds ()
                                                 .stream ()
                                                 .map (bundleId -> m_manifestProvider.fetchManifestFor (bundleId))
                                                 .collect (Collectors.toList ());

    final Map<String, IPublishActionResult> results = new HashMap<> ();
    for (final IBundleContent content : createPublishingPlan (manifests)) {
      try {
        final IPublishAction.IDependencyInfoProvider dependencyInfoProvider = createDependencyInfoProvider (results);
        final IPublishActionResult result = publishContent (context, content, dependencyInfoProvider);
        // A later result with the same identifier overwrites the earlier one.
        results.put (result.getUniqueIdentifier (), result);
      }
      catch (final Exception ex) {
        // A failed item is recorded on the context and publishing continues with the next one
        m_logger.error (String.format ("Unable to publish content '%s' with '%s' identifier", content.getContentType (), content.getUniqueIdentifier ()), ex);
        context.captureProcessingException (ex);
      }
    }

    // HashMap values come back in no particular order, not in plan order, and failed items are
    // absent.
    return results.values ();
  }

  private final Logger m_logger = LoggerFactory.getLogger (BundleContentsPublishManager.class);
  private final Map<ContentType, IPublishAction> m_publishActions = new HashMap<> ();
  private final IManifestProvider m_manifestProvider;
}
