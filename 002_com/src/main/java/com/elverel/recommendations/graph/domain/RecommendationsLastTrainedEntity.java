/*
 * JPA entity for one row of recommendations.ML_LAST_TRAINED, recording for a site and trainer type
 * when a training run started, when it completed and how it ended. It holds only state, read and
 * written through getters and setters. The id has no accessor and is set from the database
 * sequence when the row is persisted. Because TrainingResultConverter is auto-applied, the result
 * is stored as an integer column.
 */
package com.elverel.recommendations.graph.domain;

import com.elverel.recommendations.scheduling.TrainerType;
import com.elverel.recommendations.scheduling.TrainingResult;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(schema = "recommendations", name = "ML_LAST_TRAINED")
public class RecommendationsLastTrainedEntity implements Serializable {

    /**
     * With allocationSize 1, each insert draws the next sequence value from the database instead
     * of reserving a block of ids in memory.
     */
    @Column(name = "ID")
    @Id
    @SequenceGenerator(name = "LastTrainedSeq", sequenceName = "recommendations.ml_last_trained_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "LastTrainedSeq")
    private int id;

    /**
     * Boxed Integer, so an entity can be persisted with no site set.
     */
    @Column(name = "SITE_ID")
    private Integer siteId;

    @Column(name = "trainer_type")
    private TrainerType trainerType;

    /**
     * TIMESTAMP keeps the time of day as well as the date, so start and completion within one day
     * stay distinct.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "STARTED_AT")
    private Date startedTime;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "COMPLETED_AT")
    private Date completedTime;

    /**
     * A null result stays null, both in the column and when read back through the converter.
     */
    @Column(name = "training_result", nullable = true)
    private TrainingResult trainResult;

    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public TrainerType getTrainerType() {
        return trainerType;
    }

    public void setTrainerType(TrainerType type) {
        this.trainerType = type;
    }

    public Date getStartedTime() {
        return startedTime;
    }

    public void setStartedTime(Date startedTime) {
        this.startedTime = startedTime;
    }

    public Date getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(Date completedTime) {
        this.completedTime = completedTime;
    }

    public TrainingResult getTrainingResult() {
        return this.trainResult;
    }

    public void setTrainingResult(TrainingResult result) {
        this.trainResult = result;
    }
}
