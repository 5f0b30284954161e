/*
 * Maps schedules by their name column, reading the _schedules view and honoring exclusions listed
 * in import_mapping_excluded_schedules. A config value can name an override mapper file to use.
 */
package com.elverel.domain.export;

import java.util.List;

import org.apache.commons.lang.StringUtils;

class ScheduleMapper extends ColumnMapperWithExclusions {

	private static final boolean ALLOW_MANY_TO_ONE = false;

	private static final String SOURCE_TABLE = "schedules";
	private static final String SOURCE_TABLE_VIEW = "_schedules";
	private static final String EXCLUSIONS_TABLE = "import_mapping_excluded_schedules";
	private static final String NAME = "name";

	private static final String[] SOURCE_COLS = new String[]{
			NAME
	};
	private static final String[] EXCLUSION_COLS = SOURCE_COLS;

	public ScheduleMapper() {
		super(SOURCE_TABLE,
				SOURCE_TABLE_VIEW,
				SOURCE_COLS,
				EXCLUSIONS_TABLE,
				EXCLUSION_COLS,
				"id",
				ALLOW_MANY_TO_ONE);
	}

	@Override
	public String getName() {
		return "ScheduleMapper";
	}

	@Override
	public boolean hasOverrideMapperFile(Config config) {
		// An override applies only when m_scheduleMapperOverride is neither null nor empty.
		return !StringUtils.isEmpty(config.m_scheduleMapperOverride);
	}

	@Override
	public String getOverrideMapperFileName(Config config) {
		return config.m_scheduleMapperOverride;
	}

	@Override
	public List<String> getValidationSql(String targetSchema, String targetSiteUrlNamespace) {
		return super.getValidationSql(targetSchema, targetSiteUrlNamespace);
	}

	/**
	 * Appends a condition so schedules whose defined_by is 1 are left out. This relies on the base
	 * query already ending in a WHERE clause.
	 */
	@Override
	public String getSourceDataQuery(String schema) {
		String originalQuery = super.getSourceDataQuery(schema);
		return originalQuery + " AND defined_by != 1";
	}
}
