package com.elverel.recommendations.scheduling;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs scheduled training over every enabled site in two passes. The last-trained recorder lets a
 * restarted run skip sites it already handled.
 */
public abstract class RecommendationsSiteSchedulerBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsSiteSchedulerBase.class);
    private static final String LUID_MISSING = "missing";
    
	private final SiteSchedulingStrategyBase m_siteScheduler;
	private final RecommendationsSiteTrainerBase m_siteTrainer;
	private final RecommendationsLastTrainedRecorderBase m_recommendationsLastTrainedRecorder;
	private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

	@Autowired
	public RecommendationsSiteSchedulerBase(
	        SiteSchedulingStrategyBase siteScheduler,
			RecommendationsSiteTrainerBase recommendationsSiteLoaderTrainer,
			RecommendationsLastTrainedRecorderBase recommendationsLastTrainedRecorder,
			ISingleSiteQueryHandler singleSiteQueryHandler) {
		m_siteScheduler = siteScheduler;
		m_siteTrainer = recommendationsSiteLoaderTrainer;
		m_recommendationsLastTrainedRecorder = recommendationsLastTrainedRecorder;
		m_singleSiteQueryHandler = singleSiteQueryHandler;
	}

	@Instrumented("service.recommendationsLoader.scheduled.train")
	public void train() {
        LOGGER.info("Load and train started for all sites");
        
        // firstly, clean up any crashed rows
        m_recommendationsLastTrainedRecorder.cleanUpCrashedSites();
        
        // then generate the queue of sites and process the first pass through that queue
        List<IRemoteSite> sites = trainingQueue();
        LOGGER.info("Processing {} sites on first pass", sites.size());
        // loadAndTrainSite rethrows runtime exceptions, so one throwing site ends the whole run
        // before deleteAll. Its row stays interrupted, so the next run retries it first.
        sites.forEach(this::loadAndTrainSite);
        LOGGER.info("Load and train completed for all first pass sites queue");
        
        // once the first pass is complete, clear the training recorders
        // this ensures the old failure / crashed rows from this line up are wiped 
        // in preparation for the second pass
        m_recommendationsLastTrainedRecorder.deleteAll();
        
        // once that has been done, generate a new queue that doesn't contain sites already run 
        // by first pass and process that over potentially.
        Set<Integer> sitesRun = sites.stream().map(IRemoteSite::getId).collect(Collectors.toSet());
        // The queue is rebuilt after deleteAll and filtered against whatever records remain. Sites
        // enabled since the first queue was built can appear here.
        List<IRemoteSite> secondPass = 
                trainingQueue()
                .stream()
                .filter(i -> !sitesRun.contains(i.getId()))
                .collect(Collectors.toList());
        LOGGER.info("Processing {} sites on second pass", secondPass.size());
        secondPass.forEach(this::loadAndTrainSite);
        LOGGER.info("Load and train completed for all second pass sites queue");
        
        LOGGER.info("Load and train completed for all sites");
	}
	
	/**
	 * Builds the queue from enabled sites, minus those recorded completed, failed or crashed, or
	 * interrupted more than once. Sites interrupted exactly once come first, then the rest by
	 * ascending id.
	 */
	private List<IRemoteSite> trainingQueue() {
        List<IRemoteSite> sites = m_siteScheduler.getSites();
        LOGGER.info("Located {} sites enabled for recommendations", sites.size());
        // An empty list is returned as is, without querying the recorder.
        if (sites.size() == 0) {
            return sites;
        }
        
        // map each site id to its luid for logging
        Map<Integer, String> siteIdToLuidMap = 
                sites.stream().collect(Collectors.toMap(IRemoteSite::getId, IRemoteSite::getLuid, (oldId, newId) -> newId));
        
        // trim the list down to only unprocessed sites
        // we figure this out by looking for sites which have failed, crashed or completed
        // and trimming those out of the list
        // this method of processing means if the service crashes and dies at site 40 out of 100,
        // we won't have run the first 40 sites again, but will get the last 60 ones
        Set<Integer> completed = 
                m_recommendationsLastTrainedRecorder
                .completed()
                .stream()
                .map(RecommendationsLastTrainedEntity::getSiteId)
                .collect(Collectors.toSet());
        List<Integer> failed = 
                m_recommendationsLastTrainedRecorder
                .failedOrCrashed()
                .stream()
                .map(RecommendationsLastTrainedEntity::getSiteId)
                .collect(Collectors.toList());
        // A recorded id that is no longer among the enabled sites logs "missing" as its luid.
        failed.forEach(i -> LOGGER.info("Site [id:{}, luid:{}] has been recorded failed / crashed and will not be run again this pass.", i, siteIdToLuidMap.getOrDefault(i, LUID_MISSING)));
        
        // get a list of the interrupted site ids
        List<Integer> interrupted = 
                m_recommendationsLastTrainedRecorder
                .interrupted()
                .stream()
                .map(RecommendationsLastTrainedEntity::getSiteId)
                .collect(Collectors.toList());
        
        // turn this into a set of the site ids which have failed to complete twice
        // these are then excluded from this pass as they are deemed to have failed properly for the second time 
        Set<Integer> interruptedNoRetry = 
                interrupted
                .stream()
                .filter(i -> Collections.frequency(interrupted, i) > 1)
                .collect(Collectors.toSet());
        // the rest of the sites have failed to complete exactly once, and will be retried on this pass
        // these are recorded in a separate set and are placed at the front of the list
        Set<Integer> interruptedRetry = 
                interrupted
                .stream()
                .filter(i -> Collections.frequency(interrupted, i) == 1)
                .collect(Collectors.toSet());
        // For example, interrupted [7, 7, 9] excludes site 7 and puts site 9 at the front.
        interruptedNoRetry.forEach(i -> LOGGER.info("Site [id:{}, luid:{}] has been recorded incomplete twice and will not be run again this pass.", i, siteIdToLuidMap.getOrDefault(i, LUID_MISSING)));
        interruptedRetry.forEach(i -> LOGGER.info("Site [id:{}, luid:{}] has been recorded incomplete exactly once and will be prioritised on this pass.", i, siteIdToLuidMap.getOrDefault(i, LUID_MISSING)));
        
        return 
        		sites.stream()
    	    		.filter(s -> ! completed.contains(s.getId()))
    	    		.filter(s -> ! failed.contains(s.getId()))
    	    		.filter(s -> ! interruptedNoRetry.contains(s.getId()))
    	    		.sorted((o1, o2) -> {
    	    		    // Retry sites sort before all others, and ties go by id. With retry {9},
    	    		    // [3, 9, 12] becomes [9, 3, 12].
    	    		    boolean retry1 = interruptedRetry.contains(o1.getId());
    	    		    boolean retry2 = interruptedRetry.contains(o2.getId());
    	    		    
    	    		    if (!retry1 && retry2) {
    	    		        return 1;
    	    		    } else if (retry1 && !retry2) {
    	    		        return -1;
    	    		    }
    	    		    
    	    		    return o1.getId() - o2.getId();
    	    		})
    	    		.collect(Collectors.toList());
	}

	@Instrumented("service.recommendationsLoader.scheduled.loadAndTrainSite")
	private void loadAndTrainSite(IRemoteSite site) {
	    // recordStart is outside the try, so if it throws, nothing is marked interrupted.
	    RecommendationsLastTrainedEntity lastTrained = m_recommendationsLastTrainedRecorder.recordStart(site);
	    try {
    		// Training runs scoped to this site's id. False means it ran but failed, and that is
    		// recorded so later queues skip the site.
    		boolean result = m_singleSiteQueryHandler.makeSingleSiteQuery(site.getId(), () -> m_siteTrainer.trainSite(site));
    		if (result) {
                m_recommendationsLastTrainedRecorder.recordCompleted(lastTrained);
    		} else {
        		m_recommendationsLastTrainedRecorder.recordFailed(lastTrained);
    		}
	    } catch (RuntimeException ex) {
    		// Only RuntimeException is recorded here. An Error passes through without a record,
    		// and the rethrow stops the rest of the pass.
    		m_recommendationsLastTrainedRecorder.recordInterrupted(lastTrained);
    		throw ex;
	    }
	}
}
