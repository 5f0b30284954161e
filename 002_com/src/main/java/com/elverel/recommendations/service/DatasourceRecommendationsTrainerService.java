/*
 * Runs three training stages for a site in a fixed order: field count update, matrix factorization
 * training, then table association training. One private lock guards every stage. Each stage takes
 * it with tryLock, so a stage is skipped and logged, not queued, while another thread holds the
 * lock. A failure in one stage is logged and does not stop the later stages. The lock is released
 * between stages, so a concurrent call can acquire it between two stages of this one.
 */
package com.elverel.recommendations.service;

import com.elverel.domain.content.recommendations.IRecommendationsTrainerService;
import com.elverel.recommendations.ml.associations.TableAssociationTrainer;
import com.elverel.recommendations.ml.matrix.DatasourceRecommendationsTrainer;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@Named("trainerService")
public class DatasourceRecommendationsTrainerService implements IRecommendationsTrainerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceRecommendationsTrainerService.class);

    private final TableAssociationTrainer m_tableAssociationTrainer;
    private final DatasourceRecommendationsTrainer m_datasourceRecommendationsTrainer;
    private final RankedDatasourceFieldTrainer m_rankedDatasourceFieldTrainer;

    /**
     * The same lock instance is shared by all three stages and by every thread calling trainSite
     * on this bean, so at most one stage runs at any moment.
     */
    private final Lock m_loadLock = new ReentrantLock();

    @Inject
    public DatasourceRecommendationsTrainerService(TableAssociationTrainer tableAssociationTrainer,
            DatasourceRecommendationsTrainer datasourceRecommendationsTrainer,
            RankedDatasourceFieldTrainer rankedDatasourceFieldTrainer) {
        m_tableAssociationTrainer = tableAssociationTrainer;
        m_datasourceRecommendationsTrainer = datasourceRecommendationsTrainer;
        m_rankedDatasourceFieldTrainer = rankedDatasourceFieldTrainer;
    }

    @Override
    public void trainSite(IRemoteSite site) {
        LOGGER.info("Training site " + site.getId());

        // tryLock returns false at once if another thread is inside any stage, which turns this
        // stage into a logged no-op for this call.
        if (m_loadLock.tryLock()) {
            try {
                LOGGER.info("Field ranking started.");
                m_rankedDatasourceFieldTrainer.train(site.getId());
                LOGGER.info("Field ranking complete.");
            } catch (Throwable e) {
                LOGGER.error("Could not rank fields. Datasource recommendations will be missing fields.", e);
            } finally {
                // Releasing in finally means a failing stage still frees the lock for the next
                // stage and for other callers.
                m_loadLock.unlock();
            }
        } else {
            LOGGER.info("Skipped field ranking training because train already in progress.");
        }

        // The lock is acquired again rather than held across stages, so this stage can be skipped
        // even when field ranking ran.
        if (m_loadLock.tryLock()) {
            try {
                LOGGER.info("Matrix factorization training started.");
                m_datasourceRecommendationsTrainer.train(site);
            } catch (Throwable e) {
                LOGGER.error("Could not train datasource ML models. Datasource recommendations will not be current.", e);
            } finally {
                m_loadLock.unlock();
            }
        } else {
            LOGGER.info("Skipped matrix factorization training because train already in progress.");
        }

        // Skipping here depends only on whether the lock is held at this moment, not on how the
        // earlier stages ended.
        if (m_loadLock.tryLock()) {
            try {
                LOGGER.info("Table association training started.");
                m_tableAssociationTrainer.train(site);
                LOGGER.info("Table association training complete.");
            } catch (Throwable e) {
                LOGGER.error("Could not train table association ml models. Table recommendations will not be current.", e);
            } finally {
                m_loadLock.unlock();
            }
        } else {
            LOGGER.info("Skipped table association training because train already in progress.");
        }

        LOGGER.info("Completed training site " + site.getId());
    }
}
