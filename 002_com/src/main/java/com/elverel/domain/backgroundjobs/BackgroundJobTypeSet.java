package com.elverel.domain.backgroundjobs;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Groups of job types as shown to users ("task types" of the jobs page). Every job type belongs to
 * exactly one set; the ones not named by a content set form the System set.
 */
public enum BackgroundJobTypeSet {
    RefreshExtracts("refreshExtracts", true,
        BackgroundJobType.RefreshExtracts, BackgroundJobType.RefreshExtractsViaBridge,
        BackgroundJobType.ExtractServiceFullRefreshExtractTask, BackgroundJobType.TemplateCreationRefreshExtracts),
    IncrementExtracts("incrementExtracts", true,
        BackgroundJobType.IncrementExtracts, BackgroundJobType.IncrementExtractsViaBridge,
        BackgroundJobType.ExtractServiceIncrementExtractTask),
    CreateExtracts("createExtracts", true,
        BackgroundJobType.CreateExtracts, BackgroundJobType.CreateExtractsWebAuth,
        BackgroundJobType.ExtractServiceCreateExtractTask),
    Subscriptions("subscriptions", true, BackgroundJobType.SendSingleSubscription),
    Flows("runFlow", true, BackgroundJobType.RunFlow),
    DataAlerts("dataAlerts", true, BackgroundJobType.CheckDataAlert),
    System("system", false);

    private final String m_name;
    private final boolean m_notesFieldExposed;
    private final BackgroundJobType[] m_jobTypes;

    BackgroundJobTypeSet(String name, boolean notesFieldExposed, BackgroundJobType... jobTypes) {
        m_name = name;
        m_notesFieldExposed = notesFieldExposed;
        m_jobTypes = jobTypes;
    }

    public String getName() {
        return m_name;
    }

    public boolean isNotesFieldExposed() {
        return m_notesFieldExposed;
    }

    /** The job types of this set; for System, every type not in another set. */
    public BackgroundJobType[] getJobTypes() {
        if (this != System) {
            return m_jobTypes.clone();
        }
        Set<BackgroundJobType> rest = EnumSet.allOf(BackgroundJobType.class);
        allNonSystemJobTypes().forEach(rest::remove);
        return rest.toArray(new BackgroundJobType[0]);
    }

    /** The job type strings (as stored with the jobs) of this set. */
    public List<String> getJobTypeStrings() {
        return Arrays.stream(getJobTypes()).map(BackgroundJobType::getJobType).collect(Collectors.toList());
    }

    /** The set holding the given job type; null for a null type. */
    public static BackgroundJobTypeSet fromJobType(BackgroundJobType jobType) {
        if (jobType == null) {
            return null;
        }
        for (BackgroundJobTypeSet set : values()) {
            if (set != System && Arrays.asList(set.m_jobTypes).contains(jobType)) {
                return set;
            }
        }
        return System;
    }

    /** The set with the given name (case-insensitive), or null. */
    public static BackgroundJobTypeSet fromJobTypeSetNameString(String name) {
        for (BackgroundJobTypeSet set : values()) {
            if (set.m_name.equalsIgnoreCase(name)) {
                return set;
            }
        }
        return null;
    }

    /** Every job type that belongs to a set other than System. */
    public static Stream<BackgroundJobType> allNonSystemJobTypes() {
        return Arrays.stream(values()).filter(set -> set != System).flatMap(set -> Arrays.stream(set.m_jobTypes));
    }
}
