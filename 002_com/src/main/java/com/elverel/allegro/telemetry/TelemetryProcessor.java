/*
 * Spring component that sends policy and usage telemetry through a reporter created once in its
 * constructor. When no telemetry URL is configured the reporter stays null, and every report
 * method then does nothing. Otherwise it starts the global TelemetryClient with a service name
 * derived from the active profile and the host name taken from the environment. createGenericEvent
 * is shared with PolicyEventBuilder and checks the scope: only "siteLuid" is accepted, and usage
 * events must carry a scope.
 */
package com.elverel.allegro.telemetry;

import com.google.common.base.Strings;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.usageevents.UsageEvent;
import com.elverel.telemetry.client.ComputedPropertiesSettings;
import com.elverel.telemetry.client.IEventReporter;
import com.elverel.telemetry.client.KubeOnlineDeploymentInfo;
import com.elverel.telemetry.client.ProductFamily;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.StartupInfo;
import com.elverel.telemetry.client.TelemetryClient;
import com.elverel.telemetry.client.TelemetryEventCategory;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TelemetryProcessor {

    private static final String USAGE_GBQ_TABLE_NAME = "usage_events";

    public static final String TYPE_PROP = "type";
    public static final String POLICY_NAME_PROP = "policy_name";
    public static final String SITE_ID_PROP = "site_id";
    
    public static final String USED_QUOTA_PROP = "used_quota";
    public static final String REJECTED_PROP = "rejected";

    public static final String HOSTNAME = "HOSTNAME";
    
    private IEventReporter reporter;
    
    /**
     * The #{null} defaults turn a missing property into null rather than a startup failure.
     */
    public TelemetryProcessor(@Value("${allegro.telemetry-url:#{null}}") String telemetryUrl,
                              @Value("${spring.profiles.active:#{null}}") String activeProfile)
    {
        if (Strings.isNullOrEmpty(telemetryUrl))
        {
            reporter = null;
            return;
        }

        // Profile "prod" gives service name "allegro-prod"; with no profile it is just "allegro".
        String serviceSuffix = Strings.isNullOrEmpty(activeProfile) ? "" : "-" + activeProfile;
        String serviceName = "allegro" + serviceSuffix;

        StartupInfo startupInfo = new StartupInfo(telemetryUrl);

        ComputedPropertiesSettings computedPropertiesSettings = startupInfo.getComputedPropertiesSettings();        
        computedPropertiesSettings.setProductFamily(ProductFamily.ONLINE.toString());
        computedPropertiesSettings.setDeploymentInfo(new KubeOnlineDeploymentInfo(serviceName));
        // System.getenv returns null when HOSTNAME is not set.
        computedPropertiesSettings.setHostName(System.getenv(HOSTNAME));

        // The client must be started before getReporter is called in the next statement.
        TelemetryClient.start(startupInfo);

        this.reporter = TelemetryClient.getReporter();
    }
    
    public void reportConcurrencyPolicyEvent(ConcurrencyLimitConfigBucket bucket, IBucketId bucketId, String quotaKey, Object metadata){
        if(reporter != null)
            reporter.report(PolicyEventBuilder.createConcurrencyPolicyEvent(bucket, bucketId, quotaKey, metadata));
    }
    
    public void reportRateLimitPolicyEvent(RateLimitConfigBucket bucket, IBucketId bucketId, String quotaKey, Object metadata) {
        if(reporter != null)
            reporter.report(PolicyEventBuilder.createRateLimitPolicyEvent(bucket, bucketId, quotaKey, metadata));
    }
    
    public void reportUsageEvent(UsageEvent usageEvent){
        if(reporter != null)
            reporter.report(createTelemetryUsageEvent(usageEvent));
    }
	        
    public static ProductUsageEvent createTelemetryUsageEvent(UsageEvent usageEvent){
        var productUsageEvent = createGenericEvent(USAGE_GBQ_TABLE_NAME, usageEvent.getBucketId());
        // Math.toIntExact throws ArithmeticException when the total quota used exceeds the int
        // range.
        productUsageEvent.setProperty(USED_QUOTA_PROP, Math.toIntExact(usageEvent.getTotalQuotaUsed()));
        productUsageEvent.setProperty(REJECTED_PROP, usageEvent.isRejected());

        return productUsageEvent;
    }
    
    public static ProductUsageEvent createGenericEvent(String tableName, IBucketId bucketId)
	{
        // The table name serves both as the event category and as the type property.
        var productUsageEvent = new ProductUsageEvent(new TelemetryEventCategory(tableName));
        productUsageEvent.setProperty(TYPE_PROP, tableName);
        productUsageEvent.setProperty(POLICY_NAME_PROP, bucketId.getMetric());

        String scopeName = bucketId.getScopeName();        
        String scopeValue = bucketId.getScopeValue();

        // When either the scope name or the value is null, policy events continue without a site
        // id.
        if(scopeName != null && scopeValue != null)
        {
            switch(scopeName) 
            {
                case "siteLuid":
                    productUsageEvent.setProperty(SITE_ID_PROP, scopeValue);
                    break;
                default:
                    // Any scope name other than "siteLuid" throws, and this reaches callers of
                    // both the create and report methods.
                    throw new IllegalArgumentException("Scope name provided is invalid.");    
            }
        }
        else if(tableName.equals(USAGE_GBQ_TABLE_NAME))
        {
        	// Usage events require a complete scope, while policy events may go without one.
        	throw new IllegalArgumentException("Usage event must be associated with a scope.");
        }

		return productUsageEvent;
	}
}
