package com.elverel.model.workgroup.workers;

import com.elverel.domain.backgroundjobs.BackgroundJobType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WorkerRegistry {
    final Logger m_logger = LoggerFactory.getLogger(WorkerRegistry.class);
    final ListableBeanFactory m_beanFactory;

    /**
     * computeIfAbsent stores no entry when the lookup returns null. A job type with no worker is
     * therefore searched again on every call, while found workers are cached.
     */
    private final Map<BackgroundJobType, AbstractWorker> m_jobToWorker = new HashMap<>();

    @Autowired
    public WorkerRegistry(ListableBeanFactory beanFactory) {
        m_beanFactory = beanFactory;
    }

    /**
     * Get worker corresponding to background job. Find it if necessary. Return null if we cannot
     * find one.
     */
    public AbstractWorker getWorker(BackgroundJobType backgroundJobType) {
        // Returns before touching the cache, so a null type never triggers a bean scan.
        if (backgroundJobType == null) {
            return null;
        }

        return m_jobToWorker.computeIfAbsent(backgroundJobType, this::getWorkerForJobType);
    }

    /**
     * Loop through each AbstractWorker in the bean factory,
     * checking to see if it supports this kind of job.
     *
     * @param type job type to find a worker for
     * @return the first matching worker, or null if none
     */
    AbstractWorker getWorkerForJobType(BackgroundJobType type) {
        // Every AbstractWorker bean is fetched and asked for its type. If two workers report the
        // same type, the first name in the factory's order wins.
        String[] workerNames = m_beanFactory.getBeanNamesForType(AbstractWorker.class);

        Optional<AbstractWorker> worker = Arrays.stream(workerNames)
                                          .map(((BeanFactory) m_beanFactory)::getBean)
                                          .map(AbstractWorker.class::cast)
                                          .filter(bean -> bean.getImplementedJobType().equals(type))
                                          .findFirst();

        return worker.orElse(null);
    }
}
