package com.elverel.features.shared;

import com.google.common.base.Strings;
import com.elverel.features.model.FeatureDTO;
import com.elverel.features.model.FeatureSetDTO;
import com.elverel.features.model.TreatmentDTO;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A series of convenience methods to validate the correctness of a feature or feature
 * set.
 */
public class FeatureValidator {
	private final static Logger LOG = LoggerFactory.getLogger(FeatureValidator.class);
	
	/**
	 * Validates many of the important aspects of a FeatureSet model.
	 */
	public static FeatureValidationResults validate(FeatureSetDTO featureSet) {

		FeatureValidationResults results = new FeatureValidationResults();
		
		if (Strings.isNullOrEmpty(featureSet.m_name)) {
			results.addError(new FeatureValidationResults
					.FeatureValidationError("featureSet.name", "FeatureSet name can not be null or empty"));
		}
		
		Set<String> productionTreatments = new HashSet<>();
		// The production feature is found under the key "production". When it is absent,
		// productionTreatments stays empty, so every feature with treatments also gets treatment
		// errors.
		FeatureDTO productionFeature = featureSet.getFeatures().get("production");

		if(productionFeature == null) {
			results.addError(new FeatureValidationResults.FeatureValidationError("featureSet.features",
					"FeatureSet must contain a feature for the production universe."));
		} else if (!productionFeature.m_active) {
			results.addError(new FeatureValidationResults.FeatureValidationError("featureSet.features.production.active",
					"The production feature must be active"));
		}	

		// grab the set of treatments of the production feature for comparison to other
		// features in the feature set.
		if (productionFeature!=null) {
			for (TreatmentDTO treatment : productionFeature.getTreatments()) {
				productionTreatments.add(treatment.m_value);
			}
		}

		// The production feature is visited here too and is checked against its own treatments.
		// Production treatments A, A, B form the same set of values as its own, so production
		// itself passes the treatment-set comparison.
		for(FeatureDTO feature : featureSet.getFeatures().values()) {
			// Objects.equals lets a null set name match null feature names; the set's null name is
			// already reported above.
			if(!Objects.equals(featureSet.m_name, feature.m_name)) {
				results.addError(new FeatureValidationResults.FeatureValidationError("featureSet.features."
						+ feature.getUniverse() + ".name",
						"All features in the feature set must share the feature set's name."));
			}

			// ensure that the treatments in this feature match the treatments
			// found in the production universe.
			Set<String> featureTreatments = new HashSet<>();
			for (TreatmentDTO treatment : feature.getTreatments()) {
				featureTreatments.add(treatment.m_value);
			}
			if (!featureTreatments.equals(productionTreatments)) {
				results.addError(new FeatureValidationResults.FeatureValidationError("featureSet.features."
						+ feature.getUniverse() + ".treatments",
						"Features in pre-production environments must have the same treatment sets as production."));
			}
		
			for (TreatmentDTO treatment : feature.getTreatments()) {
				if (!productionTreatments.contains(treatment.m_value)) {
					// One error is added per unmatched treatment, so the same message can repeat.
					results.addError(new FeatureValidationResults.FeatureValidationError("featureSet.features."
							+ feature.getUniverse() + ".treatments",
							"Features in pre-production environments must have the same treatment sets as production."));
				}			
			}
			
			// Errors from the per-feature check use "feature.*" field names that do not include
			// the universe.
			results.addErrors(validate(feature).getErrors());			
		}
	
		return results;

	}
	
	public static FeatureValidationResults validate(FeatureDTO feature) {
		FeatureValidationResults results = new FeatureValidationResults();
		int controlCount = 0;
		int currentPercentages = 0;
		
		if (Strings.isNullOrEmpty(feature.m_name)) {
			results.addError(new FeatureValidationResults
					.FeatureValidationError("feature.name", "Feature name can not be null or empty"));
		}

		if (Strings.isNullOrEmpty(feature.m_team)) {
			results.addError(new FeatureValidationResults
					.FeatureValidationError("feature.team", "Feature team can not be null or empty"));
		}
		
		if (Strings.isNullOrEmpty(feature.m_universe)) {
			results.addError(new FeatureValidationResults
					.FeatureValidationError("feature.universe", "Feature universe can not be null or empty"));
		}

		for (TreatmentDTO treatment : feature.m_treatments) {
			currentPercentages += treatment.m_percentage;
			if (treatment.m_control) {
				controlCount++;
			}
		}
		if (controlCount != 1) results.addError(new FeatureValidationResults
					.FeatureValidationError("feature.treatments", "Treatments must have exactly one control value"));
		// The sum must be exactly 100: 50+30+20 passes and 50+49 fails. An empty treatment list
		// sums to 0 and also has no control.
		if (currentPercentages != 100) results.addError(new FeatureValidationResults
					.FeatureValidationError("feature.treatments", "Treatment percentages must add up to 100%"));

		return results;
	}
		
}
