package com.elverel.domain.content.dataalerts;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public interface IDataAlert
{
	/**
	 * Persisted as an int via getValue and read back with fromIntValue, so a new state needs a
	 * code in both places.
	 */
	public static enum SuspendState
	{
		NotSuspended( 0 ),
		AutoSuspended( 1 ), // Suspended automatically
		ManuallySuspended( 2 ); // Suspended by a user

		private final int m_value;
		/**
		 * Derived from isSuspended, so every constant lands in exactly one of the two lists. Enum
		 * constants are initialised before these static fields, so the streams see all values.
		 */
		public static final List<SuspendState> SUSPENDED_STATES = ImmutableList.copyOf(
			Arrays.stream( SuspendState.values() )
				.filter( SuspendState::isSuspended )
				.collect( Collectors.toList() )
		);
		public static final List<SuspendState> NOT_SUSPENDED_STATES = ImmutableList.copyOf(
			Arrays.stream( SuspendState.values() )
				.filter( x -> !x.isSuspended() )
				.collect( Collectors.toList() )
		);

		SuspendState( final int suspendState )
		{
			m_value = suspendState;
		}

		public int getValue()
		{
			return m_value;
		}

		/**
		 * Both automatic and manual suspension count as suspended.
		 */
		public boolean isSuspended() {
			return this != NotSuspended;
		}

		/**
		 * Inverse of getValue. Any int outside 0 to 2 throws IllegalArgumentException instead of
		 * falling back to a default.
		 */
		public static SuspendState fromIntValue( final int intValue )
		{
			switch( intValue )
			{
				case 0:
					return NotSuspended;
				case 1:
					return AutoSuspended;
				case 2:
					return ManuallySuspended;
				default:
					throw new IllegalArgumentException( "Unknown suspend state: " + intValue );
			}
		}
	}

	/**
	 * Each device type pairs a stored int code with a lowercase name, for example Tablet is 2 and
	 * "tablet".
	 */
	public static enum DeviceType
	{
		Default( 0, "default" ),
		Desktop( 1, "desktop" ),
		Tablet( 2, "tablet" ),
		Phone( 3, "phone" );

		private DeviceType( final int deviceType, final String deviceTypeName )
		{
			m_deviceType = deviceType;
			m_deviceTypeName = deviceTypeName;
		}

		public int getValue()
		{
			return m_deviceType;
		}

		public String getName()
		{
			return m_deviceTypeName;
		}

		private final int m_deviceType;
		private final String m_deviceTypeName;

		/**
		 * Inverse of getValue. Codes outside 0 to 3 throw IllegalArgumentException; Default is
		 * only returned for 0.
		 */
		public static DeviceType fromIntValue( final int intValue )
		{
			switch( intValue )
			{
				case 0:
					return Default;
				case 1:
					return Desktop;
				case 2:
					return Tablet;
				case 3:
					return Phone;
				default:
					throw new IllegalArgumentException( "Unsupported device type: " + intValue );
			}
		}
	}

	int getId();
	int getSiteId();
	String getTitle();
	int getTargetId(); // The ID of either the original view or the customized view
	String getTargetName(); // The name of either the original view or the customized view
	String getTargetPath(); // The content path of either the original view or the customized view
	Integer getCustomizedViewOwnerId(); // The ID of the customized view owner if this is a customized view, Null if not
	String getCustomizedViewLuid(); // The ID of the customized view if it is one, Null if not
	int getCreatorId(); // The ID of the data alert creator
	String getTargetUrlId();
	String getLuid();
	String getDataSpecification();
	int getNotificationIntervalInMinutes();
	Date getLastChecked(); // When the alert was last checked, or null if never
	Date getCreatedAt();
	Date getUpdatedAt(); // Last time anything was updated about the alert, e.g. title, recipients...
	Date getLastEdited(); // Last time the data specification was updated
	SuspendState getSuspendState();
	int getFailureCount();
	DeviceType getDeviceType();
	boolean getIsModifiedView();
	boolean isPublic();
}
