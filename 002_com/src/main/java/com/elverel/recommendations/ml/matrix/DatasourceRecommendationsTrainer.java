/*
 * Trains and stores a recommendation model for one site. It builds the view-stats training set,
 * fits an implicit ALS factorization with parameters from TrainerParameterService, and adds
 * popularity scores for the resulting items. Everything is packed into a persistable model and
 * saved. When the data matrix has no rows, nothing is fitted or written and only warnings are
 * logged.
 */
package com.elverel.recommendations.ml.matrix;

import com.elverel.domain.content.jpa.FactorizationModelRepository;
import com.elverel.recommendations.ml.factorization.PersistableDatasourceRecommendationsModel;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.service.TrainerParameterService;

import java.io.IOException;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DatasourceRecommendationsTrainer {
    private final FactorizationModelRepository m_factorizationModelRepository;
    private final DatasourceRecommendationsDataBuilder m_dataBuilder;
    private final TrainerParameterService m_parameterService;

    @Inject
    public DatasourceRecommendationsTrainer(
        TrainerParameterService parameterService,
        FactorizationModelRepository factorizationModelRepository,
        DatasourceRecommendationsDataBuilder trainingDataBuilder) {

        this.m_parameterService = parameterService;
        this.m_factorizationModelRepository = factorizationModelRepository;
        this.m_dataBuilder = trainingDataBuilder;
    }

    public void train(IRemoteSite site) throws IOException {

        // The dataset is built fresh on every call, so the result depends on view stats at
        // training time.
        UserItemDataset trainingDataset = this.m_dataBuilder.getTrainingDataset(site);

        LOGGER.info("Training starting.");
        // if no view stats are available, do not factorize and do not output any model
        if (trainingDataset.getDataMatrix().numSlices() > 0) {
            // Parameters are read from the service on each call, so changed settings apply to the
            // next training run.
            ImplicitALSParameters parms = new ImplicitALSParameters.Builder()
                .withSkipBM25Weighting(this.m_parameterService.getSkipBM25Weighting())
                .withBM25B(this.m_parameterService.getBM25B())
                .withBM25K1(this.m_parameterService.getBM25K1())
                .withTrainingFactorsN(this.m_parameterService.getALSTrainNFactors())
                .withRegularizer(this.m_parameterService.getALSTrainRegularizer())
                .withIterations(this.m_parameterService.getALSTrainIterations())
                .build();

            ImplicitALSModel implicitALSModel = new ImplicitALSModel(parms);

            // Fitting fills the user and item factor matrices and the ID bindings that the getters
            // below read, so it has to run before them.
            implicitALSModel.fit(trainingDataset);

            LOGGER.info("Training complete. Writing model.");
            // Popularity scores are requested for getItemIds(), which is sorted by row index, so
            // each score lines up with its row in the item factor matrix.
            PersistableDatasourceRecommendationsModel model =
                new PersistableDatasourceRecommendationsModel(site.getId(), implicitALSModel.getUserFactors(),
                    implicitALSModel.getItemFactors(),
                    this.m_dataBuilder.itemPopularityScores(implicitALSModel.getItemIds(), site.getId()),
                    implicitALSModel.getUserIds(),  implicitALSModel.getItemIds());

            // The model is persisted only on the non-empty path; a run with no data leaves any
            // earlier stored model untouched.
            this.m_factorizationModelRepository.persist(model);

            LOGGER.info("Wrote model with " + model.getNumUsers() + " users, " + model.getNumItems() + " items.");

        } else {

            LOGGER.warn("No training data found for factorization! Perhaps the workgroup and/or graph DBs are incomplete or could not be connected to?");
            LOGGER.warn("Nothing to factorize, no model files will be written.");
        }
    }

    private final static Logger LOGGER = LoggerFactory.getLogger(DatasourceRecommendationsTrainer.class);
}
