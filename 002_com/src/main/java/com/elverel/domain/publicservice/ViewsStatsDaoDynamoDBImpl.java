package com.elverel.domain.publicservice;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.document.DynamoDB;
import com.amazonaws.services.dynamodbv2.document.Item;
import com.amazonaws.services.dynamodbv2.document.Table;
import com.amazonaws.services.dynamodbv2.document.spec.UpdateItemSpec;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.BatchGetItemResult;
import com.amazonaws.services.dynamodbv2.model.KeysAndAttributes;
import com.amazonaws.services.dynamodbv2.model.ReturnValue;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.instrumentation.Instrumented;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * DAO for recording view hits for public workbooks and views. Data is stored
 * in DDB, and aggregated in various formats
 * 
 * Access patterns:
 *      1. Determine number of hits on a given time in a given time interval. 
 *         Example: number of hits on view 1234 in June can be queried as
 *           {       
 *              view_id: 1234,
 *              time_span: 2018-06-00,
 *              rest of the view data
 *           }
 *      2. Determine total number of hits across all time for multiple views.
 *         Query to fetch a single view is,
 *           {
 *              view_id: 1234,
 *              time_span: '0000-00-00',
 *              total_count: 12345
 *           }
 *         For batch query use ddb batchGet operation
 */
@Component
@ConditionalOnAppConfiguration(key = "public.view_analytics.enabled")
public class ViewsStatsDaoDynamoDBImpl implements IViewAnalyticsDao
{

    /**
     * This is the range key of the single item per view holding the all-time counters. It shares
     * the key format of the yearly, monthly and daily items.
     */
    static final String ALL_TIME_COUNT_RANGE = "0000-00-00";

    /**
     * The maximum number of keys that a DDB BatchGet operation allows
     */
    private static final int DDB_BATCH_SIZE = 100;

    /**
     * The number of days for DDB's time to live
     */
    private static final long TTL_IN_DAYS = 150L;

    static final String TOTAL_COUNT = "total_count";
    private static final String DESKTOP_COUNT = "desktop_count";
    private static final String TABLET_COUNT = "tablet_count";
    private static final String PHONE_COUNT = "phone_count";
    private static final String LAST_VIEWED = "last_viewed";
    private static final String EXPIRATION_TIME = "expiration_time";

    /**
     * The AWS region in which we store public workbook views stats. 
     */
    private static final String AWS_REGION = "public.view_analytics.aws_region";

    /**
     * Key used to retrieve the AWS secret key configuration.
     */
    private static final String SECRET_KEY = "public.view_analytics.aws_secret_key";

    /**
     * Key used to retrieve the AWS access key configuration.
     */
    private static final String ACCESS_KEY = "public.view_analytics.aws_access_key";

    private final Logger m_logger = LoggerFactory.getLogger(ViewsStatsDaoDynamoDBImpl.class);

    private final SimpleDateFormat m_daily = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The digits "00" are not pattern letters and print literally. June 2018 becomes "2018-06-00",
     * and m_yearly gives "2018-00-00". Day 00 and month 00 never occur in a daily key, so the
     * aggregates cannot collide with one.
     */
    private final SimpleDateFormat m_monthly = new SimpleDateFormat("yyyy-MM-00");
    private final SimpleDateFormat m_yearly = new SimpleDateFormat("yyyy-00-00");
    private final SimpleDateFormat m_lastSeenTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
    {
        m_lastSeenTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private final IAppConfig m_app;
    private final AmazonDynamoDB m_ddb;
    private final Table m_table;

    /**
     * DDB attribute name for the workbook repository URL
     */
    static final String WORKBOOK_REPOSITORY_URL = "workbook_repository_url";

    /**
     * DynamoDB Hash Key
     */
    static final String HASH_KEY = "view_id";

    /**
     * DynamoDB Range Key
     */
    static final String RANGE_KEY = "time_span";

    /**
     * Key used to retrieve the DynamoDB table name configuration.
     */
    static final String DDB_TABLE_NAME = "public.view_analytics.ddb_table_name";


    @Autowired
    public ViewsStatsDaoDynamoDBImpl(
            IAppConfig app)
    {
        m_app = app;
        final Optional<String> accessKey = app.getProperty(ACCESS_KEY, String.class);
        final Optional<String> secretKey = app.getProperty(SECRET_KEY, String.class);
        // Regions.fromName throws IllegalArgumentException for an unknown region name, so
        // construction fails.
        final Regions region = Regions.fromName(m_app.getString(AWS_REGION));
        // Static credentials are used only when both keys are configured. Otherwise the builder
        // falls back to the SDK's default credential provider chain.
        if (accessKey.isPresent() && secretKey.isPresent())
        {
            final AWSCredentials credentials = new BasicAWSCredentials(accessKey.get(), secretKey.get());
            m_ddb = AmazonDynamoDBClientBuilder
                    .standard()
                    .withCredentials(new AWSStaticCredentialsProvider(credentials))
                    .withRegion(region)
                    .build();
        }
        else
        {
            m_ddb = AmazonDynamoDBClientBuilder.standard().withRegion(region).build();
        }

        m_table = new DynamoDB(m_ddb).getTable(m_app.getString(DDB_TABLE_NAME));
    }

    /**
     * The table must belong to ddb. Batch reads go through ddb by m_table's name, while writes go
     * through m_table.
     */
    ViewsStatsDaoDynamoDBImpl(
            IAppConfig app,
            Table table,
            AmazonDynamoDB ddb)
    {
        m_app = app;
        m_table = table;
        m_ddb = ddb;
    }

    @Instrumented("public.view_analytics.ddb_total_hits")
    @Override
    public Map<Integer, Long> getTotalHitsCountForViews(
            final Collection<Integer> viewIds)
    {
        // Returning early avoids sending a BatchGetItem with no keys.
        if (viewIds.isEmpty())
        {
            return Collections.emptyMap();
        }
        // Result of Guava partition is a List
        final Map<Integer, Long> viewCounts = new HashMap<>(viewIds.size());
        // Lists.partition needs a List, and the argument may be any Collection.
        final List<Integer> viewIdsAsList = new ArrayList<>(viewIds);

        // DynamoDB caps BatchGetItem at 100 keys. For example, 250 ids are sent as batches of 100,
        // 100 and 50.
        for (final List<Integer> viewIdBatch : Lists.partition(viewIdsAsList, DDB_BATCH_SIZE))
        {

            // Adding the time span here to access only the record for all time counts
            final List<Map<String, AttributeValue>> keys = new ArrayList<>();
            for (final Integer viewId : viewIdBatch)
            {
                final Map<String, AttributeValue> keysMap = new HashMap<>(2); //2 keys hardcoded!

                keysMap.put(HASH_KEY, new AttributeValue(viewId.toString()));

                keysMap.put(RANGE_KEY, new AttributeValue(ALL_TIME_COUNT_RANGE));

                keys.add(keysMap);
            }
            final KeysAndAttributes keysAndAttrs = new KeysAndAttributes();
            keysAndAttrs.setKeys(keys);
            final Map<String, KeysAndAttributes> requestItemsMap = new HashMap<>(1); // 1 record type hardcoded !
            requestItemsMap.put(m_table.getTableName(), keysAndAttrs);

            try
            {
                Map<String, KeysAndAttributes> pendingItemsMap = requestItemsMap;
                while (pendingItemsMap != null && !pendingItemsMap.isEmpty())
                {
                    final BatchGetItemResult batchOfResults = m_ddb.batchGetItem(pendingItemsMap);
                    if (!batchOfResults.getResponses().isEmpty())
                    {
                        final List<Map<String, AttributeValue>> resultsForTable =
                                batchOfResults.getResponses().get(m_table.getTableName());

                        for (final Map<String, AttributeValue> attributes : resultsForTable)
                        {
                            // view_id is stored as a string attribute, so it is parsed back to int
                            // here.
                            final int viewId = Integer.parseInt(attributes.get(HASH_KEY).getS());
                            final Long totalCount = Long.parseLong(attributes.get(TOTAL_COUNT).getN());
                            viewCounts.put(viewId, totalCount);
                        }
                    }
                    pendingItemsMap = batchOfResults.getUnprocessedKeys();
                }
            }
            catch (final AmazonClientException ace)
            {
                // A failed batch is logged and skipped, and the remaining batches still run. Its
                // ids then fall through to the 0 default below.
                m_logger.error(String.format("Error getting view counts for ids %s", viewIdBatch), ace);
            }
        }

        // Default to 0 views for views that don't exist in ddb yet.
        for (final Integer viewId : viewIds)
        {
            // Every requested id appears in the result. Ids with no all-time item, or whose batch
            // failed, map to 0.
            if (!viewCounts.containsKey(viewId))
            {
                viewCounts.put(viewId, 0L);
            }
        }
        return viewCounts;
    }

    /**
     * Increments total and device counters on the all-time, yearly, monthly and daily items for
     * the view. Each item also gets last_viewed and the repository URL. The returned ViewCount
     * holds the new total_count of each item.
     */
    @Instrumented("public.view_analytics.ddb_write")
    @Override
    public ViewCount recordView(
            int viewId,
            String deviceLayout,
            Date viewedAt,
            String workbookRepositoryUrl)
    {
        // Set the last viewed time and the workbook repository URL
        String updateExpressionSetClause =
                "SET #lastviewed = :time, #workbookRepositoryUrl = :workbookRepositoryUrl ";

        //Increment the count
        String updateExpressionAddClause =
                "ADD #total :val ";

        final Map<String, Object> expressionAttributeValues = new HashMap<String, Object>();
        // ADD on a missing item or attribute starts from 0, so the first view of a period creates
        // the item with count 1.
        expressionAttributeValues.put(":val", 1);
        expressionAttributeValues.put(":time", formatDate(m_lastSeenTime, viewedAt));
        expressionAttributeValues.put(":workbookRepositoryUrl", workbookRepositoryUrl);

        final Map<String, String> expressionAttributeNames = new HashMap<String, String>();
        expressionAttributeNames.put("#total", TOTAL_COUNT);
        expressionAttributeNames.put("#lastviewed", LAST_VIEWED);
        expressionAttributeNames.put("#workbookRepositoryUrl", WORKBOOK_REPOSITORY_URL);

        String deviceColumn = null;
        if ("desktop".equalsIgnoreCase(deviceLayout))
        {
            deviceColumn = DESKTOP_COUNT;
        }
        else if ("phone".equalsIgnoreCase(deviceLayout))
        {
            deviceColumn = PHONE_COUNT;
        }
        else if ("tablet".equalsIgnoreCase(deviceLayout))
        {
            deviceColumn = TABLET_COUNT;
        }
        if (deviceColumn != null)
        {
            // This yields "ADD #total :val , #device :val". Both counters reuse :val = 1. An
            // unrecognised or null layout bumps only total_count.
            updateExpressionAddClause = updateExpressionAddClause + ", #device :val";
            expressionAttributeNames.put("#device", deviceColumn);
        }

        final String updateExpressionWithoutExpiration = updateExpressionSetClause + updateExpressionAddClause;
        // Update the all time count range key
        final long allTimeCount = updateAndGet(viewId, ALL_TIME_COUNT_RANGE, updateExpressionWithoutExpiration,
                expressionAttributeNames, expressionAttributeValues);

        // Update the yearly count. The range key has a year in which the views happen.
        final long yearlyCount = updateAndGet(viewId, formatDate(m_yearly, viewedAt), updateExpressionWithoutExpiration,
                expressionAttributeNames, expressionAttributeValues);

        // Monthly and daily entries expire TTL_IN_DAYS after the latest view
        final long viewedAtSeconds = viewedAt.toInstant().getEpochSecond();
        // 150 days is 150 * 86,400 = 12,960,000 seconds.
        final long ttlSeconds = Duration.ofDays(TTL_IN_DAYS).getSeconds();
        final long expirationTime = viewedAtSeconds + ttlSeconds;
        // This is epoch seconds, the unit DynamoDB TTL reads. Each view rewrites it, so an item
        // expires 150 days after its latest view, not its first.
        expressionAttributeValues.put(":expiration", expirationTime);
        expressionAttributeNames.put("#expiration", EXPIRATION_TIME);

        // Build SET clause
        updateExpressionSetClause = updateExpressionSetClause + ", #expiration = :expiration ";

        // The all-time and yearly updates must run before this point. From here on, the shared
        // name and value maps also carry :expiration, so only the monthly and daily items get
        // expiration_time and can be removed by TTL.
        final String updateExpressionWithExpiration = updateExpressionSetClause + updateExpressionAddClause;

        // Update the monthly count. The range key has a year and month.
        final long monthlyCount = updateAndGet(viewId, formatDate(m_monthly, viewedAt), updateExpressionWithExpiration,
                expressionAttributeNames, expressionAttributeValues);

        // Update the daily count. The range key has a year, month and date
        final long dailyCount = updateAndGet(viewId, formatDate(m_daily, viewedAt), updateExpressionWithExpiration,
                expressionAttributeNames, expressionAttributeValues);

        // These are four independent updates, not a transaction. If a later one throws, the
        // earlier counters stay incremented.
        return new ViewCount(allTimeCount, yearlyCount, monthlyCount, dailyCount);
    }

    /**
     * @param viewId the hash key value to be increased
     * @param rangeKeyValue the range key value corresponding to a hash key value
     * @param updateExpression DDB update expression
     * @param expressionAttributeNames placeholder names used in the update expression
     * @param expressionAttributeValues placeholder values used in the update expression
     * @return the updated total hit count of the item.
     */
    Long updateAndGet(
            int viewId,
            Object rangeKeyValue,
            String updateExpression,
            Map<String, String> expressionAttributeNames,
            Map<String, Object> expressionAttributeValues)
    {
        // The hash key is written as the string form of viewId, matching the string keys built for
        // batch reads.
        final UpdateItemSpec updateItemSpec = new UpdateItemSpec()
                .withPrimaryKey(HASH_KEY, Integer.toString(viewId), RANGE_KEY, rangeKeyValue)
                .withUpdateExpression(updateExpression)
                .withNameMap(expressionAttributeNames)
                .withValueMap(expressionAttributeValues)
                .withReturnValues(ReturnValue.UPDATED_NEW);
        final Item returnValue = m_table.updateItem(updateItemSpec).getItem();
        // UPDATED_NEW returns the attributes the expression changed. total_count is always in the
        // ADD clause, so it is present here.
        return returnValue.getNumber(TOTAL_COUNT).longValue();
    }

    private static String formatDate(
            SimpleDateFormat format,
            Date date)
    {
        synchronized (format)
        {
            return format.format(date);
        }
    }

}
