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
 * The Class DatabaseRowMapperRepeating.
 */
public class DatabaseRowMapperRepeating implements RowMapper<Object> {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseRowMapperRepeating.class);

	// Which database (Oracle or SQL Server)
	/** Holds the type of database Oracle or SQL Server. */
	private String dbType;
	
	/**
	 * Constructor.
	 *
	 * @param dbType - Oracle or SQL Server
	 */
	DatabaseRowMapperRepeating(String dbType)
	{
		this.dbType=dbType;
	}
	
	/* (non-Javadoc)
	 * @see org.springframework.jdbc.core.RowMapper#mapRow(java.sql.ResultSet, int)
	 */
	@Override
	public Object mapRow(ResultSet rs, int rowNum) throws SQLException {		
		
    	String colName;
    	String colValue;
    	LOGGER.debug("Row num is:"+rowNum);
    	// A new formatter is created for each call, so this non-thread-safe SimpleDateFormat is
    	// never shared between threads.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		 	
    	// Get the result set of data
    	ResultSetMetaData rsmd = rs.getMetaData();
    	int columnCount = rsmd.getColumnCount();
    	
    	HashMap<String,Object> rowData = new HashMap<String,Object>();
    	
    	// Loop through the columns in the result set 
    	for (int index = 1; index <= columnCount; index++) {
			// 1st Column is index 1...Yipee!
    		colName = rsmd.getColumnName(index);
    		
    		LOGGER.debug("Col name:"+colName);
    			colValue=null;
    			
        		// Timestamp columns are formatted and shifted to the local time zone
            	if(rsmd.getColumnType(index)==Types.TIMESTAMP)
            	{	
            		Timestamp dateInit=rs.getTimestamp(colName);
            		String dateValue=null;
            		// If the date from the database is not null then format it 
            		if(dateInit!=null){
            			dateValue=formatter.format(dateInit);
            		}
            		// Null timestamps, and values DateConstants treats as null, are stored
            		// unshifted. If shifting throws ParseException, the column is stored as null.
            		if(dateValue!=null && !DateConstants.valueIsNull(dateValue)){
            			TimeZoneShifter tzShift = new TimeZoneShifter();
                		try {
                			colValue = tzShift.shiftDateTime(dateValue);
            		} catch (ParseException e) {
            			LOGGER.error("Not able to parse the date and time " + e.getMessage());
            			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,"Not able to parse the date and time " + e.getMessage());
            			e.printStackTrace();
            		}	
            		}
            		else{
            			colValue=dateValue;
            		}
                }
            	else
        		{
                	colValue = rs.getString(colName);
                }
            	LOGGER.debug("Value for column is:"+colValue);
            	// Keys are lower-cased so the lookups below, including "i_position", work whatever
            	// case the driver reports column names in.
            	rowData.put(colName.toLowerCase(),colValue);
		  }
			if(rowNum % 10000 == 0)
			{
				LOGGER.info("Current Fetch Size Value: "+rs.getFetchSize());
			}
    
			if (rowData.containsKey("r_content_size") && !rowData.containsKey("r_full_content_size")) {
				rowData.put("r_full_content_size", rowData.get("r_content_size"));
				}
			if (rowData.containsKey("content_size") && !rowData.containsKey("full_content_size")) {
				rowData.put("full_content_size", rowData.get("content_size"));
				 }
			// Unlike DatabaseRowMapper, a zero full size is replaced only when content_size is
			// positive, and a null full size is left null. Content "512" with full "0" gives
			// "512", while content "0" with full "0" stays "0".
			if (rowData.containsKey("content_size") && rowData.containsKey("full_content_size") && rowData.get("content_size")!=null && rowData.get("full_content_size")!=null && Double.parseDouble((String) rowData.get("content_size"))>0 && Double.parseDouble((String) rowData.get("full_content_size"))==0) {
				rowData.put("full_content_size", rowData.get("content_size"));
				 }
			
            // Every row must carry an integer i_position. A null or non-numeric value throws
            // NumberFormatException. Storing an Integer makes positions compare numerically,
            // whereas the string "10" would sort before "9".
            rowData.put("__num_position", Integer.parseInt((String) rowData.get("i_position")));
            
	    return  rowData;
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
	 * @param dbType the new db type
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

}
