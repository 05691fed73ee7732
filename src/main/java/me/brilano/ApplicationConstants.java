package me.brilano;

/**
 * The type Application constants.
 */
public class ApplicationConstants {

	/**
	 * The constant SDC_SERVER_IP_KEY.
	 */
	public static final String SDC_SERVER_IP_KEY = "sdc_server_ip";
	
	/**
	 * The constant DATA_CENTER_URI_PREFIX_FOR_AUTHENTICATION.
	 */
	public static final String DATA_CENTER_URI_PREFIX_FOR_AUTHENTICATION = "/datacenters/**";
	
	/**
	 * The constant TOPOLOGY_URI_PREFIX_FOR_AUTHENTICATION.
	 */
	public static final String TOPOLOGY_URI_PREFIX_FOR_AUTHENTICATION = "/topology/**";
	
	/**
	 * The constant USERS_URI_PREFIX_FOR_AUTHENTICATION.
	 */
	public static final String USERS_URI_PREFIX_FOR_AUTHENTICATION = "/users/**";

	/**
	 * The constant ZUTA_CONTROLLER_URI_PREFIX_FOR_AUTHENTICATION.
	 */
	public static final String ZUTA_CONTROLLER_URI_PREFIX_FOR_AUTHENTICATION = "/**";

	/**
	 * The constant ZUTA_CONTROLLER_URI_FOR_CPU_LOAD_AUTHENTICATION.
	 */
	public static final String ZUTA_CONTROLLER_URI_FOR_CPU_LOAD_AUTHENTICATION = "/ExecuteServerOperation";
	
	/**
	 * The constant CLIENT_ID.
	 */
	public static final String CLIENT_ID = "client";
	
	/**
	 * The constant DATA_CENTER_API_SCOPE.
	 */
	public static final String DATA_CENTER_API_SCOPE = "datacenter";
	
	/**
	 * The enum Slot status.
	 */
	public enum SLOT_STATUS {
		/**
		 * Free slot status.
		 */
		FREE,
		/**
		 * Occupied slot status.
		 */
		OCCUPIED
	}

	/**
	 * The constant CHASSIS_MAX_NUMBER_OF_X_SERVERS.
	 */
	public static final int CHASSIS_MAX_NUMBER_OF_X_SERVERS = 12;

	/**
	 * The constant MINIMAL_SIZE.
	 */
	public static final int MINIMAL_SIZE = 1;

	/**
	 * The constant DEFAULT_NUMBER_OF_ROWS_IN_RACK.
	 */
	public static final int DEFAULT_NUMBER_OF_ROWS_IN_RACK = 38;

	/**
	 * The constant ALARM_INFORMATION_RACK_NAME_PREFIX.
	 */
	public static final String ALARM_INFORMATION_RACK_NAME_PREFIX = "Rack:";

	/**
	 * The constant ALARM_INFORMATION_HRU_IP_PREFIX.
	 */
	public static final String ALARM_INFORMATION_HRU_IP_PREFIX = "HRU IP:";

	/**
	 * The constant ALARM_INFORMATION_SERVER_IP_PREFIX.
	 */
	public static final String ALARM_INFORMATION_SERVER_IP_PREFIX = "Server IP:";

	/**
	 * The constant HRU_DISCONNECTED_ALARM_NAME.
	 */
	public static final String HRU_DISCONNECTED_ALARM_NAME = "Disconnected";

	/**
	 * The constant CPU_CRITICAL_TEMPERATURE_ALARM_NAME.
	 */
	public static final String CPU_CRITICAL_TEMPERATURE_ALARM_NAME = "Critical Temperature";

	/**
	 * The constant SDC_RESTART_ALARM_NAME.
	 */
	public static final String SDC_RESTART_ALARM_NAME = "SDC Restart";

	/**
	 * The constant CPU_THERMAL_RESISTANCE_BREACH_ALARM_NAME.
	 */
	public static final String CPU_THERMAL_RESISTANCE_BREACH_ALARM_NAME = "Thermal resistance breach";

	/**
	 * The constant DISK_IS_FULL_ALARM_NAME.
	 */
	public static final String DISK_IS_FULL_ALARM_NAME = "SDC Hard-disk is full";

	/**
	 * The constant DISK_FREE_SPACE_IS_LOW_ALARM_NAME.
	 */
	public static final String DISK_FREE_SPACE_IS_LOW_ALARM_NAME = "SDC Hard-disk low free space";

	/**
	 * The constant SDC_COMPONENT_TOPOLOGY_ID.
	 */
	public static final long SDC_COMPONENT_TOPOLOGY_ID = -1;

	/**
	 * The constant DATA_CENTER_DATA_UPDATER_DATABASE_INTERVAL_KEY.
	 */
	public static final String DATA_CENTER_DATA_UPDATER_DATABASE_INTERVAL_KEY =
			"update_datacenters_data_interval_in_seconds";

	/**
	 * The constant HRUS_DATA_UPDATER_DATABASE_INTERVAL_KEY.
	 */
	public static final String HRUS_DATA_UPDATER_DATABASE_INTERVAL_KEY =
			"update_hrus_data_interval_in_seconds";

	/**
	 * The constant MODBUS_CONNECTION_DATABASE_INTERVAL_KEY.
	 */
	public static final String MODBUS_CONNECTION_DATABASE_INTERVAL_KEY =
			"modbus_connection_interval_in_seconds";

	/**
	 * The constant RACKS_DATA_UPDATER_DATABASE_INTERVAL_KEY.
	 */
	public static final String RACKS_DATA_UPDATER_DATABASE_INTERVAL_KEY =
			"update_racks_data_interval_in_seconds";

	/**
	 * The constant SERVER_OOB_UPDATER_DATABASE_INTERVAL_KEY.
	 */
	public static final String SERVER_OOB_UPDATER_DATABASE_INTERVAL_KEY =
			"update_oob_server_data_interval_in_seconds";

	/**
	 * The constant DISK_SPACE_CHECKER_DATABASE_INTERVAL_KEY.
	 */
	public static final String DISK_SPACE_CHECKER_DATABASE_INTERVAL_KEY =
			"disk_space_checker_interval_in_hours";

	/**
	 * The constant DATA_RETENTION_CRON_HOUR_KEY.
	 */
	public static final String DATA_RETENTION_CRON_HOUR_KEY =
			"data_retention_cron_timer_hour";

	/**
	 * The constant COMMUNICATION_CONFIGURATION_GROUP_NAME.
	 */
	public static final String COMMUNICATION_CONFIGURATION_GROUP_NAME = "COMMUNICATION";

	/**
	 * The constant SERVER_IDLE_DURATION_FOR_DISCONNECTED_STATUS_IN_SECONDS_KEY.
	 */
	public static final String SERVER_IDLE_DURATION_FOR_DISCONNECTED_STATUS_IN_SECONDS_KEY =
			"server.disconnected.in.seconds";

	/**
	 * The constant SERVER_IDLE_DURATION_FOR_COMMUNICATION_PROBLEM_STATUS_IN_SECONDS_KEY.
	 */
	public static final String SERVER_IDLE_DURATION_FOR_COMMUNICATION_PROBLEM_STATUS_IN_SECONDS_KEY =
			"server.communication.problem.in.seconds";

	/**
	 * The constant MAIL_CONFIGURATION_GROUP_NAME.
	 */
	public static final String MAIL_CONFIGURATION_GROUP_NAME = "EMAIL";

	/**
	 * The constant MAIL_DISPLAY.
	 */
	public static final String MAIL_DISPLAY = "mail_display";

	/**
	 * The constant MAIL_SMTP_HOST_KEY.
	 */
	public static final String MAIL_SMTP_HOST_KEY = "mail_smtp_host";

	/**
	 * The constant MAIL_SMTP_PORT_KEY.
	 */
	public static final String MAIL_SMTP_PORT_KEY = "mail_smtp_port";

	/**
	 * The constant MAIL_USER_KEY.
	 */
	public static final String MAIL_USER_KEY = "mail_user";

	/**
	 * The constant MAIL_PASSWORD_KEY.
	 */
	public static final String MAIL_PASSWORD_KEY = "mail_pass";

	/**
	 * The constant OBSOLETE_ELASTICSEARCH_INDEX_IN_DAYS_KEY.
	 */
	public static final String OBSOLETE_ELASTICSEARCH_INDEX_IN_DAYS_KEY =	"obsolete.elasticsearch.index.in.days";

	/**
	 * The constant OLD_ALARMS_HISTORY_IN_DAYS_KEY.
	 */
	public static final String OLD_ALARMS_HISTORY_IN_DAYS_KEY =	"alarms_history_to_keep_in_days";

	/**
	 * The constant TEMPERATURE_BUFFER_TO_DISABLE_TEMPERATURE_ALARM.
	 */
	public static final String TEMPERATURE_BUFFER_TO_DISABLE_TEMPERATURE_ALARM = "buffer.to.disable.temperature.alert";

	/**
	 * The constant RAMP_UP_CPU_FOR_TESTING_TIMEOUT.
	 */
	public static final String RAMP_UP_CPU_FOR_TESTING_TIMEOUT = "rampup.cpu.for.testing.timeout";

	/**
	 * The constant TEMPERATURE_GROUP.
	 */
	public static final String TEMPERATURE_GROUP = "TEMPERATURE";

	/**
	 * The constant CPU_TEMPERATURE_MAJOR_THRESHOLD.
	 */
	public static final String CPU_TEMPERATURE_MAJOR_THRESHOLD = "cpu.temperature.to.display.orange.color";

	/**
	 * The constant CPU_TEMPERATURE_CRITICAL_THRESHOLD.
	 */
	public static final String CPU_TEMPERATURE_CRITICAL_THRESHOLD = "cpu.temperature.to.display.red.color";

	/**
	 * The constant TRANSLATION_PREFIX_ALARMS_KEYS.
	 */
	public static final String TRANSLATION_PREFIX_ALARMS_KEYS = "alarms.keys.";
	/**
	 * The constant TRANSLATION_PREFIX_ALARMS_DESCRIPTION.
	 */
	public static final String TRANSLATION_PREFIX_ALARMS_DESCRIPTION = "alarms.description.";
}
