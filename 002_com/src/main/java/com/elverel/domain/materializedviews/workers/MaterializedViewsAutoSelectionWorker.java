package com.elverel.domain.materializedviews.workers;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.materializedviews.MaterializedViewsConfigurations;
import com.elverel.domain.materializedviews.service.IMaterializedViewService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This worker performs automatic materializations of sheets using an S3 bucket which has the list of sheets to enable or disable.
 */
@Component
@ConditionalOnAppConfiguration(key = "materializedViews.AutoSelectionOn")
public class MaterializedViewsAutoSelectionWorker extends AbstractWorker
{
    private String m_materializedViewsHeatmapBucket = null;
    private String m_enableObjectListFileName = null;
    private String m_disableObjectListFileName = null;
    private String m_awsRegion = null;
    private final IMaterializedViewService m_materializedViewService;
    private final IAppConfig m_app;
    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaterializedViewsAutoSelectionWorker.class);
    private static final String EOF = "EOF";
    private static final String AWS_REGION_KEY = "aws_region";

    private MaterializedViewsConfigurations m_materializedViewsConfigs = null;

    public MaterializedViewsAutoSelectionWorker(final IBackgroundJobService backgroundJobService, final
                        ILocalizedStrings localizedStrings, IInternationalizationService i18nService,
                        IMaterializedViewService materializedViewService, IAppConfig app)
    {
        super(backgroundJobService, localizedStrings, i18nService);
        m_materializedViewService = materializedViewService;
        m_app = app;
        // Configs are read once at construction; every later run uses this same reference.
        m_materializedViewsConfigs = m_materializedViewService.getMaterializedViewsConfigs();

    }

    /**
     * Kick off MaterializedViewsAutoSelectionWorker job to automatically select objects based on heatmap list stored s3 bucket.
     * @param params parameters
     */
    @Instrumented("worker.materializedViewsAutoSelection.execute")
    @Trace(dispatcher = true, metricName = "worker.materializedViewsAutoSelection.execute")
    @Override
    public void execute(final Object ... params) throws Exception
    {
            // The two steps are independent: a failure in disabling inactive workbooks does not
            // stop the list update. Exceptions are only logged as warnings and never rethrown, so
            // the job itself does not fail.
            try
            {
                m_materializedViewService.disableInactiveWorkbooks();
            } catch (Exception ex)
            {
                S_LOGGER.warn("tableau-materialized-views: errors while disabling inactive workbooks: " + ex.getMessage());
            }
            try
            {
                fetchObjectsAndUpdateMaterializationStates();
            } catch (Exception ex)
            {
                S_LOGGER.warn("tableau-materialized-views: errors while updating object states using auto selection: " + ex.getMessage());
            }
    }

    /**
     * Composite s3 bucket names and heatmap object list file names based on info of pod id, pod universe, aws account id, and aws region, and
     * heat map format version to use in the urls of requests for listing and fetching the heatmap bucket objects.
     */
    private void composeS3BucketAndObjectListFileNames(){
        if(m_materializedViewsConfigs == null){
            S_LOGGER.warn("tableau-materialized-views: auto selection returned due to config in auto selection is null");
            return;
        }
        String podId = m_materializedViewsConfigs.getPodId();
        String podUniverse = m_materializedViewsConfigs.getPodUniverse();
        String materializedViewsAWSAcctId = m_materializedViewsConfigs.getAWSAccountID();
        m_awsRegion = findAWSRegion();
        // Names are assigned only after every input is present. On an early return the fields keep
        // whatever an earlier run set, or null on the first run, and bucketOrFileNamesInvalid
        // checks them next.
        if(podId == null || podUniverse == null || m_awsRegion == null || materializedViewsAWSAcctId == null){
            S_LOGGER.warn("tableau-materialized-views: auto selection returned due to podId: {}, podUniverse: {}, awsRegion: {}, materializedViewsAWSAcctId: {}",podId, podUniverse, m_awsRegion, materializedViewsAWSAcctId);
            return;
        }
        String shortRegionString = shortenAWSRegion(m_awsRegion);
        // Bucket is "<prefix>-<account id>-<universe>-<short region>", for example
        // "<prefix>-<account id>-<universe>-ue1" in us-east-1. File names are "<podId>_<format
        // version>_on.txt" and "..._off.txt".
        m_materializedViewsHeatmapBucket = String.format("%s-%s-%s-%s", m_materializedViewsConfigs.getHeatmapS3BucketNamePrefix(), materializedViewsAWSAcctId, podUniverse, shortRegionString);
        m_enableObjectListFileName = String.format("%s_%s_on.txt", podId, m_materializedViewsConfigs.getHeatMapFileFormatVersion());
        m_disableObjectListFileName = String.format("%s_%s_off.txt", podId, m_materializedViewsConfigs.getHeatMapFileFormatVersion());
    }

    /**
     * Find the AWS region from the app configuration. If not found in the app configuration, find from sdk.
     * @return name of the AWS region
     */
    private String findAWSRegion(){
        String regionString = null;
        // The app configuration wins over the SDK lookup. The SDK region is used only when the
        // aws_region key is absent.
        Optional<String> region = m_app.getProperty(AWS_REGION_KEY, String.class);
        regionString = region.orElse(null);
        if(regionString != null){
            return regionString;
        }
        // Returns null when not running where the SDK can detect a region. Callers treat that as
        // "skip auto selection".
        Region currentRegion = Regions.getCurrentRegion();
        if(currentRegion != null){
            regionString = currentRegion.getName();
            S_LOGGER.info("tableau-materialized-views: auto selection gets aws region: {} from sdk",regionString);
            return regionString;
        }
        return null;
    }

    /**
     * Take a region string like "us-east-1" and get its abbreviation. Here "us-east-1"'s abbreviation is "ue1".
     * @param awsRegion the aws region full name.
     * @return The abbreviated aws region.
     */
    private String shortenAWSRegion(String awsRegion){
        String[] parts = awsRegion.split("-");
        StringBuilder stringBuilder = new StringBuilder();
        // Takes the first character of each dash-separated part, so "eu-west-2" becomes "ew2".
        for(String part: parts){
            stringBuilder.append(part.charAt(0));
        }
        return stringBuilder.toString();
    }

    /**
     * MaterializedViewsAutoSelectionWorker is not required to run during the site is suspended.
     * @param strings parameter array
     * @return true if we should run this worker, false otherwise
     */
    @Override
    public boolean runIfSiteSuspended(final Object... strings) { return false; }

    /**
     * Adds the task to the background job queue
     *
     * @param task the task to add
     */
    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        // Checked only when assertions are enabled; otherwise any task type queues this job.
        assert task.getType() == ITask.TaskType.MaterializedViewsAutoSelectionWorkerTask;
        S_LOGGER.debug("tableau-materialized-views: adding background job for materialized views auto selection worker to background job queue");
        m_backgroundJobService.queueJob(BackgroundJobType.MaterializedViewsAutoSelectionWorker);
    }

    /**
     * Get the job type to be implemented by this worker, need to override
     *
     * @return the job type implemented by this worker
     */
    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.MaterializedViewsAutoSelectionWorker;
    }

    /**
     * Fetch the materialized views enable/disable lists from s3buckets and call domain to process the enable/disable lists.
     */
    private void fetchObjectsAndUpdateMaterializationStates(){
        // Checked before composing names, so no S3 call is made outside online or public
        // environments or without configs.
        if(!shouldRunAutoSelectionWorker()){
            S_LOGGER.info("tableau-materialized-views: auto selection returned due to shouldRunAutoSelectionWorker returned false");
            return;
        }
        composeS3BucketAndObjectListFileNames();
        if(bucketOrFileNamesInvalid(m_materializedViewsHeatmapBucket, m_enableObjectListFileName, m_disableObjectListFileName)){
            S_LOGGER.warn("tableau-materialized-views: auto selection returned due to invalid bucket or file names");
            return;
        }
        // The disable list is applied first and the enable list second. For an object named in
        // both lists, the enable update is the one that runs last. Each list keeps its own read
        // timestamp, so one can run while the other is skipped as unchanged.
        updateMaterializedViewsStateForObjects(m_disableObjectListFileName, IMaterializedViewService.ObjectUpdateType.DISABLE);
        updateMaterializedViewsStateForObjects(m_enableObjectListFileName, IMaterializedViewService.ObjectUpdateType.ENABLE);
    }

    /**
     * Check if the bucket or file names are invalid
     * @param bucket is the bucket name
     * @param enableFile is the enable materialized views list file name
     * @param disableFile is the disable materialized views list file name
     * @return true if the bucket or any file name is invalid.
     */
    private boolean bucketOrFileNamesInvalid(String bucket, String enableFile, String disableFile){
        if(bucket == null || bucket.trim().isEmpty()) {
            S_LOGGER.warn("tableau-materialized-views: invalid s3 bucket: {}", getStringRepresentationForEmptyValue(bucket));
            return true;
        }
        if(enableFile == null || enableFile.trim().isEmpty()){
            S_LOGGER.warn("tableau-materialized-views: invalid enable file name: {}", getStringRepresentationForEmptyValue(enableFile));
            return true;
        }
        if(disableFile == null || disableFile.trim().isEmpty()){
            S_LOGGER.warn("tableau-materialized-views: invalid disable file name: {}", getStringRepresentationForEmptyValue(disableFile));
            return true;
        }
        // the bucket and files names are valid.
        return false;
    }

    private String getStringRepresentationForEmptyValue(String str){
        // Used only for names already known to be null or blank, so any non-null value prints as
        // "<empty_string>".
        return str == null ? "null": "<empty_string>";
    }

    /**
     * Fetch  the object list from s3 bucket and update the objects materialization states accordingly
     * @param s3FileName the name of file in s3 bucket
     * @param updateType value would be "enable" or "disable"
     */
    protected void updateMaterializedViewsStateForObjects(String s3FileName, IMaterializedViewService.ObjectUpdateType updateType){
        S3ObjectWrapper s3Object = getS3Object(s3FileName);
        // A null S3Object from getObject still yields a wrapper, which isValid rejects because it
        // has no stream or timestamp.
        if(s3Object == null || !s3Object.isValid()){
            S_LOGGER.warn("tableau-materialized-views: auto selection returned due to invalid s3 object: {}", s3FileName);
            return;
        }
        Date lastUpdatedTimestamp = m_materializedViewService.getAutoSelectionListLastReadTimestamp(updateType);
        // If object has been modified, process it.
        if(lastUpdatedTimestamp == null || s3Object.getLastModifiedTimestamp().after(lastUpdatedTimestamp) ) {
            Map<Integer, Set<Integer>> siteIdObjectIdsMap = fetchSiteIdsObjectIds(s3Object.getContentStream());
            // An empty map is still passed to the service; only the log line is skipped.
            if(!siteIdObjectIdsMap.isEmpty()){
                S_LOGGER.info("tableau-materialized-views: changing state of objects listed in bucket {} file {}", m_materializedViewsHeatmapBucket, s3FileName);
            }
            // Stays 0 if the service call throws, so the log in finally then reports 0 updated
            // objects.
            int numOfUpdatedObjects = 0;
            try {
                numOfUpdatedObjects = m_materializedViewService.updateMaterializedViewsStateForObjects(siteIdObjectIdsMap, updateType);
            } catch (Exception ex){
                S_LOGGER.error("tableau-materialized-views: unable to {} objects. Exception: {}",updateType.value(), ex.getMessage());
                return;
            } finally {
                S_LOGGER.info("tableau-materialized-views: {}d {} objects given in s3 file: {}", updateType.value(), numOfUpdatedObjects, s3FileName);
            }
            try {
                // Stores the S3 object's own last-modified time, not the current time, so the next
                // comparison runs against the same clock as the upload. It has its own try so a
                // save failure is logged without leaving this method.
                m_materializedViewService.setAutoSelectionListLastReadTimestamp(updateType, s3Object.getLastModifiedTimestamp());
                S_LOGGER.info("tableau-materialized-views: set auto selection worker last read time for {} list to {}", updateType.value(), s3Object.getLastModifiedTimestamp().toString() );
            } catch (Exception ex){
                S_LOGGER.error("tableau-materialized-views: Unable to save auto selection last read timestamp for {} list." +
                        "Exception: {}",updateType.value(), ex.getMessage());
            }
        }
    }

    /**
     * Fetch the map of site_id to set of object ids. The inputStream is created upon call https://docs.aws.amazon.com/AmazonS3/latest/dev/RetrievingObjectUsingJava.html
     * @param inputStream is the stream for objects to be updated in s3 bucket.
     * @return the map for the site_id and object_id for sites and objects listed in the inputStream as a string and separated by new line(\n)
     */
    private Map<Integer, Set<Integer>> fetchSiteIdsObjectIds(InputStream inputStream){
        Map<Integer, Set<Integer>> siteIdObjectIdsMap = new HashMap<>();
        // A null stream gives an empty map rather than an error.
        if(inputStream == null) {
            return siteIdObjectIdsMap;
        }
        try {
            Scanner s = new Scanner(inputStream);
            while (s.hasNext()) {
                String line = null;
                try{
                    line = s.nextLine();
                    // A line reading "EOF", ignoring surrounding spaces, ends parsing. Lines after
                    // it are never read.
                    if(line == null || line.trim().equals(EOF)){
                        break;
                    }
                    ImmutablePair<Integer, Integer> siteIdObjectId = extractSiteIdObjectId(line);
                    if(siteIdObjectId == null){
                        continue;
                    }
                    // Rows are grouped by site. A repeated site/object pair collapses into the
                    // set, so for "5,10", "5,10", "5,11" the result is 5 -> {10, 11}.
                    siteIdObjectIdsMap.computeIfAbsent(siteIdObjectId.getLeft(), k -> new HashSet<>()).add(siteIdObjectId.getRight());
                } catch (Exception ex){
                    S_LOGGER.error("tableau-materialized-views: Failed to extract site_id and object_id from line {} due to {} ", line, ex.getMessage());
                }
            }
            // Closing the scanner also closes the S3 content stream.
            s.close();
        } catch (Exception ex){
            S_LOGGER.error("tableau-materialized-views: Failed to scan the inputStream due to : {}",ex.getMessage());
        }
        return siteIdObjectIdsMap;
    }

    /**
     * Fetch the s3Object and create S3ObjectWrapper with it
     * @param keyName is the name of the key of S3 object
     * @return S3ObjectWrapper or null if not exists or exception occurs.
     */
    private S3ObjectWrapper getS3Object(String keyName){
        try{
            AmazonS3 s3 = AmazonS3ClientBuilder.standard().withRegion(m_awsRegion).build();
            // Existence is checked first so a missing list file is logged at info and treated as
            // nothing to do. A new client is built per call in the region found earlier.
            if(!s3.doesObjectExist(m_materializedViewsHeatmapBucket, keyName)) {
                S_LOGGER.info("tableau-materialized-views: s3Object {}/{} does not exist.", m_materializedViewsHeatmapBucket, keyName);
                return null;
            }
            GetObjectRequest getObjectRequest = new GetObjectRequest(m_materializedViewsHeatmapBucket, keyName);
            S3Object s3Object = s3.getObject(getObjectRequest);
            if(s3Object == null){
                S_LOGGER.error("tableau-materialized-views: Unable to connect to s3 object {}. EX: received null S3Object ", keyName );
            }
            return new S3ObjectWrapper(s3Object);
        } catch (Exception ex) {
            S_LOGGER.info("tableau-materialized-views: Unable to connect to s3 object {}. EX:{} ", keyName, ex.getMessage());
        }
        return null;
    }

    /**
     * Fetch the siteId and objectId from the lineItem
     * @param lineItem which is expected to have siteId and objectId separated by ","
     * @return the pair of siteId and objectId. if exception or error occurs, null will be returned.
     */
    private ImmutablePair<Integer, Integer> extractSiteIdObjectId(String lineItem){
        try {
            // Only the whole line is trimmed. "12,34" gives (12, 34) and "12,34,x" ignores the
            // extra field, but "12 , 34" fails in parseInt and yields null. A blank line splits to
            // one part and is skipped.
            String[] splitParts = lineItem.trim().split(",");
            // Expect the split parts have two elements
            if (splitParts.length <= 1) {
                return null;
            }
            int siteId = Integer.parseInt(splitParts[0]);
            int objectId = Integer.parseInt(splitParts[1]);
            return new ImmutablePair<>(siteId, objectId);
        } catch (Exception e){
            S_LOGGER.error("tableau-materialized-views: Unable to extract site_id and object_id from {} due to exception: {}", lineItem, e.getMessage());
        }
        return null;
    }

    /**
     * Only run the auto-selection worker if the configs are present and environment is online or public.
     * @return True if meeting requirements, otherwise False.
     */
    private boolean shouldRunAutoSelectionWorker(){
        return m_materializedViewsConfigs != null && m_materializedViewsConfigs.isRunningOnlineOrPublic();
    }

    /**
     * Holds the content stream and last-modified time. It is valid only when both are present;
     * missing metadata leaves the time null.
     */
    private class S3ObjectWrapper {
        private InputStream m_contentStream = null;
        private Date m_lastModifiedDate = null;
        S3ObjectWrapper(S3Object s3Object){
            if(s3Object == null){
                return;
            }
            m_contentStream = s3Object.getObjectContent();
            ObjectMetadata objectMetadata = s3Object.getObjectMetadata();
            if(objectMetadata != null){
                m_lastModifiedDate = objectMetadata.getLastModified();
            } else {
                S_LOGGER.warn("tableau-materialized-views: meta data for s3 object: {} is null", s3Object.getKey());
            }
        }

        InputStream getContentStream(){
            return m_contentStream;
        }
        Date getLastModifiedTimestamp(){
            return m_lastModifiedDate;
        }

        public boolean isValid(){
            return m_contentStream != null && m_lastModifiedDate != null;
        }
    }
}
