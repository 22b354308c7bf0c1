package com.weldero.ema.extractor;

import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.api.util.TimeZoneShifter;
import com.weldero.monorail.commons.DateConstants;
import com.weldero.monorail.commons.EMAUIConstants;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * The Class DatabaseRowMapper.
 */
public class DatabaseRowMapper implements RowMapper<Object> {
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseRowMapper.class);

	// Which database (Oracle or SQL Server)
	/** Holds the type of database Oracle or SQL Server. */
	private String dbType;

	/**
	 * Constructor.
	 *
	 * @param dbType
	 *            - Oracle or SQL Server
	 */
	DatabaseRowMapper(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * Override of mapRow function that returns an Object to the ItemWriter.
	 *
	 * @param rs
	 *            - The result set being handled
	 * @param rowNum
	 *            - Row number
	 * @return Object - Returned to the ItemWriter. We want to return a
	 *         key-value pair
	 * @throws SQLException
	 *             the SQL exception
	 */
	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

		String colName;
		String colValue;
		// A new formatter is created for each call, so this non-thread-safe SimpleDateFormat is
		// never shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		HashMap<String, Object> rowData;

		LOGGER.debug("Row num is:" + rowNum);
		// Get the result set of data
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();

		rowData = new HashMap<String, Object>();

		// Loop through the columns in the result set
		for (int index = 1; index <= columnCount; index++) {
			// 1st Column is index 1...Yipee!
			colName = rsmd.getColumnName(index);

			LOGGER.debug("Col name:" + colName);
			colValue = null;

			// Timestamp columns are formatted and shifted to the local time zone
			if (rsmd.getColumnType(index) == Types.TIMESTAMP) {
				// The value is read by column name, so with duplicate names the first matching
				// column is read, and the later put overwrites the earlier key.
				Timestamp dateInit = rs.getTimestamp(colName);
				String dateValue = null;
				// If the date from the database is not null then format it
				if (dateInit != null) {
					dateValue = formatter.format(dateInit);
				}
				// Null timestamps, and values DateConstants treats as null, are stored without
				// shifting. If shifting throws ParseException, the column is stored as null.
				if (dateValue != null && !DateConstants.valueIsNull(dateValue)) {
					TimeZoneShifter tzShift = new TimeZoneShifter();
					try {
						colValue = tzShift.shiftDateTime(dateValue);
					} catch (ParseException e) {
						LOGGER.error("Not able to parse the date and time " + e.getMessage());
						StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,"Not able to parse the date and time " + e.getMessage());
						e.printStackTrace();
					}
				} else {
					colValue = dateValue;
				}
			} else {
				colValue = rs.getString(colName);
			}
			LOGGER.debug("Value for column is:" + colValue);
			// Keys are lower-cased so the size lookups below work whatever case the driver reports
			// column names in.
			rowData.put(colName.toLowerCase(), colValue);
		}
		// The fetch size is logged once every 10000 rows, starting with row 0.
		if (rowNum % 10000 == 0) {
			LOGGER.info("Current Fetch Size Value: " + rs.getFetchSize());
		}

		// When only the plain size column was selected, the full size is filled from it.
		if (rowData.containsKey("r_content_size") && !rowData.containsKey("r_full_content_size")) {
			rowData.put("r_full_content_size", rowData.get("r_content_size"));
			}
		if (rowData.containsKey("content_size") && !rowData.containsKey("full_content_size")) {
			rowData.put("full_content_size", rowData.get("content_size"));
			 }
		
		/*  This condition handles the issues if the full_content_size has null values consider content_size value. */
		 if (rowData.containsKey("content_size") && rowData.containsKey("full_content_size") && rowData.get("content_size")!=null && rowData.get("full_content_size")==null) {
			 rowData.put("full_content_size", rowData.get("content_size"));
			 }

		 /*
		  *  If full_content_size is zero, the content_size value is used instead.
		  */
		if (rowData.containsKey("content_size") && rowData.containsKey("full_content_size") && rowData.get("content_size")!=null && rowData.get("full_content_size")!=null && Double.parseDouble((String) rowData.get("full_content_size"))==0) {
			 rowData.put("full_content_size", rowData.get("content_size"));
		 }
		
		return rowData;
	}

	/**
	 * Gets the db type.
	 *
	 * @return the db type
	 */
	public String getDbType() {
		return dbType;
	}

	/**
	 * Sets the db type.
	 *
	 * @param dbType
	 *            the new db type
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

}
