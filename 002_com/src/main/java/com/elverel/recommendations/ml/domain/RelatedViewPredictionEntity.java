/*
 * Maps one row of recommendations.ML_RELATED_VIEW_PREDICTIONS (site, view and a JSON text column)
 * to an object whose predictions are parsed on demand. Only the JSON column is persisted. The
 * parsed ViewViewPredictions lives in a transient field that the first getPredictions call fills.
 * validate goes through getPredictions, so a malformed JSON column surfaces there as a
 * RuntimeException.
 */
package com.elverel.recommendations.ml.domain;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.elverel.recommendations.ml.relatedviews.ViewViewPredictions;

import java.io.IOException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name="ML_RELATED_VIEW_PREDICTIONS", schema = "recommendations")
public class RelatedViewPredictionEntity {
	private static final Logger LOGGER =
			LoggerFactory.getLogger(RelatedViewPredictionEntity.class);

	/**
	 * With allocationSize 1, every new row draws its ID straight from the database sequence, one
	 * sequence call per insert.
	 */
	@Column(name="ID")
	@Id
	@SequenceGenerator(name="RelatedViewsPredictionsSeq",
			sequenceName = "recommendations.ml_related_view_predictions_id_seq",
			allocationSize = 1)
	@GeneratedValue(generator = "RelatedViewsPredictionsSeq")
	private Integer id;

	@Column(name="SITE_ID")
	private Integer siteId;

	@Column(name="VIEW_REMOTE_ID")
	private Integer viewId;
	@Column(name="PREDICTIONS_JSON")
	@Type(type="org.hibernate.type.TextType")
	private String predictionsJsonString;
	/**
	 * Not persisted; caches the parsed JSON, or holds the object handed to the second test
	 * constructor.
	 */
	@Transient
	private ViewViewPredictions predictions = null;

	public RelatedViewPredictionEntity() {}

	@VisibleForTesting
	public RelatedViewPredictionEntity(
			Integer id,
			Integer siteId,
			Integer viewId,
			String predictionsJsonString) {
		this.id = id;
		this.siteId = siteId;
		this.viewId = viewId;
		this.predictionsJsonString = predictionsJsonString;
	}

	/**
	 * Leaves predictionsJsonString null, so getPredictions returns the given object without
	 * parsing; passing a null object here would instead fall through to parsing the null JSON
	 * string.
	 */
	@VisibleForTesting
	public RelatedViewPredictionEntity(
			Integer id,
			Integer siteId,
			Integer viewId,
			ViewViewPredictions predictions) {
		this.id = id;
		this.siteId = siteId;
		this.viewId = viewId;
		this.predictions = predictions;
	}

	public Integer getId() {
		return id;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public Integer getViewId() {
		return viewId;
	}

	public ViewViewPredictions getPredictions() {
		// Parses once and keeps the result, so later calls reuse the cached object instead of
		// re-reading the column.
		if(predictions == null) {
			try {
				predictions = new ObjectMapper().readValue(predictionsJsonString, ViewViewPredictions.class);
			} catch (IOException e) {
				throw new RuntimeException(
						"Could not convert DB column (PREDICTIONS_JSON) to attribute (ViewViewPredictions)", e);
			}
		}
		return predictions;
	}

	/**
	 * Checks fields in declaration order and stops at the first null with a RuntimeException
	 * naming it; only after all four pass does it delegate to the predictions' own validate.
	 */
	public void validate() {
		if(getId() == null) {
			throw new RuntimeException("RelatedViewPredictionEntity.id is null");
		}
		if(getSiteId() == null) {
			throw new RuntimeException("RelatedViewPredictionEntity.siteId is null");
		}
		if(getViewId() == null) {
			throw new RuntimeException("RelatedViewPredictionEntity.viewId is null");
		}
		if(getPredictions() == null) {
			throw new RuntimeException("RelatedViewPredictionEntity.predictions is null");
		}
		getPredictions().validate();
	}
}
