package com.weldero.ema.extractor;

import com.mongodb.BasicDBObject;

import org.springframework.context.ApplicationContext;

/**
 * Produces the configuration text for an extraction job, either from a stored job document or from
 * explicit connection and job settings.
 */
public interface ConfigJob {
	/**
	 * Builds the configuration from a job document. The implementation in ExtractorConfig returns
	 * newline-separated key=value lines, or an empty string when the source is not found.
	 */
	public String configJobParams(BasicDBObject jobObj, String extractorDB, Integer jobId) throws Exception;
	/**
	 * Configures the job parameters from the given source connection and job
	 * settings.
	 * 
	 * @param _sourceJdbcDriver
	 *            : Driver for the JDBC connectivity
	 * @param _sourceJdbcConnection
	 *            : Connection url to the respective source
	 * @param _sourceJdbcUsername
	 *            : Username to connect to the source database
	 * @param _sourceJdbcPassword
	 *            : Password to connect to the source database
	 * @param extractorDB
	 *            : the Mongo database the job extracts into
	 * @param jobId
	 *            : job id for the job
	 * @return the job configuration
	 */
	String configJobParams(String _sourceJdbcDriver,
			 String _sourceJdbcConnection,
			 String _sourceJdbcUsername, 
			 String _sourceJdbcPassword,
			 String _cabinetName, boolean _bExcludeCabinets, String _whereClause,String extractorDB, Integer jobId, String objectTypes,
			 boolean forceMigrate,boolean ignoreVersionCheck, String excludeTypes, String mongoHost, 
			 String mongoPort,String mongoUser, String mongoPass,String schema , String mode, String joinTypes, 
			 boolean ignoreTempCheck, Integer fetchSize);
	/**
	 * The ExtractorConfig implementation returns null, so callers must allow for that.
	 */
	ApplicationContext getExtractionContext();
}
