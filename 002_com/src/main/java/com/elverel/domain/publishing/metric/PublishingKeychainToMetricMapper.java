/*
 * Annotates a metric with one presence flag for each of five keychain parts of a publishing
 * keychain holder, and with the main keychain's length when that keychain exists.
 */
package com.elverel.domain.publishing.metric;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;

import java.util.Objects;

public class PublishingKeychainToMetricMapper implements IObjectToMetricMapper<IPublishingKeychain> {
   @Override
   public void annotate(IPublishingKeychain keychains, IMetric metric) {
      // A null holder adds no annotations, so the flags end up absent rather than false.
      if (keychains != null) {
         metric.annotate("has_keychain", Objects.nonNull(keychains.getKeychain()));
         metric.annotate("has_keychain_data", Objects.nonNull(keychains.getKeychainData()));
         metric.annotate("has_oauth_credentials", Objects.nonNull(keychains.getOAuthCredentials()));
         metric.annotate("has_non_encrypted_keychain", Objects.nonNull(keychains.getNonEncryptedKeychain()));
         metric.annotate("has_compute_metadata_keychain", Objects.nonNull(keychains.getComputeMetadataKeychain()));
         // The size is recorded only when the main keychain is non-null, which avoids calling
         // length on null.
         if (Objects.nonNull(keychains.getKeychain())) {
            metric.annotate("context_keychain_size", keychains.getKeychain().length());
         }
      }
   }
}
