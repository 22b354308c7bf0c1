/*
 * Connects to the EMAdb Mongo database, keeps handles to its job, source, target, work-queue and
 * log collections, and turns a job document into a newline-separated key=value configuration
 * string. The four-argument constructor must run first, because it alone fills the collection
 * handles that configJobParams reads. The job collection handle is static, so it is shared by all
 * instances and set by whichever instance was built last. The long-form configJobParams overload
 * and getExtractionContext return null.
 */
package com.weldero.ema.extractor;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.api.util.MongoDBUtil;
import com.weldero.monorail.commons.EMAUIConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class ExtractorConfig implements ConfigJob {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LogManager.getLogger(ExtractorConfig.class);

	/** The mongo client */
	protected MongoClient mongoClient;

	/** The db. */
	protected DB db;

	/** The source collection */
	protected DBCollection emaSourceColl;

	/** The target collection */
	protected DBCollection emaTargetColl;

	/** The work collection */
	protected DBCollection emaWorkColl;

	/** The job collection */
	protected static DBCollection emaJobColl;

	/** The job log collection */
	protected DBCollection emaLogColl;

	/**
	 * Leaves every collection handle null, so calling configJobParams on an instance built this
	 * way throws NullPointerException at the source lookup.
	 */
	public ExtractorConfig() {
	}

	public ExtractorConfig(String mongoIP, int mongoPort, String mongoUser, String mongoPassword) {
		try {
			mongoClient = MongoDBUtil.getMongoClient(mongoIP, mongoPort, mongoUser, mongoPassword);
			if (mongoClient == null) {
				LOGGER.fatal("Authentication to EMAdb failed");
				StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,"Authentication to EMAdb failed");
				// When no client is returned, the whole JVM stops here with exit status 1.
				System.exit(1);
			}
			db = mongoClient.getDB("EMAdb");

			emaWorkColl = db.getCollection("jobWorkQueue");
			// This assignment replaces the static handle for all instances, not just this one.
			emaJobColl = db.getCollection("job");
			emaSourceColl = db.getCollection("source");
			emaTargetColl = db.getCollection("target");
			emaLogColl = db.getCollection("log");

		} catch (MongoException e) {
			// A MongoException is recorded and rethrown, so no instance is built without its
			// collections.
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weldero.ema.extractor.ConfigJob#configJobParams(com.mongodb.BasicDBObject
	 * , java.lang.String, java.lang.Integer)
	 */
	@Override
	public String configJobParams(BasicDBObject jobObj, String extractorDB, Integer jobId) throws Exception {
		StringBuilder sb = new StringBuilder();

		// The job document must carry "sourcename"; if it is absent, get returns null and toString
		// throws NullPointerException.
		String source = jobObj.get("sourcename").toString();
		BasicDBObject query = new BasicDBObject();

		query.put("name", source);

		DBCursor cur = emaSourceColl.find(query);

		// Only the first source with a matching name is used; with no match nothing is appended
		// and an empty string is returned.
		if (cur.hasNext()) {
			BasicDBObject sourceObj = (BasicDBObject) cur.next();

			Calendar currentDate = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Each entry ends in a newline, giving lines such as "jobId=42" followed by the dbType
			// line last.
			sb.append("starttime=" + formatter.format(currentDate.getTime()) + "\n");
			sb.append("jdbcDriver=" + sourceObj.getString("s_connection") + "\n");
			sb.append("jdbcConnStr=" + sourceObj.getString("url") + "\n");
			sb.append("jdbcUserName=" + sourceObj.getString("rdbms_username") + "\n");
			sb.append("jdbcPassword=" + sourceObj.getString("rdbms_password") + "\n");
			sb.append("extractorDB=" + extractorDB + "\n");
			sb.append("jobId=" + jobId + "\n");

			// The match ignores case, so an rdbms of "MSSQL" gives dbType=sql and "Oracle" gives
			// dbType=oracle; a missing rdbms field makes getString return null and throws
			// NullPointerException.
			if (sourceObj.getString("rdbms").toLowerCase().contains("sql")) {
				sb.append("dbType=sql\n");
			} else {
				sb.append("dbType=oracle\n");
			}
		}
		cur.close();

		return sb.toString();
	}

	/**
	 * Returns null for every input, so callers of this overload receive no configuration.
	 */
	@Override
	public String configJobParams(String _sourceJdbcDriver, String _sourceJdbcConnection, String _sourceJdbcUsername, String _sourceJdbcPassword,
			String _cabinetName, boolean _bExcludeCabinets, String _whereClause, String extractorDB, Integer jobId, String objectType, boolean forceMigrate,
			boolean ignoreVersionTest, String excludeTypes, String mongoHost, String mongoPort, String mongoUser, String mongoPass, String schema, String mode,
			String join, boolean ignoreTempCheck, Integer fetchSize) {
		return null;
	}

	@Override
	public ApplicationContext getExtractionContext() {
		return null;
	}

}
