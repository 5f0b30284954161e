package com.elverel.domain.materializedviews.service;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.materializedviews.SheetPerformanceStatsDataModel;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetPerformanceDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSheetPerformanceEntity;
import com.elverel.model.workgroup.service.MaterializedViewSessionService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service to store materialized views performance stats collected from Redis.
 */
@Service
public class MaterializedViewsStatsService {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewsStatsService.class);
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final IMaterializedViewsSheetPerformanceDao m_materializedViewsSheetPerformanceDao;
    private final MaterializedViewSessionService m_materializedViewSessionService;

    private static final String LOAD_TIME_KEY_PREFIX = "vizload_";
    private static final String LOAD_TIME_DATA_SEPARATOR = "_";

    /**
     * Field positions within a viz load entry split on "_".
     */
    private static final int LOAD_TIME_SITE_ID_INDEX = 0;
    private static final int LOAD_TIME_WORKBOOK_ID_INDEX = 1;
    private static final int LOAD_TIME_VIEW_ID_INDEX = 2;
    private static final int LOAD_TIME_MATERIALIZED_VIEWS_FLAG_INDEX = 3;
    private static final int LOAD_TIME_ELAPSED_MS_INDEX = 4;

    private static final String QUERY_BATCH_TIME_KEY_PREFIX = "vizloadquerybatch_";
    private static final String QUERY_BATCH_TIME_DATA_SEPARATOR = "_";

    /**
     * Field positions within a query batch entry split on "_". This layout has no flag field, so
     * elapsed time sits at index 3.
     */
    private static final int QUERY_BATCH_TIME_SITE_ID_INDEX = 0;
    private static final int QUERY_BATCH_TIME_WORKBOOK_ID_INDEX = 1;
    private static final int QUERY_BATCH_TIME_VIEW_ID_INDEX = 2;
    private static final int QUERY_BATCH_TIME_ELAPSED_MS_INDEX = 3;

    private static final String DATE_TIME_MINUTE_FORMATTER = "yyyy-MM-dd'T'HH:mm";
    private static final String DAY_FORMATTER = "dd/MM/yyyy";
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern(DATE_TIME_MINUTE_FORMATTER);
    private static final SimpleDateFormat SIMPLE_DAY_FORMATTER = new SimpleDateFormat(DAY_FORMATTER);

    /**
     * At most 14 minutes back are examined in one run, counted from the captured start time.
     */
    private static final int MAX_MINUTES_TO_PROCESS = 15;
    /**
     * Compared against the combined viz load and query batch count, not per type.
     */
    private static final int RECORDS_FETCH_LIMIT_PER_BATCH = 10000;
    /**
     * Minutes up to and including this one are processed regardless of the record count.
     */
    private static final int MIN_MINUTES_TO_PROCESS = 8;

    /**
     * The per-batch bound is inclusive, so one batch can take up to 500 entries. For example, a
     * first batch runs over indexes 0 to 499.
     */
    private static final int MAX_DB_INSERTIONS_SIZE_PER_BATCH = 499;

    private static final String PERFORMANCE_STATS_DEFAULT_SEPARATOR = "_";

    enum SheetPerformanceStatsType {
        VizLoad("vizLoad"),
        QueryBatch("queryBatch");

        private final String m_value;

        SheetPerformanceStatsType(String value) {
            this.m_value = value;
        }

        public String getValue() {
            return m_value;
        }
    }

    /**
     * Constructor to set dependencies.
     */
    @Autowired
    public MaterializedViewsStatsService(ISingleSiteQueryHandler singleSiteQueryHandler,
                                         IMaterializedViewsSheetPerformanceDao materializedViewsSheetPerformanceDao,
                                         MaterializedViewSessionService materializedViewSessionService)
    {
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_materializedViewsSheetPerformanceDao = materializedViewsSheetPerformanceDao;
        m_materializedViewSessionService = materializedViewSessionService;
    }

    /**
     * Process the sheet performance - sheet loading time/query batch elapse time
     */
    public void processSheetPerformanceStats()
    {
        // The pair's left side fetches a key's entries and the right side deletes that key.
        // Whether and when this runs is up to persistPerformanceStats.
        m_materializedViewSessionService.persistPerformanceStats(new Consumer<ImmutablePair<Function<String, List<String>>, Consumer<String>>>() {
            @Override
            public void accept(ImmutablePair<Function<String, List<String>>, Consumer<String>> redisMethods) {
                computeSheetPerformanceStatsFromRedis(redisMethods.left, redisMethods.right);
            }
        });
    }

    /**
     * Compute Sheet Performance Stats From Redis
     * Keep popping out the viz load time and query batch time data from redis
     * and also aggregate the popped out viz load data and query batch data according to
     * site id, workbook id, view id, day, and materialized views flag
     * [viz load time]: longest load time in seconds
     * [query batch time]: sum of all query batch times in seconds, total number of query batch
     *
     * Keep popping datas out of redis, one minute at a time, until the max minutes to process is reached,
     * or the min minutes to process have passed and the number of processed records is greater than the fetch limit
     *
     * @param redisDataFetcher fetch redis data
     * @param redisDataDeleter delete redis data
     */
    void computeSheetPerformanceStatsFromRedis(Function<String, List<String>> redisDataFetcher, Consumer<String> redisDataDeleter)
    {
        int recordsProcessedCount = 0;
        int vizLoadRecordsProcessedCount = 0;
        int queryBatchRecordsProcessedCount = 0;
        // Captured once so every minute offset is measured from the same instant, even if
        // processing crosses a minute boundary.
        LocalDateTime currentTime = LocalDateTime.now();
        // Starting at 1 skips the current minute, whose key may still be receiving entries.
        int processedMinutesCount = 1;
        // Minutes 1 to 8 are always read. Minutes 9 to 14 are read only while the running total
        // stays at or below 10000 records, and minute 15 is never reached. For example, 12000
        // records in the first three minutes still lets minutes 4 to 8 run, and the loop then
        // stops before minute 9.
        while( processedMinutesCount < MAX_MINUTES_TO_PROCESS && (processedMinutesCount <= MIN_MINUTES_TO_PROCESS || recordsProcessedCount <= RECORDS_FETCH_LIMIT_PER_BATCH) ) {
            try {
                LocalDateTime computedLocalDateTimeForRedisKeyCheck = currentTime.minusMinutes(processedMinutesCount);
                vizLoadRecordsProcessedCount += computePerformanceStats(computedLocalDateTimeForRedisKeyCheck, redisDataFetcher, redisDataDeleter, SheetPerformanceStatsType.VizLoad);
                queryBatchRecordsProcessedCount += computePerformanceStats(computedLocalDateTimeForRedisKeyCheck, redisDataFetcher, redisDataDeleter, SheetPerformanceStatsType.QueryBatch);
                // Recomputed after each minute because the loop condition reads the combined
                // total.
                recordsProcessedCount = vizLoadRecordsProcessedCount + queryBatchRecordsProcessedCount;
            } catch (Exception ex) {
                S_LOGGER.error( "tableau-materialized-views: Unexpected error occurred during performance stats processing, " +
                                "processed records count: {}, viz load stats processed: {}, query batch stats processed: {} ",
                                recordsProcessedCount, vizLoadRecordsProcessedCount, queryBatchRecordsProcessedCount, ex );
            }
            processedMinutesCount++;
        }
        if (recordsProcessedCount > 0) {  //processed records, use INFO level
            S_LOGGER.info( "tableau-materialized-views: Total number of performance stats records processed: {}, " +
                            "viz load stats processed: {}, query batch stats processed: {} ",
                            recordsProcessedCount, vizLoadRecordsProcessedCount, queryBatchRecordsProcessedCount);
        } else { //if no records were processed, log debug
            S_LOGGER.debug( "tableau-materialized-views: Viz load stats processed: {}, Query batch stats processed: {} ",
                            vizLoadRecordsProcessedCount, queryBatchRecordsProcessedCount);
        }
    }

    /**
     * Compute sheet performance status with the provided sheet performance stats type
     *
     * Create a map to hold the key structure {SiteId, WorkbookId, ViewId, HadMaterializedStatus, Day} and value
     * {ImmutablePair<Count of viz req data, Value of viz req data (time or query)>} for each vizzes loaded within the
     * [COMPUTED TIME RANGE] time range, and pop out [COMPUTED TIME RANGE] level viz loading stats datas from Redis store,
     * then aggregate all those viz loading stats data into the map
     *
     * @param computedLocalDateTimeForRedisKeyCheck time for checking which time range of viz loading data needed to be retrieved
     * @param redisDataFetcher fetch redis data
     * @param redisDataDeleter delete redis data
     * @param sheetPerformanceStatsType type viz status stats of sheet performance
     */
    private int computePerformanceStats(LocalDateTime computedLocalDateTimeForRedisKeyCheck,
                                         Function<String, List<String>> redisDataFetcher, Consumer<String> redisDataDeleter,
                                         SheetPerformanceStatsType sheetPerformanceStatsType) throws ParseException
    {
        // Entries merge only where their keys compare equal, which covers site, workbook, view,
        // flag and day.
        HashMap<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>> sheetPerformanceStatsMap = new HashMap<>();
        int performanceStatsProcessedCount = 0;
        StringBuilder sheetPerformanceStatsKey = new StringBuilder();
        String currentTsMinute = computedLocalDateTimeForRedisKeyCheck.format(DATE_TIME_FORMATTER);
        if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.VizLoad)) {
            sheetPerformanceStatsKey.append(LOAD_TIME_KEY_PREFIX);
        } else if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.QueryBatch)) {
            sheetPerformanceStatsKey.append(QUERY_BATCH_TIME_KEY_PREFIX);
        }
        // Non-empty for both current types. A type added without its own prefix would be skipped
        // here and report 0 records.
        if (!sheetPerformanceStatsKey.toString().isEmpty()) {
            sheetPerformanceStatsKey.append(currentTsMinute);
            // The key is the prefix followed by the minute in yyyy-MM-dd'T'HH:mm form. A null
            // result means the minute has no data and counts as 0.
            List<String> performanceStatsDataList = redisDataFetcher.apply(sheetPerformanceStatsKey.toString());
            if (performanceStatsDataList != null) {
                try {
                    //since the data for this minute key should be picked out from the Redis store,so aggregate them
                    aggregateSheetPerformanceStatsPerMinute(performanceStatsDataList, sheetPerformanceStatsMap, sheetPerformanceStatsType);
                    // Counts every fetched entry, including those skipped as invalid. It is set
                    // only after aggregation succeeds, so a failing minute adds nothing to the
                    // caller's totals.
                    performanceStatsProcessedCount = performanceStatsDataList.size();
                } finally {
                    // The key is deleted even when aggregation throws, so a minute holding a
                    // malformed entry (for example a digit string too large for int) is dropped
                    // for good rather than retried on the next run.
                    redisDataDeleter.accept(sheetPerformanceStatsKey.toString());
                }
            }
        }
        return performanceStatsProcessedCount;
    }

    /**
     * Aggregate sheet performance status from provided datas from Redis store.
     *
     * For each of the viz req entry split from Redis store raw data, it uses customized separator.
     *
     * Put aggregated viz loading data information into a map, where keys are the same viz
     * loading data req (site id, workbook id, view id, hadMaterializedStatus flag and day),
     * and the value is:
     *
     * For viz load stats:
     *
     *  have duplicates viz loading requests, keep the one with greater time value
     *
     * For query batch stats, just sum it up and count the number of query batches
     *
     * @param performanceStatsDataList viz req list
     * @param sheetPerformanceStatsMap aggregated sheet performance status map
     * @param sheetPerformanceStatsType type name stats for sheet performance related viz and batch of query
     */
    void aggregateSheetPerformanceStatsPerMinute(List<String> performanceStatsDataList,
                                                  HashMap<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>> sheetPerformanceStatsMap,
                                                  SheetPerformanceStatsType sheetPerformanceStatsType)
        throws ParseException
    {
        for ( String performanceStatsData : performanceStatsDataList ) {
            final String[] performanceStatsDataSplit = performanceStatsData.split(getPerformanceStatsSeparator(sheetPerformanceStatsType));
            if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.QueryBatch)) {  // is query batch data
                if (isReceivedQueryBatchDataInvalid(performanceStatsDataSplit)) {  //skip invalid data
                    continue;
                }
                aggregateQueryBatchStats(performanceStatsDataSplit, sheetPerformanceStatsMap);
            }
            else if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.VizLoad)) { //is viz load data
                if (isReceivedVizLoadDataInvalid(performanceStatsDataSplit)) { //skip invalid data
                    continue;
                }
                aggregateVizLoadStats(performanceStatsDataSplit, sheetPerformanceStatsMap);
            }
        }
        // Each minute's map is written before the next minute is fetched, so persisted totals grow
        // one minute and one type at a time.
        updateSheetPerformanceStats(sheetPerformanceStatsMap, sheetPerformanceStatsType);
    }

    /**
     * Aggregate viz loading time stats
     *
     * take the maximum load time if duplicated, with a load count of 1
     */
    private void aggregateVizLoadStats(String[] performanceStatsDataSplit,
                                        HashMap<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>> vizLoadStatsMap) throws ParseException
    {
        final SheetPerformanceStatsDataModel sheetPerformanceStatsDataModel = constructVizLoadStatsDataModel(performanceStatsDataSplit);
        double maxElapsedTime;
        if (vizLoadStatsMap.containsKey(sheetPerformanceStatsDataModel)) {
            //if it is a duplicate viz load request for the same time slice, take only the longest viz load time
            maxElapsedTime = Math.max( vizLoadStatsMap.get(sheetPerformanceStatsDataModel).getRight(),
                                       convertMillisToSec(performanceStatsDataSplit[LOAD_TIME_ELAPSED_MS_INDEX]) );
        } else {
            maxElapsedTime = convertMillisToSec(performanceStatsDataSplit[LOAD_TIME_ELAPSED_MS_INDEX]);
        }
        // The count is always 1, whatever the number of duplicates. Each distinct key adds one
        // load per minute to the stored load count. For example, loads of 1200 ms and 3400 ms for
        // one key give (1, 3.4).
        vizLoadStatsMap.put(sheetPerformanceStatsDataModel, new ImmutablePair<>(1, maxElapsedTime));
    }

    private double convertMillisToSec(String elapsedTimeInMillis)
    {
        // Milliseconds to seconds as a double. For example, "1500" becomes 1.5.
        return Double.parseDouble(elapsedTimeInMillis) / 1000;
    }

    /**
     * Aggregate query batch time stats
     *
     * add up query batch time if duplicated, and keep track of number of query batch time
     */
    private void aggregateQueryBatchStats(String[] performanceStatsDataSplit,
                                           HashMap<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>> queryBatchStatsMap) throws ParseException
    {
        final SheetPerformanceStatsDataModel sheetPerformanceStatsDataModel = constructQueryBatchStatsDataModel(performanceStatsDataSplit);
        // Both time and count accumulate. For example, batches of 500 ms and 1500 ms for one key
        // give (2, 2.0).
        if (queryBatchStatsMap.containsKey(sheetPerformanceStatsDataModel)) {
            //if it is a duplicate query batch time req for the same time slice, add up its running time
            queryBatchStatsMap.put(sheetPerformanceStatsDataModel,
                                    new ImmutablePair<>(queryBatchStatsMap.get(sheetPerformanceStatsDataModel).getLeft() + 1,
                                    queryBatchStatsMap.get(sheetPerformanceStatsDataModel).getRight() +
                                    convertMillisToSec(performanceStatsDataSplit[QUERY_BATCH_TIME_ELAPSED_MS_INDEX])));
        } else {
            queryBatchStatsMap.put(sheetPerformanceStatsDataModel,
                                    new ImmutablePair<>(1, convertMillisToSec(performanceStatsDataSplit[QUERY_BATCH_TIME_ELAPSED_MS_INDEX])));
        }
    }

    /**
     * Both types split on "_". The index constants above assume this, so changing a separator also
     * means revisiting those layouts.
     */
    private String getPerformanceStatsSeparator(SheetPerformanceStatsType sheetPerformanceStatsType)
    {
        switch (sheetPerformanceStatsType) {
            // Any other type falls through to the query batch separator.
            default:
            case QueryBatch:
                return PERFORMANCE_STATS_DEFAULT_SEPARATOR;
            case VizLoad:
                return PERFORMANCE_STATS_DEFAULT_SEPARATOR;
        }
    }

    private SheetPerformanceStatsDataModel constructQueryBatchStatsDataModel(String[] queryBatchStatsDataSplit) throws ParseException
    {
        // The materialized status is fixed at 0. Query batch totals therefore never land on a row
        // whose flag is nonzero, while viz load totals for flag 1 go to a separate row.
        return new SheetPerformanceStatsDataModel(Integer.parseInt(queryBatchStatsDataSplit[QUERY_BATCH_TIME_SITE_ID_INDEX]),
                                                  Integer.parseInt(queryBatchStatsDataSplit[QUERY_BATCH_TIME_WORKBOOK_ID_INDEX]),
                                                  Integer.parseInt(queryBatchStatsDataSplit[QUERY_BATCH_TIME_VIEW_ID_INDEX]),
                                                  // query batch data carries no materialized status, so it is always 0
                                                  (short)0,
                                                  SIMPLE_DAY_FORMATTER.parse(SIMPLE_DAY_FORMATTER.format(new Date())));
    }

    private SheetPerformanceStatsDataModel constructVizLoadStatsDataModel(String[] vizLoadStatsDataSplit) throws ParseException
    {
        // The day is taken from the processing time, not from the minute in the key. Formatting
        // and then parsing with dd/MM/yyyy truncates to 00:00 of the current day in the default
        // time zone. An entry from just before midnight that is processed after midnight is filed
        // under the new day.
        return new SheetPerformanceStatsDataModel(Integer.parseInt(vizLoadStatsDataSplit[LOAD_TIME_SITE_ID_INDEX]),
                                                  Integer.parseInt(vizLoadStatsDataSplit[LOAD_TIME_WORKBOOK_ID_INDEX]),
                                                  Integer.parseInt(vizLoadStatsDataSplit[LOAD_TIME_VIEW_ID_INDEX]),
                                                  (short) Integer.parseInt(vizLoadStatsDataSplit[LOAD_TIME_MATERIALIZED_VIEWS_FLAG_INDEX]),
                                                  SIMPLE_DAY_FORMATTER.parse(SIMPLE_DAY_FORMATTER.format(new Date())));
    }

    private boolean isReceivedQueryBatchDataInvalid(String[] queryBatchDataSplit)
    {
       // Expects exactly siteId_workbookId_viewId_elapsedMs. The rules match the viz load check,
       // but there is no materialized flag.
       return null == queryBatchDataSplit || queryBatchDataSplit.length != 4
                || !StringUtils.isNumeric(queryBatchDataSplit[QUERY_BATCH_TIME_SITE_ID_INDEX])
                || !StringUtils.isNumeric(queryBatchDataSplit[QUERY_BATCH_TIME_WORKBOOK_ID_INDEX])
                || !StringUtils.isNumeric(queryBatchDataSplit[QUERY_BATCH_TIME_VIEW_ID_INDEX])
                || !StringUtils.isNumeric(queryBatchDataSplit[QUERY_BATCH_TIME_ELAPSED_MS_INDEX])
                || queryBatchDataSplit[QUERY_BATCH_TIME_SITE_ID_INDEX].length() == 0
                || queryBatchDataSplit[QUERY_BATCH_TIME_WORKBOOK_ID_INDEX].length() == 0
                || queryBatchDataSplit[QUERY_BATCH_TIME_VIEW_ID_INDEX].length() == 0
                || queryBatchDataSplit[QUERY_BATCH_TIME_ELAPSED_MS_INDEX].length() == 0
                || Integer.parseInt(queryBatchDataSplit[QUERY_BATCH_TIME_ELAPSED_MS_INDEX]) <= 0;
    }

    private boolean isReceivedVizLoadDataInvalid(String[] vizLoadDataSplit)
    {
        // Expects exactly siteId_workbookId_viewId_flag_elapsedMs. String.split drops trailing
        // empty fields, so "1_2_3_1_" yields 4 parts and is rejected. The length checks catch
        // empty fields, which this library's isNumeric accepts. Digits-only also rejects negative
        // and decimal values, and an elapsed time of 0 is rejected.
        return null == vizLoadDataSplit || vizLoadDataSplit.length != 5
                || !StringUtils.isNumeric(vizLoadDataSplit[LOAD_TIME_SITE_ID_INDEX])
                || !StringUtils.isNumeric(vizLoadDataSplit[LOAD_TIME_WORKBOOK_ID_INDEX])
                || !StringUtils.isNumeric(vizLoadDataSplit[LOAD_TIME_VIEW_ID_INDEX])
                || !StringUtils.isNumeric(vizLoadDataSplit[LOAD_TIME_MATERIALIZED_VIEWS_FLAG_INDEX])
                || !StringUtils.isNumeric(vizLoadDataSplit[LOAD_TIME_ELAPSED_MS_INDEX])
                || vizLoadDataSplit[LOAD_TIME_SITE_ID_INDEX].length() == 0
                || vizLoadDataSplit[LOAD_TIME_WORKBOOK_ID_INDEX].length() == 0
                || vizLoadDataSplit[LOAD_TIME_VIEW_ID_INDEX].length() == 0
                || vizLoadDataSplit[LOAD_TIME_MATERIALIZED_VIEWS_FLAG_INDEX].length() == 0
                || vizLoadDataSplit[LOAD_TIME_ELAPSED_MS_INDEX].length() == 0
                || Integer.parseInt(vizLoadDataSplit[LOAD_TIME_ELAPSED_MS_INDEX]) <= 0;
    }

    /**
     * Updates the sheet performance stats with new data including number of records and time
     *
     * Iterates through the map in batches bounded by MAX_DB_INSERTIONS_SIZE_PER_BATCH,
     * persisting each batch separately.
     *
     * @param sheetPerformanceStatsMap map with all the viz status service requests
     * @param sheetPerformanceStatsType type for which stats computation has to be done
     */
    private void updateSheetPerformanceStats(HashMap<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>> sheetPerformanceStatsMap,
                                              SheetPerformanceStatsType sheetPerformanceStatsType)
    {
       final Set<Map.Entry<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>>> sheetPerformanceStatsMapEntrySet = sheetPerformanceStatsMap.entrySet();
       final Iterator<Map.Entry<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>>> sheetPerformanceStatsMapIterator = sheetPerformanceStatsMapEntrySet.iterator();
       int batchStartIndex = 0;
       int batchEndIndex = 0;
       // The iterator is shared across batches, so each call resumes where the previous one
       // stopped. An empty map never enters the loop and persists nothing.
       while (sheetPerformanceStatsMapIterator.hasNext() && batchEndIndex != sheetPerformanceStatsMap.size()) {
           batchEndIndex = Math.min(batchStartIndex + MAX_DB_INSERTIONS_SIZE_PER_BATCH, sheetPerformanceStatsMap.size());
           persistSheetPerformanceStatsByBatch(sheetPerformanceStatsMapIterator, batchStartIndex, batchEndIndex, sheetPerformanceStatsType);
           batchStartIndex = batchEndIndex + 1;
       }
    }

    /**
     * Persist sheet performance status stats in the given batch each time
     * @param sheetPerformanceStatsMapIterator iterator over the sheet performance status stats map
     * @param batchStartIndex index for batch start
     * @param batchEndIndex index for batch end
     * @param sheetPerformanceStatsType type for which stats computation has to be done
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void persistSheetPerformanceStatsByBatch(Iterator<Map.Entry<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>>> sheetPerformanceStatsMapIterator,
                                                     int batchStartIndex,
                                                     int batchEndIndex,
                                                     SheetPerformanceStatsType sheetPerformanceStatsType)
    {
        // The start index counts entries handed over in this batch, and the bound includes its
        // end.
        while (batchStartIndex <= batchEndIndex && sheetPerformanceStatsMapIterator.hasNext()) {
            final Map.Entry<SheetPerformanceStatsDataModel, ImmutablePair<Integer, Double>> sheetPerformanceStatsMapEntry = sheetPerformanceStatsMapIterator.next();
            final SheetPerformanceStatsDataModel sheetPerformanceStatsDataModelEntry = sheetPerformanceStatsMapEntry.getKey();
            persistSheetPerformanceStats(sheetPerformanceStatsDataModelEntry.getSiteId(),
                    sheetPerformanceStatsDataModelEntry.getWorkbookId(),
                    sheetPerformanceStatsDataModelEntry.getViewId(),
                    sheetPerformanceStatsDataModelEntry.getHadMaterializedStatus(),
                    sheetPerformanceStatsDataModelEntry.getDayTimestamp(),
                    sheetPerformanceStatsMapEntry.getValue(),
                    sheetPerformanceStatsType);
            batchStartIndex++;
        }
    }

    private void persistSheetPerformanceStats(int siteId,
                                               int workbookId,
                                               int viewId,
                                               short materializedStatus,
                                               Date dayTimestamp,
                                               ImmutablePair<Integer, Double> sheetPerformanceStatsTypePair,
                                               SheetPerformanceStatsType sheetPerformanceStatsType) {
        // The lookup runs under the row's own site id. Rows are matched on all five fields,
        // including the day.
        final MaterializedViewsSheetPerformanceEntity fetchedMaterializedViewsSheetPerformanceEntity =
                m_singleSiteQueryHandler.makeSingleSiteQuery(siteId,
                        () -> m_materializedViewsSheetPerformanceDao.findByFields(siteId, workbookId, viewId, materializedStatus, dayTimestamp));

        // Values for an existing row are added to its stored totals, not replacing them. A row
        // therefore accumulates every processed minute for that site, workbook, view, flag and
        // day.
        if (null != fetchedMaterializedViewsSheetPerformanceEntity) {
            if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.VizLoad))
            {
                fetchedMaterializedViewsSheetPerformanceEntity.setTotalLoadTimeInSeconds( fetchedMaterializedViewsSheetPerformanceEntity.getTotalLoadTimeInSeconds() +
                                                                                                             sheetPerformanceStatsTypePair.getValue() );
                fetchedMaterializedViewsSheetPerformanceEntity.setLoadCount( fetchedMaterializedViewsSheetPerformanceEntity.getLoadCount() +
                                                                                                   sheetPerformanceStatsTypePair.getKey() );
            }
            else if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.QueryBatch))
            {
                fetchedMaterializedViewsSheetPerformanceEntity.setTotalQueryBatchTimeInSeconds( fetchedMaterializedViewsSheetPerformanceEntity.getTotalQueryBatchTimeInSeconds() +
                                                                                                sheetPerformanceStatsTypePair.getValue() );
                fetchedMaterializedViewsSheetPerformanceEntity.setQueryBatchCount( fetchedMaterializedViewsSheetPerformanceEntity.getQueryBatchCount() +
                                                                                                     sheetPerformanceStatsTypePair.getKey() );
            }
        }
        else {
            // The first data for a key creates the row. Only the pair of fields for the given type
            // is set.
            final MaterializedViewsSheetPerformanceEntity materializedViewsSheetPerformanceEntity = new MaterializedViewsSheetPerformanceEntity();

            materializedViewsSheetPerformanceEntity.setSiteId(siteId);
            materializedViewsSheetPerformanceEntity.setWorkbookId(workbookId);
            materializedViewsSheetPerformanceEntity.setViewId(viewId);
            materializedViewsSheetPerformanceEntity.setMaterializedStatus(materializedStatus);
            materializedViewsSheetPerformanceEntity.setDayTimestamp(dayTimestamp);

            if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.VizLoad))
            {
                materializedViewsSheetPerformanceEntity.setTotalLoadTimeInSeconds(sheetPerformanceStatsTypePair.getValue());
                materializedViewsSheetPerformanceEntity.setLoadCount(sheetPerformanceStatsTypePair.getKey());
            }
            else if (sheetPerformanceStatsType.equals(SheetPerformanceStatsType.QueryBatch))
            {
                materializedViewsSheetPerformanceEntity.setTotalQueryBatchTimeInSeconds(sheetPerformanceStatsTypePair.getValue());
                materializedViewsSheetPerformanceEntity.setQueryBatchCount(sheetPerformanceStatsTypePair.getKey());
            }

            m_materializedViewsSheetPerformanceDao.persist(materializedViewsSheetPerformanceEntity);
        }
    }
}
