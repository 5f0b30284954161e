/*
 * Names each server-wide setting by the row name it is stored under and by a type that says how
 * its value is written. It maps row names back to settings through a lookup table built once when
 * the enum loads.
 */
package com.elverel.core.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * The server-wide settings kept in the repository's global_settings table, one row per setting,
 * named by {@link Setting#name}.
 */
public final class GlobalSetting {
	private GlobalSetting() {
	}

	/** How a setting's value is read and written. */
	public enum Type {
		/**
		 * Stored as the text of Boolean.toString, and read back with Boolean.parseBoolean, so any
		 * other text reads as false.
		 */
		BOOLEAN,
		STRING,
		/** Milliseconds since the epoch (UTC). */
		TIMESTAMP,
		/** A language code; kept by the internationalization service. */
		LANGUAGE,
		/** A locale code; kept by the internationalization service. */
		LOCALE
	}

	/**
	 * The public field name is the row name, which differs from the constant's Enum.name(). Code
	 * that builds SQL must use setting.name, as GlobalSettingService does, and not setting.name().
	 */
	public enum Setting {
		EMBEDDED_CREDENTIALS("embedded_credentials", Type.BOOLEAN),
		ALLOW_SCHEDULING("allow_scheduling", Type.BOOLEAN),
		REMEMBER_PASSWORDS_FOREVER("remember_passwords_forever", Type.BOOLEAN),
		REMEMBER_ACCESS_TOKENS_FOREVER("remember_access_tokens_forever", Type.BOOLEAN),
		WEBOPS_MAINTENANCE_MODE("webops_maintenance_mode", Type.BOOLEAN),
		ENABLE_GUEST("enable_guest", Type.BOOLEAN),
		START_PAGE_URI("start_page_uri", Type.STRING),
		LANGUAGE_ID("language_id", Type.LANGUAGE),
		LOCALE_ID("locale_id", Type.LOCALE),
		MANAGED_KEYCHAINS("managed_keychains", Type.BOOLEAN),
		DO_NOT_REAP_EXTRACTS_BEFORE("do_not_reap_extracts_before", Type.TIMESTAMP),
		NO_NEW_BACKGROUND_JOBS_BEFORE("no_new_background_jobs_before", Type.TIMESTAMP),
		EMERGENCY_PERF_MODE("emergency_perf_mode", Type.BOOLEAN),
		ENABLE_REFRESH_TOKENS("enable_refresh_tokens", Type.BOOLEAN),
		PERSONAL_SANDBOX_ENABLED("personal_sandbox_enabled", Type.BOOLEAN),
		PERSONAL_SANDBOX_BY_DEFAULT_ENABLED("personal_sandbox_by_default_enabled", Type.BOOLEAN),
		SIGN_IN_NOTE_TEXT("sign_in_note_text", Type.STRING),
		SIGN_IN_NOTE_URL("sign_in_note_url", Type.STRING),
		RUN_NOW_ENABLED("run_now_enabled", Type.BOOLEAN),
		LINKED_TASKS_ENABLED("linked_tasks_enabled", Type.BOOLEAN),
		LINKED_TASK_RUN_NOW_ENABLED("linked_task_run_now_enabled", Type.BOOLEAN),
		FLOW_PARAMETERS_ENABLED("flow_parameters_enabled", Type.BOOLEAN),
		FLOW_PARAMETERS_ANY_TYPE_ENABLED("flow_parameters_any_type_enabled", Type.BOOLEAN),
		ALLOW_EXTENSIONS("allow_extensions", Type.BOOLEAN),
		ENABLE_METADATA_INGESTION("enable_metadata_ingestion", Type.BOOLEAN),
		USE_SITE_WIDE_METADATA_SCOPE("use_site_wide_metadata_scope", Type.BOOLEAN),
		CATALOG_LICENSED("catalog_licensed", Type.BOOLEAN),
		WELCOME_CHANNEL_ENABLED_FOR_SERVER("welcome_channel_enabled_for_server", Type.BOOLEAN),
		WELCOME_CHANNEL_SERVER_FOOTER("welcome_channel_server_footer", Type.STRING),
		/**
		 * These governance limits are typed STRING, not a numeric type, so their values are stored
		 * and returned as text without checks.
		 */
		BG_GOVERNANCE_EXTRACT_CONCURRENCY_LIMIT("bg_governance_extract_concurrency_limit", Type.STRING),
		BG_GOVERNANCE_FLOWS_CONCURRENCY_LIMIT("bg_governance_flows_concurrency_limit", Type.STRING),
		BG_GOVERNANCE_SUBSCRIPTION_CONCURRENCY_LIMIT("bg_governance_subscription_concurrency_limit", Type.STRING),
		BG_GOVERNANCE_RUNTIME_LIMIT("bg_governance_runtime_limit", Type.STRING),
		BG_GOVERNANCE_NEXT_RESET_AT("bg_governance_next_reset_at", Type.STRING),
		REMOVE_TABLE_POUND_SIGN_STARTED("remove_table_pound_sign_started", Type.BOOLEAN),
		FIX_SLASH_DIRECTION_STARTED("fix_slash_direction_started", Type.BOOLEAN),
		DB_SVC_GOOGLE_SHEETS_NAME_STARTED("db_svc_google_sheets_name_started", Type.BOOLEAN),
		DB_SVC_BIG_QUERY_HOST_STARTED("db_svc_big_query_host_started", Type.BOOLEAN),
		DB_SVC_DELETE_ORPHANED_EMBEDDED_STARTED("db_svc_delete_orphaned_embedded_started", Type.BOOLEAN);

		/**
		 * The table is filled in the static block below rather than in the constructor, because an
		 * enum constructor may not touch the enum's static fields. Each row name here is distinct,
		 * so no entry overwrites another.
		 */
		private static final Map<String, Setting> BY_NAME = new HashMap<>();

		static {
			for (Setting setting : values()) {
				BY_NAME.put(setting.name, setting);
			}
		}

		/** The setting's row name in global_settings. */
		public final String name;
		/**
		 * Decides the setting_type column written when a row is first inserted, as the lower-cased
		 * constant name, so BOOLEAN is stored as "boolean".
		 */
		public final Type type;

		Setting(String name, Type type) {
			this.name = name;
			this.type = type;
		}

		/** @return the setting of this row name, or null */
		public static Setting fromString(String name) {
			// The lookup is exact and case-sensitive: "enable_guest" gives ENABLE_GUEST, while
			// "ENABLE_GUEST" and null give null.
			return name == null ? null : BY_NAME.get(name);
		}

		@Override
		public String toString() {
			// Returns the row name, so logging or concatenating a setting shows "enable_guest"
			// rather than "ENABLE_GUEST".
			return name;
		}
	}
}
