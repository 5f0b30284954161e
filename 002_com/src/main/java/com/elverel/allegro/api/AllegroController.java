/*
 * Serves HTTP endpoints for concurrency leases and rate limit quotas, and for reading and writing
 * their configs. Each handler builds a request from path variables or a JSON body read with
 * Json.fromJson, turns it into a bucket id and calls one of the seven injected services. For lease
 * acquire and release, and for rate check, consume, consume-always and reset, the system property
 * spring.profiles.active chooses the service: the value "onpremise" selects the Postgres-backed
 * one, and any other value or no value selects the other. Every reply is an AllegroApiResponse
 * whose JSON payload convertToResponseEntity returns with status 200, while exceptions thrown by
 * parsing or by the services leave the handlers unchanged.
 */
package com.elverel.allegro.api;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.allegro.api.v1.model.AcquireBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedLeases;
import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimitConfigs;
import com.elverel.allegro.api.v1.model.AcquireBatchedRateLimits;
import com.elverel.allegro.api.v1.model.AcquireBatchedTokenBucketIds;
import com.elverel.allegro.api.v1.model.AcquireConcurrencyConfig;
import com.elverel.allegro.api.v1.model.AcquireRateLimit;
import com.elverel.allegro.api.v1.model.AcquireRateLimitConfig;
import com.elverel.allegro.api.v1.model.AcquireRateLimitQuota;
import com.elverel.allegro.api.v1.model.AllegroApiResponse;
import com.elverel.allegro.api.v1.model.CompletedLeases;
import com.elverel.allegro.api.v1.model.ConsumedRateLimitQuota;
import com.elverel.allegro.api.v1.model.DeleteLease;
import com.elverel.allegro.api.v1.model.Json;
import com.elverel.allegro.api.v1.model.RateLimitQuotaInfo;
import com.elverel.allegro.api.v1.model.TokenBucketId;
import com.elverel.allegro.api.v1.model.UpdateBatchedConcurrencyConfigs;
import com.elverel.allegro.api.v1.model.UpdateBatchedRateLimitConfigs;
import com.elverel.allegro.deprecated.ConcurrencyLimitBucketId;
import com.elverel.allegro.domain.exceptions.AllegroInvalidBucketDescriptorException;
import com.elverel.allegro.domain.exceptions.AllegroPostgresException;
import com.elverel.allegro.domain.exceptions.AllegroRedisException;
import com.elverel.allegro.domain.interfaces.IConcurrencyConfigService;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitConfigurationService;
import com.elverel.allegro.domain.interfaces.IConcurrencyLimitService;
import com.elverel.allegro.domain.interfaces.IPostgresConcurrencyLimitService;
import com.elverel.allegro.domain.interfaces.IPostgresRateLimitService;
import com.elverel.allegro.domain.interfaces.IRateLimitConfigService;
import com.elverel.allegro.domain.interfaces.IRateLimitService;
import com.elverel.allegro.domain.model.BucketId;
import com.elverel.allegro.domain.model.BucketType;
import com.elverel.allegro.domain.model.ConcurrencyLimitConfigBucket;
import com.elverel.allegro.domain.model.ConcurrencyLimitLeaseData;
import com.elverel.allegro.domain.model.IBucketId;
import com.elverel.allegro.domain.model.RateLimitConfigBucket;
import com.elverel.allegro.domain.model.postgres.ConcurrencyConfigMetadata;
import com.elverel.allegro.domain.model.postgres.RateLimitConfigMetadata;
import com.elverel.allegro.domain.model.postgres.RateLimitMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Holds no request state of its own, so concurrent requests share only the injected services.
 */
@RestController
public class AllegroController {
    /**
     * The services are set once in the constructor and never reassigned, and the pairs for leases
     * and rate limits offer the same operations for the two profiles.
     */
    private final IConcurrencyLimitService m_leaseService;
    private final IConcurrencyLimitConfigurationService m_leaseBucketConfigurationService;
    private final IRateLimitService m_tokenBucketService;
    private final IRateLimitConfigService m_rateLimitConfigService;
    private final IPostgresRateLimitService m_postgresRateLimitService;
    private final IConcurrencyConfigService m_concurrencyConfigService;
    private final IPostgresConcurrencyLimitService m_postgresConcurrencyLimitService;

    /**
     * The parameters are in a different order from the field declarations, so each assignment
     * below is matched by name and not by position.
     */
    public AllegroController(IConcurrencyLimitService leaseService,
                             IConcurrencyLimitConfigurationService leaseBucketConfigurationService,
                             IRateLimitService tokenBucketService,
                             IConcurrencyConfigService concurrencyConfigService,
                             IRateLimitConfigService rateLimitConfigService,
                             IPostgresRateLimitService postgresRateLimitService,
                             IPostgresConcurrencyLimitService postgresConcurrencyLimitService) {
        m_leaseService = leaseService;
        m_leaseBucketConfigurationService = leaseBucketConfigurationService;
        m_tokenBucketService = tokenBucketService;
        m_concurrencyConfigService = concurrencyConfigService;
        m_rateLimitConfigService = rateLimitConfigService;
        m_postgresRateLimitService = postgresRateLimitService;
        m_postgresConcurrencyLimitService = postgresConcurrencyLimitService;
    }

    /**
     * Kept for older clients and always asks for a concurrency (lease) config, whatever the caller
     * means by configName.
     */
    @Deprecated
    @RequestMapping(value = "/descriptors/{configName}/{scopeName}/{scopeValue}", method = RequestMethod.GET)
    public ResponseEntity<?> getConfig(@PathVariable("configName") String configName,
                                       @PathVariable("scopeName") String scopeName,
                                       @PathVariable("scopeValue") String scopeValue)
               throws AllegroRedisException, IOException {

        // BucketType.CONCURRENT.toString() has to be a value that BucketType.contains accepts, or
        // processGetConfigRequest would reject this route.
        return processGetConfigRequest(configName, BucketType.CONCURRENT.toString(), scopeName, scopeValue);
    }

    /**
     * Path variables are bound by name, so the order of configType and configName differs between
     * the path and the parameters without mixing them up.
     */
    @RequestMapping(value = "/v1/config/{configType}/{configName}/{scopeName}/{scopeValue}", method =
            RequestMethod.GET)
    public ResponseEntity<?> getConfig(
            @PathVariable("configName") String configName,
            @PathVariable("configType") String configType,
            @PathVariable("scopeName") String scopeName,
            @PathVariable("scopeValue") String scopeValue)
            throws AllegroRedisException, IOException {
        return processGetConfigRequest(configName, configType, scopeName, scopeValue);
    }

    /**
     * The body names one bucket and a list of leases to acquire in it, and the reply lists the
     * lease names reported as completed.
     */
    @RequestMapping(value = "/leases", method = RequestMethod.POST)
    public ResponseEntity<?> leases (@RequestBody String leasesJson)
               throws AllegroRedisException, AllegroPostgresException, IOException {
        // A malformed body throws IOException from Json.fromJson before any service is called.
        AcquireBatchedLeases leases = Json.fromJson(leasesJson, AcquireBatchedLeases.class);
        AllegroApiResponse allegroResponse = processLeases(leases);
        return convertToResponseEntity(allegroResponse);
    }

    /**
     * Reads only the stored capacities of the listed concurrency buckets and acquires nothing.
     */
    @RequestMapping(value = "/get_concurrency_configs", method = RequestMethod.POST)
    public ResponseEntity<?> getConcurrencyConfigs (@RequestBody String tokenBucketIdsJson)
            throws AllegroPostgresException, IOException {
        AcquireBatchedTokenBucketIds tokenBucketIds = Json.fromJson(tokenBucketIdsJson, AcquireBatchedTokenBucketIds
                .class);
        AllegroApiResponse allegroResponse = processGetConcurrencyConfigsRequest(tokenBucketIds);
        return convertToResponseEntity(allegroResponse);
    }

    /**
     * Writes one capacity to every bucket listed in the body and replies with an empty payload.
     */
    @RequestMapping(value = "/set_concurrency_configs", method = RequestMethod.POST)
    public ResponseEntity<?> setConcurrencyConfigs(@RequestBody String concurrencyConfigsJson)
            throws AllegroPostgresException, IOException {
        UpdateBatchedConcurrencyConfigs updateBatchedConcurrencyConfigs = Json.fromJson(concurrencyConfigsJson,
                UpdateBatchedConcurrencyConfigs.class);
        AllegroApiResponse allegroResponse = processSetConcurrencyConfigsRequest(updateBatchedConcurrencyConfigs);
        return convertToResponseEntity(allegroResponse);
    }

    /**
     * Releases one named lease from one bucket, and the reply carries no data.
     */
    @RequestMapping(value = "/del_lease", method = RequestMethod.POST)
    public ResponseEntity<?> del_lease (@RequestBody String deleteLeaseJson) throws AllegroRedisException,
               AllegroPostgresException, IOException {
        // The bucket id here keeps scopeName, because getTokenBucketId passes all three parts of
        // the id.
        DeleteLease deleteLease = Json.fromJson(deleteLeaseJson, DeleteLease.class);
        // The "onpremise" profile routes requests to the Postgres-backed services
        if (System.getProperty("spring.profiles.active", "unknown").equals("onpremise")) {
            m_postgresConcurrencyLimitService.release(getTokenBucketId(deleteLease.getTokenBucketId()),
                    deleteLease.getLeaseName());
        } else {
            m_leaseService.release(getTokenBucketId(deleteLease.getTokenBucketId()), deleteLease.getLeaseName());
        }
        // A no-argument AllegroApiResponse is used as the empty reply here and in the other write
        // endpoints.
        AllegroApiResponse emptyResponse = new AllegroApiResponse();
        return convertToResponseEntity(emptyResponse);
    }

    /**
     * Wraps the payload in a raw ResponseEntity, so the body is the JSON string and the status is
     * 200 for every response that reaches this point.
     */
    private ResponseEntity convertToResponseEntity(AllegroApiResponse allegroResponse) {
        return new ResponseEntity(allegroResponse.getJsonPayload(), HttpStatus.OK);
    }

    /**
     * Converts each requested lease into ConcurrencyLimitLeaseData (name, tokens,
     * expirationSeconds) in request order, then hands the whole list to one acquire call, so the
     * batch goes to one backend in one step.
     */
    private AllegroApiResponse processLeases(AcquireBatchedLeases leases)
               throws AllegroRedisException, AllegroPostgresException {
        // The single bucket id from the body applies to every lease in the batch.
        TokenBucketId tokenBucketId = leases.getTokenBucketId();
        List<String> completedLeases;
        if (System.getProperty("spring.profiles.active", "unknown").equals("onpremise")) {
            completedLeases = m_postgresConcurrencyLimitService.acquire(getTokenBucketId(tokenBucketId), leases.getLeases().stream()
               .map(m -> new ConcurrencyLimitLeaseData(m.getName(), m.getTokens(), m.getExpirationSeconds())).collect(Collectors.toList()));
        } else {
            completedLeases = m_leaseService.acquire(getTokenBucketId(tokenBucketId), leases.getLeases().stream()
               .map(m -> new ConcurrencyLimitLeaseData(m.getName(), m.getTokens(), m.getExpirationSeconds())).collect(Collectors.toList()));
        }

        // The list from the service is serialized as is inside CompletedLeases, so the reply's
        // content and order are whatever acquire returned.
        return new AllegroApiResponse(Json.toJson(new CompletedLeases(completedLeases)));
    }

    /**
     * Builds a lease bucket key from descriptor name, scope name and scope value, so two ids that
     * differ only in scopeName stay separate here, unlike the rate bucket ids built with
     * createRateBucket.
     */
    private static ConcurrencyLimitBucketId getTokenBucketId(TokenBucketId tokenBucketId) {
        return new ConcurrencyLimitBucketId(tokenBucketId.getTokenBucketDescriptorName(),
                tokenBucketId.getScopeName(),
                tokenBucketId.getScopeValue());
    }

    /**
     * Returns the current number of available tokens for one rate bucket without taking any.
     */
    @RequestMapping(value = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:check", method =
            RequestMethod.POST)
    public ResponseEntity<?> checkRateLimitQuota(
            @PathVariable("metricName") String metricName,
            @PathVariable("scopeName") String scopeName,
            @PathVariable("scopeValue") String scopeValue) throws IOException {

        // Only metricName and scopeValue form the key, so for example "api/user/42:check" and
        // "api/team/42:check" read the same bucket.
        IBucketId tokenBucketId = BucketId.createRateBucket(metricName, scopeValue);
        long amount;
        if (System.getProperty("spring.profiles.active", "unknown").equals("onpremise")) {
            amount = m_postgresRateLimitService.getAvailableTokens(tokenBucketId);
        } else {
            amount = m_tokenBucketService.getAvailableTokens(tokenBucketId);
        }

        // The amount is passed on without a range check, so whatever the service returns, negative
        // values included, reaches the caller.
        RateLimitQuotaInfo response = new RateLimitQuotaInfo(amount);
        AllegroApiResponse allegroResponse = new AllegroApiResponse(Json.toJson(response));

        return convertToResponseEntity(allegroResponse);
    }

    /**
     * Reads current usage for many rate buckets at once, and always from the Postgres rate limit
     * service, whatever the active profile.
     */
    @RequestMapping(value = "/get_rate_limits", method = RequestMethod.POST)
    public ResponseEntity<?> getRateLimits (@RequestBody String tokenBucketIdsJson)
       throws AllegroPostgresException, IOException {
        AcquireBatchedTokenBucketIds tokenBucketIds = Json.fromJson(tokenBucketIdsJson, AcquireBatchedTokenBucketIds
              .class);
        List<IBucketId> bucketIds = new ArrayList<>();

        // Each entry keeps only descriptor name and scope value, and its scope name is dropped at
        // this step.
        for (TokenBucketId tokenBucketId : tokenBucketIds.getTokenBucketIds()) {
            IBucketId bucketId = BucketId.createRateBucket(tokenBucketId.getTokenBucketDescriptorName(),
                    tokenBucketId.getScopeValue());
            bucketIds.add(bucketId);
        }
        // For example, capacity 100 with 30 available reports 70, and with -5 available reports
        // 100; with 0 available it also reports 100, through the subtraction. The reply's ids are
        // rebuilt from the returned metadata, so their scope names come from stored data and their
        // count and order follow the service result.
        List<RateLimitMetadata> rateLimitMetadataList = m_postgresRateLimitService.getRateLimits(bucketIds);
        // Reports the consumed amount; a negative balance counts as the whole capacity
        List<AcquireRateLimit> rateLimitList = rateLimitMetadataList.stream()
              .map(rateLimitMetadata -> new AcquireRateLimit(
                    new TokenBucketId(
                          rateLimitMetadata.getBucketId().getMetric(),
                          rateLimitMetadata.getBucketId().getScopeName(),
                          rateLimitMetadata.getBucketId().getScopeValue()
                    ),
                    rateLimitMetadata.getAvailable() < 0 ? rateLimitMetadata.getCapacity() : rateLimitMetadata.getCapacity() - rateLimitMetadata.getAvailable()
              ))
              .collect(Collectors.toList());

        // Wraps the list so the JSON reply has one top-level object and not a bare array.
        AcquireBatchedRateLimits response = new AcquireBatchedRateLimits(rateLimitList);

        return convertToResponseEntity(new AllegroApiResponse(Json.toJson(response)));
    }

    /**
     * Tries to take the requested quota from one rate bucket, and the reply gives the granted
     * amount and a wait in seconds.
     */
    @RequestMapping(value = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:consume", method =
            RequestMethod.POST)
    public ResponseEntity<?> consumeRateLimitQuota(
            @PathVariable("metricName") String metricName,
            @PathVariable("scopeName") String scopeName,
            @PathVariable("scopeValue") String scopeValue,
            @RequestBody String acquireQuotaJson) throws IOException {

        // The body supplies the amount as quotaAmount, and the path supplies the bucket.
        AcquireRateLimitQuota request = Json.fromJson(acquireQuotaJson, AcquireRateLimitQuota.class);
        // The key is metricName and scopeValue, and scopeName is left out here as in the check
        // endpoint.
        IBucketId tokenBucketId = BucketId.createRateBucket(metricName, scopeValue);
        // The consume is all or nothing: either the full requested amount is taken or none of it is.
        boolean status;
        // An empty OptionalLong is passed, so the service is given no extra value and uses its own
        // default for that argument.
        if (System.getProperty("spring.profiles.active", "unknown").equals("onpremise")) {
            status = m_postgresRateLimitService.consumeTokensIfAvailable(
                    tokenBucketId, request.getQuotaAmount(), OptionalLong.empty());
        } else {
            status = m_tokenBucketService.consumeTokensIfAvailable(
                    tokenBucketId, request.getQuotaAmount(), OptionalLong.empty());
        }
        ConsumedRateLimitQuota response;
        if (!status) {
            // On refusal the reply grants 0 and says how many whole seconds remain until the
            // requested amount would be available. Any fraction of a second is dropped by
            // getSeconds. The wait comes from the token bucket service under either profile, as
            // the Postgres one has no such call.
            long retryAfterSeconds = m_tokenBucketService.getTimeToRefill(
                    tokenBucketId, request.getQuotaAmount()).getSeconds();
            response = new ConsumedRateLimitQuota(0, retryAfterSeconds);
        } else {
            // On success the full requested amount is granted with a retry time of 0; for example,
            // a request for 5 answers granted 5, retry 0.
            response = new ConsumedRateLimitQuota(request.getQuotaAmount(), 0);
        }
        AllegroApiResponse allegroResponse = new AllegroApiResponse(Json.toJson(response));

        return convertToResponseEntity(allegroResponse);
    }

    /**
     * Takes the requested quota whatever the balance and reports nothing back, so a caller can't
     * tell from the reply whether the bucket had enough.
     */
    @RequestMapping(value = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:consumeAlways", method =
            RequestMethod.POST)
    public ResponseEntity<?> consumeAlwaysRateLimitQuota(
            @PathVariable("metricName") String metricName,
            @PathVariable("scopeName") String scopeName,
            @PathVariable("scopeValue") String scopeValue,
            @RequestBody String acquireQuotaJson) throws IOException {

        // The body has the same shape as for :consume, and only quotaAmount is used.
        AcquireRateLimitQuota request = Json.fromJson(acquireQuotaJson, AcquireRateLimitQuota.class);
        IBucketId tokenBucketId = BucketId.createRateBucket(metricName, scopeValue);
        if (System.getProperty("spring.profiles.active", "unknown").equals("onpremise")) {
            // The same empty OptionalLong is passed here as on the :consume path.
            m_postgresRateLimitService.consumeTokensUnconditionally(tokenBucketId, request.getQuotaAmount(), OptionalLong.empty());
        } else {
            m_tokenBucketService.consumeTokensUnconditionally(tokenBucketId, request.getQuotaAmount(), OptionalLong.empty());
        }
        // The reply is empty under both profiles, because neither service call returns anything
        // that is used.
        AllegroApiResponse emptyResponse = new AllegroApiResponse();

        return convertToResponseEntity(emptyResponse);
    }

    /**
     * Refills one rate bucket through the chosen service and takes no request body.
     */
    @RequestMapping(value = "/v1/throttle/rate/{metricName}/{scopeName}/{scopeValue}:reset", method =
            RequestMethod.POST)
    public ResponseEntity<?> resetRateLimitQuota(
            @PathVariable("metricName") String metricName,
            @PathVariable("scopeName") String scopeName,
            @PathVariable("scopeValue") String scopeValue) {

        // As elsewhere, scopeName is not part of the key.
        IBucketId tokenBucketId = BucketId.createRateBucket(metricName, scopeValue);
        // Unlike the other rate endpoints, nothing here can throw a checked exception, so the
        // method declares none.
        if (System.getProperty("spring.profiles.active", "unknown").equals("onpremise")) {
            m_postgresRateLimitService.refill(tokenBucketId);
        } else {
            m_tokenBucketService.refill(tokenBucketId);
        }

        AllegroApiResponse emptyResponse = new AllegroApiResponse();
        return convertToResponseEntity(emptyResponse);
    }

    /**
     * Queries the concurrency config service directly, so this path is the same under every
     * profile.
     */
    private AllegroApiResponse processGetConcurrencyConfigsRequest(AcquireBatchedTokenBucketIds tokenBucketIds)
            throws AllegroPostgresException {
        List<TokenBucketId> tokenBucketIdList = tokenBucketIds.getTokenBucketIds();
        // Each id keeps descriptor name and scope value, and its scope name is not passed to
        // createConcurrentBucket.
        List<IBucketId> bucketIdList = tokenBucketIdList.stream()
                .map(tokenBucketId -> BucketId.createConcurrentBucket(tokenBucketId.getTokenBucketDescriptorName(),
                        tokenBucketId.getScopeValue()))
                .collect(Collectors.toList());

        // The service decides which of the requested buckets have stored configs, and the reply
        // holds one entry per returned record.
        List<ConcurrencyConfigMetadata> concurrencyConfigMetadataList = m_concurrencyConfigService.getConcurrencyConfigs(bucketIdList);
        // Each reply entry gets its scope name from the stored bucket id and not from the request.
        List<AcquireConcurrencyConfig> concurrencyConfigList = concurrencyConfigMetadataList.stream()
                .map(concurrencyConfigMetadata -> new AcquireConcurrencyConfig(
                        new TokenBucketId(
                                concurrencyConfigMetadata.getBucketId().getMetric(),
                                concurrencyConfigMetadata.getBucketId().getScopeName(),
                                concurrencyConfigMetadata.getBucketId().getScopeValue()
                        ),
                        concurrencyConfigMetadata.getCapacity()
                ))
                .collect(Collectors.toList());

        return new AllegroApiResponse(Json.toJson(new AcquireBatchedConcurrencyConfigs(concurrencyConfigList)));
    }

    /**
     * Applies one capacity to all listed concurrency buckets in a single upsert call.
     */
    private AllegroApiResponse processSetConcurrencyConfigsRequest(UpdateBatchedConcurrencyConfigs concurrencyConfigs)
            throws AllegroPostgresException {
        // The bucket list sits inside a nested AcquireBatchedTokenBucketIds object in the body,
        // not at the top level.
        List<TokenBucketId> tokenBucketIdList = concurrencyConfigs.getAcquireBatchedTokenBucketIds().getTokenBucketIds();
        List<IBucketId> bucketIdList = tokenBucketIdList.stream()
                .map(tokenBucketId -> BucketId.createConcurrentBucket(tokenBucketId.getTokenBucketDescriptorName(),
                        tokenBucketId.getScopeValue()))
                .collect(Collectors.toList());
        // The capacity is read as an int and passed on unchecked, so zero or negative values go to
        // the service as given.
        int capacity = concurrencyConfigs.getCapacity();
        m_concurrencyConfigService.upsertConcurrencyConfigs(bucketIdList, capacity);

        // Nothing from the upsert is returned, and the caller gets an empty payload.
        return new AllegroApiResponse();
    }

    /**
     * Returns the stored capacity and refillAtMinute for each listed rate bucket, read from the
     * rate limit config service under every profile.
     */
    @RequestMapping(value = "/get_rate_limit_configs", method = RequestMethod.POST)
    public ResponseEntity<?> getRateLimitConfigs (@RequestBody String tokenBucketIdsJson)
            throws AllegroPostgresException, IOException {
        AcquireBatchedTokenBucketIds tokenBucketIds = Json.fromJson(tokenBucketIdsJson, AcquireBatchedTokenBucketIds
                .class);
        List<IBucketId> bucketIds = new ArrayList<>();

        // Each entry keeps only descriptor name and scope value, and its scope name is left out of
        // the key.
        for (TokenBucketId tokenBucketId : tokenBucketIds.getTokenBucketIds()) {
            IBucketId bucketId = BucketId.createRateBucket(tokenBucketId.getTokenBucketDescriptorName(),
                    tokenBucketId.getScopeValue());
            bucketIds.add(bucketId);
        }
        // Buckets with no stored config may be missing from the result, since the reply is built
        // only from what the service returns.
        List<RateLimitConfigMetadata> rateLimitConfigMetadataList = m_rateLimitConfigService.getRateLimitConfigs(bucketIds);
        List<AcquireRateLimitConfig> rateLimitConfigList = rateLimitConfigMetadataList.stream()
                .map(rateLimitConfigMetadata -> new AcquireRateLimitConfig(
                        new TokenBucketId(
                                rateLimitConfigMetadata.getBucketId().getMetric(),
                                rateLimitConfigMetadata.getBucketId().getScopeName(),
                                rateLimitConfigMetadata.getBucketId().getScopeValue()
                        ),
                        rateLimitConfigMetadata.getCapacity(),
                        rateLimitConfigMetadata.getRefillAtMinute()
                ))
                .collect(Collectors.toList());

        AcquireBatchedRateLimitConfigs response = new AcquireBatchedRateLimitConfigs(rateLimitConfigList);

        return convertToResponseEntity(new AllegroApiResponse(Json.toJson(response)));
    }

    /**
     * Creates or updates rate limit configs for every listed bucket with one shared capacity and
     * refill minute.
     */
    @RequestMapping(value = "/set_rate_limit_configs", method = RequestMethod.POST)
    public ResponseEntity<?> createOrUpdateRateLimitConfigs(@RequestBody String rateLimiConfigsJson)
            throws AllegroPostgresException, IOException {
        UpdateBatchedRateLimitConfigs rateLimitConfigs = Json.fromJson(rateLimiConfigsJson, UpdateBatchedRateLimitConfigs
                .class);
        List<TokenBucketId> tokenBucketIdList = rateLimitConfigs.getAcquireBatchedTokenBucketIds().getTokenBucketIds();
        List<IBucketId> bucketIdList = tokenBucketIdList.stream()
                .map(tokenBucketId -> BucketId.createRateBucket(tokenBucketId.getTokenBucketDescriptorName(),
                        tokenBucketId.getScopeValue()))
                .collect(Collectors.toList());
        // Both values are applied alike to each bucket in the list, so a caller needing different
        // capacities has to send separate requests.
        int capacity = rateLimitConfigs.getCapacity();
        int refillAtMinute = rateLimitConfigs.getRefillAtMinute();
        // One call covers the whole batch, and an AllegroPostgresException from it propagates out
        // of this handler.
        m_rateLimitConfigService.createOrUpdateRateLimitConfigs(bucketIdList, capacity, refillAtMinute);
        AllegroApiResponse emptyResponse = new AllegroApiResponse();

        return convertToResponseEntity(emptyResponse);
    }

    /**
     * Shared by both GET config routes, it checks the type, builds either a fallback or a specific
     * bucket id, then reads that bucket's config from the Redis-side service for its type.
     */
    private ResponseEntity<?> processGetConfigRequest(String configName, String configType, String scopeName,
            String scopeValue) throws AllegroRedisException, IOException {
        // The check runs before fromValue, so an unknown type gives
        // AllegroInvalidBucketDescriptorException carrying the bad value instead of whatever
        // fromValue would do with it.
        if (!BucketType.contains(configType)) {
            throw new AllegroInvalidBucketDescriptorException(String.format("Wrong path: %s", configType));
        }

        BucketType bucketType = BucketType.fromValue(configType);
        IBucketId bucketId;
        // A "*" scope value selects the fallback bucket for the scope
        if ("*".equals(scopeValue)) {
            // Fallback ids are built from type, config name and scope name only.
            bucketId = BucketId.createFallbackBucket(bucketType, configName, scopeName);
        } else {
            bucketId = BucketId.createBucket(bucketType, configName, scopeName, scopeValue);
        }

        // Every value goes into the map as a string, so the JSON reply has string fields, for
        // example capacity 10 is sent as "10".
        HashMap<String, String> responseJsonMap = new HashMap<>();
        // The switch uses the type stored in the built id, which is where the choice of service
        // comes from.
        switch (bucketId.getType()) {
            case RATE:
                // Rate configs are read from the token bucket service whatever the active profile.
                RateLimitConfigBucket configBucket = m_tokenBucketService.getBucketProperties(bucketId);

                    responseJsonMap.put("type", "RateLimit");
                    responseJsonMap.put("capacity", String.valueOf(configBucket.getCapacity()));
                    // timeToFill is sent as whole seconds from the Duration, with any fraction
                    // dropped; for example 1.5 s becomes "1".
                    responseJsonMap.put("timeToFill", String.valueOf(configBucket.getTimeToFill().getSeconds()));
                    // The strategy goes out by its short name.
                    responseJsonMap.put("strategy", configBucket.getStrategy().getShortName());
                    break;

            case CONCURRENT:
                // Lease configs come from the concurrency limit configuration service, again with
                // no profile check.
                ConcurrencyLimitConfigBucket limitConfigBucket = m_leaseBucketConfigurationService.
                        getConcurrencyLimitConfigBucket(bucketId);
                responseJsonMap.put("type", "Lease");
                responseJsonMap.put("capacity", String.valueOf(limitConfigBucket.getCapacity()));
                // The bucket's timestamp is sent as its string form, with no formatting.
                responseJsonMap.put("timestamp", String.valueOf(limitConfigBucket.getTimestamp()));
                break;
            // Reached only if the id carries a type other than RATE or CONCURRENT, in which case
            // the request fails with IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Illegal bucket type");
        }

        // A new ObjectMapper serializes the map on each call, and because it is a HashMap the
        // order of the JSON fields is not fixed.
        return convertToResponseEntity(new AllegroApiResponse((new ObjectMapper()).writeValueAsString(responseJsonMap)));
    }


}
