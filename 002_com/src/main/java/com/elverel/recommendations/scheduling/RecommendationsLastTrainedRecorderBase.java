package com.elverel.recommendations.scheduling;

import com.elverel.domain.content.jpa.RecommendationsLastTrainedDaoJpaBase;
import com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Recommendations last trained recorder. Records start/end run times of a recommendation trainer for a site.
 */
public abstract class RecommendationsLastTrainedRecorderBase {
    private final RecommendationsLastTrainedDaoJpaBase m_recommendationsLastTrainedDao;
    private static final Logger LOGGER = LoggerFactory.getLogger(RecommendationsLastTrainedRecorderBase.class);

    public RecommendationsLastTrainedRecorderBase(
            RecommendationsLastTrainedDaoJpaBase recommendationsLastTrainedDaoJpa) {
        m_recommendationsLastTrainedDao = recommendationsLastTrainedDaoJpa;
    }

    /**
     * Deletes all of the entries of this trainer's recommendations last trained table
     */
    @Transactional
    public void deleteAll() {
        m_recommendationsLastTrainedDao.deleteAll();
    }

    /**
     * Returns a list of all the trainings completed by the trainer type of this recorder.
     *
     * @return list of completed RecommendationsLastTrainedEntities
     */
    public List<RecommendationsLastTrainedEntity> completed() {
        return m_recommendationsLastTrainedDao.findCompleted();
    }

    /**
     * Returns a list of all the trainings that failed by the trainer type of this recorder.
     *
     * @return list of failed RecommendationsLastTrainedEntities
     */
    public List<RecommendationsLastTrainedEntity> failedOrCrashed() {
        return m_recommendationsLastTrainedDao.findFailedOrCrashed();
    }

    /**
     * Returns a list of all the trainings that were interrupted by the trainer type of this recorder.
     *
     * @return list of interrupted RecommendationsLastTrainedEntities
     */
    public List<RecommendationsLastTrainedEntity> interrupted() {
        return m_recommendationsLastTrainedDao.findInterrupted();
    }

    /**
     * Records the training start time for a site in the recommendations last trained tables.
     *
     * @param site the site to record
     * @return last trained entity
     */
    @Transactional
    public RecommendationsLastTrainedEntity recordStart(IRemoteSite site) {
        // Each call persists a fresh entity, so every run gets its own row.
        RecommendationsLastTrainedEntity lastTrained = new RecommendationsLastTrainedEntity();

        lastTrained.setSiteId(site.getId());
        lastTrained.setTrainerType(m_recommendationsLastTrainedDao.getTrainerType());
        lastTrained.setStartedTime(new Date());
        // The row stays InProgress until one of the record methods or cleanUpCrashedSites moves it
        // on. Callers must keep the returned entity to finish it.
        lastTrained.setTrainingResult(TrainingResult.InProgress);

        m_recommendationsLastTrainedDao.persist(lastTrained);

        return lastTrained;
    }

    /**
     * Records the completion time for a successful model training.
     *
     * @param lastTrained last trained entity
     */
    @Transactional
    public void recordCompleted(RecommendationsLastTrainedEntity lastTrained) {
        recordFinish(lastTrained, TrainingResult.Success);
    }

    /**
     * Records the completion time for a failed model training.
     *
     * @param lastTrained last trained entity
     */
    @Transactional
    public void recordFailed(RecommendationsLastTrainedEntity lastTrained) {
        recordFinish(lastTrained, TrainingResult.Failed);
    }

    /**
     * Records the completion time for an interrupted model training.
     *
     * @param lastTrained last trained entity
     */
    @Transactional
    public void recordInterrupted(RecommendationsLastTrainedEntity lastTrained) {
        recordFinish(lastTrained, TrainingResult.Interrupted);
    }

    private void recordFinish(RecommendationsLastTrainedEntity lastTrained, TrainingResult result)
    {
        // The completed time is stamped for every outcome, including failed and interrupted runs.
        lastTrained.setCompletedTime(new Date());
        lastTrained.setTrainingResult(result);

        // merge is used rather than persist because the entity from recordStart has left its
        // transaction and may be detached by now.
        m_recommendationsLastTrainedDao.merge(lastTrained);
    }

    /**
     * For all workers cancel any non completed, non failed, in progress rows.
     * This is to clean up state after restart.
     */
    @Transactional
    public void cleanUpCrashedSites() {
        // Every InProgress row is marked Crashed, including runs that are still live, so this
        // belongs before any training starts. Crashed rows get no completed time here.
        List<RecommendationsLastTrainedEntity> inprogress = m_recommendationsLastTrainedDao.findInProgress();
        inprogress.forEach(i -> LOGGER.info("Cleaning up crashed entry for site {}", i.getSiteId()));
        inprogress.stream().forEach(e -> e.setTrainingResult(TrainingResult.Crashed));
        inprogress.stream().forEach(entity -> m_recommendationsLastTrainedDao.merge(entity));
    }
}
