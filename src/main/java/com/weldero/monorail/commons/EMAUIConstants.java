package com.weldero.monorail.commons;

/**
 * Names shared with the UI: its database, the collections of its named connections and the status
 * word of an error.
 */
public class EMAUIConstants {
	/** Status word of an error. */
	public static final String STATUS_ERROR = "Error";

	/** The UI's database. */
	public static final String EMAUI_DB = "EMAUI";

	/** Named source (JDBC) connections, loaded by -scn. */
	public static final String EMAUI_DB_CONNECTION = "dbConnections";

	/** Named Mongo connections, loaded by -mcn. */
	public static final String EMAUI_MONGO_CONNECTION = "mongoConnections";

	/** The field that names a connection. */
	public static final String CONNECTION_NAME = "connectionName";
}
