/*
 * Builds the newline-separated key=value parameter text for a Documentum extraction job and runs
 * JDBC checks against the source repository's database before returning it. One entry point reads
 * source and target records from two MongoDB collections, resolves cabinet names to ids, and
 * checks that each object type found in those cabinets exists in the target. The other takes
 * connection details as arguments, turns cabinet names, folder paths or a given filter into a
 * where clause, then checks version trees and the Temp cabinet. The helpers open and close their
 * own connection on every call, and they read the dbSchema and tempCabinetId fields that the
 * argument-based configJobParams sets first.
 */
package com.weldero.ema.extractor.documentum;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.weldero.ema.extractor.ConfigJob;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.api.util.EncryptionUtils;
import com.weldero.monorail.commons.EMAUIConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class DocumentumExtractor implements ConfigJob {

	/**
	 * Source repository records, looked up by "name"; read only by the MongoDB-driven
	 * configJobParams.
	 */
	private DBCollection emaSourceColl;
	/**
	 * Target repository records, looked up by "name" both in configJobParams and in compareTypes.
	 */
	private DBCollection emaTargetColl;
	/**
	 * Either empty or a schema name plus a trailing dot, pasted directly in front of table names
	 * in the source queries.
	 */
	private String dbSchema = "";
	/**
	 * Object id of the cabinet named "Temp", set by the argument-based configJobParams before the
	 * version and Temp checks run, and read by isRootVersionDeleted and isTempFolderIncluded.
	 */
	private String tempCabinetId = null;
	/**
	 * Accumulates "left=right|" join entries; nothing in this class resets it, so repeated calls
	 * on one instance keep appending.
	 */
	private String joinStatements = "";
	/**
	 * Pipe-separated source tables taken from join left sides, later merged into the excludeTypes
	 * line.
	 */
	private String excludeJoinTable = "";

	public DocumentumExtractor(DBCollection _emaSourceColl, DBCollection _emaTargetColl) {
		this.emaSourceColl = _emaSourceColl;
		this.emaTargetColl = _emaTargetColl;
	}

	private static final Logger LOGGER = LogManager.getLogger(DocumentumExtractor.class);

	@Override
	public String configJobParams(BasicDBObject jobObj, String extractorDB, Integer jobId) throws Exception {
		List<String> cabinetList = (List<String>) jobObj.get("cabinetList");
		StringBuilder sb = new StringBuilder();

		String source = jobObj.get("sourcename").toString();
		BasicDBObject query = new BasicDBObject();
		query.put("name", source);
		DBCursor cur = emaSourceColl.find(query);
		if (cur.hasNext()) {
			BasicDBObject sourceObj = (BasicDBObject) cur.next();
			String allCabinets = "";
			boolean allCabinetsValid = true;
			// Every cabinet is resolved even after a failure, so each unknown name gets its own
			// status message before returning null.
			for (String cabinet : cabinetList) {
				String cabinetId = getCabinetId(cabinet, sourceObj.getString("url"),
						sourceObj.getString("s_connection"), sourceObj.getString("rdbms_username"),
						sourceObj.getString("rdbms_password"));
				if (cabinetId == null) {
					LOGGER.fatal("Cabinet id not found for cabinet:" + cabinet);
					StatusSingleton.getStatusSingletonObject().updateStatus(
							EMAUIConstants.STATUS_ERROR,
							"Cabinet id not found for cabinet:" + cabinet);
					allCabinetsValid = false;
				}
				// For cabinets with ids x and y this builds "'x','y',", and the trailing comma is
				// cut below.
				allCabinets = allCabinets + "'" + cabinetId + "',";
			}
			if (!allCabinetsValid) {
				return null;
			}
			// With an empty cabinetList the string is empty and substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			allCabinets = allCabinets.substring(0, allCabinets.length() - 1);
			LOGGER.info("allCabinets string is:" + allCabinets);
			// Runs before any parameter is written, so a type missing in the target aborts with an
			// exception instead of returning partial text.
			compareTypes(jobObj, sourceObj, allCabinets);

			Calendar currentDate = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sb.append("starttime=" + formatter.format(currentDate.getTime()) + "\n");

			sb.append("jdbcDriver=" + sourceObj.getString("s_connection") + "\n");
			sb.append("jdbcConnStr=" + sourceObj.getString("url") + "\n");
			sb.append("jdbcUserName=" + sourceObj.getString("rdbms_username") + "\n");
			// This is the record's stored password value; the helpers above decrypt it with
			// EncryptionUtils only when they open their own connections.
			sb.append("jdbcPassword=" + sourceObj.getString("rdbms_password") + "\n");

			sb.append("extractorDB=" + extractorDB + "\n");
			sb.append("jobId=" + jobId + "\n");

			String target = jobObj.get("targetname").toString();
			BasicDBObject targetObj = null;
			query = new BasicDBObject();
			query.put("name", target);
			DBCursor tarCur = emaTargetColl.find(query);
			if (tarCur.hasNext()) {
				targetObj = (BasicDBObject) tarCur.next();
			} else {
				throw new Exception(target + ":target repository not found");
			}
			tarCur.close();
			// The test is a case-insensitive substring match, so any rdbms value containing "sql"
			// yields sql and every other value yields oracle.
			if (targetObj.getString("rdbms").toLowerCase().contains("sql")) {
				sb.append("dbType=sql\n");
			} else {
				sb.append("dbType=oracle\n");
			}
			// No newline here: the next append supplies it, and where_clause ends the text without
			// one.
			sb.append("cabinet_id=" + allCabinets);
			sb.append("\nwhere_clause=i_cabinet_id IN (" + allCabinets + ")");
		}
		cur.close();

		return sb.toString();
	}

	/**
	 * Finds objects that share an i_chronicle_id with some object matching whereClause but do not
	 * match it themselves, i.e. versions the filter would leave out. Each such row makes the
	 * result false. Rows filed in the Temp cabinet are reported as deleted root versions, and the
	 * others as missing versions. Any exception also gives false, so the result is true only when
	 * the query returns no rows.
	 */
	public boolean checkVersionTree(String whereClause, String url,
			String s_connection, String user, String password) {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean good = true;
		List<String> delRootDocList = new ArrayList<>();
		try {
			Class.forName(s_connection);
			con = DriverManager.getConnection(url, user, EncryptionUtils.decryptPassword(password));
			stmt = con.createStatement();
			// Both subqueries apply whereClause to alias s, so clauses written with "s." resolve
			// there. Example: version 1.0 is in cabinet x and version 1.1 of the same chronicle is
			// not; with "i_cabinet_id IN ('x')", 1.1 is returned.
			String queryString = "SELECT r_object_id FROM "
					+ dbSchema
					+ "dm_sysobject_s so WHERE EXISTS (SELECT i_chronicle_id FROM "
					+ dbSchema
					+ "dm_sysobject_s s WHERE "
					+ whereClause
					+ " AND so.i_chronicle_id = s.i_chronicle_id) AND NOT EXISTS (SELECT r_object_id FROM "
					+ dbSchema
					+ "dm_sysobject_s s WHERE "
					+ whereClause
					+ " AND so.r_object_id = s.r_object_id)";
			LOGGER.debug("Version check query:" + queryString);
			LOGGER.info("Checking version tree");
			rs = stmt.executeQuery(queryString);
			while (rs.next()) {
				good = false;
				String objectId = rs.getString("r_object_id");
				// Opens a separate connection for each returned row.
				boolean isDelRootVersion = isRootVersionDeleted(objectId, url, s_connection, user, password);
				if (isDelRootVersion) {
					LOGGER.error("Deleted object Root version(in /Temp folder) not present in dataset: " + objectId);
					StatusSingleton.getStatusSingletonObject().updateStatus(
							EMAUIConstants.STATUS_ERROR,
							"Deleted object Root version(in /Temp folder) not present in dataset: " + objectId);
					delRootDocList.add(objectId);
					// Skips the generic message, so each object is reported exactly once.
					continue;
				}
				LOGGER.error("Object in version tree but not in dataset: "
						+ objectId);
				StatusSingleton.getStatusSingletonObject().updateStatus(
						EMAUIConstants.STATUS_ERROR,
						"Object in version tree but not in dataset: "
								+ objectId);
			}
		} catch (Exception e) {
			// An error counts as a failed check, so a database problem never lets the where clause
			// pass.
			good = false;
			StatusSingleton.getStatusSingletonObject().updateStatus(
					EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();

				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.close();

				} catch (Exception ex) {
				}
			}

		}
		return good;

	}

	/**
	 * Returns true only if dm_document_rp links the object to the folder id held in tempCabinetId.
	 * Returns false when there is no such row, and also after reporting any exception.
	 */
	public boolean isRootVersionDeleted(String objectId,
			String url, String s_connection, String user, String password) {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			Class.forName(s_connection);
			con = DriverManager.getConnection(url, user, EncryptionUtils.decryptPassword(password));
			stmt = con.createStatement();
			LOGGER.debug("Checking if this is the case where Root version is deleted");
			rs = stmt.executeQuery("SELECT r_object_id FROM " + dbSchema
					+ "dm_document_rp WHERE r_object_id ='" + objectId
					+ "' and i_folder_id = '" + tempCabinetId + "'");
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(
					EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();

				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.close();

				} catch (Exception ex) {
				}
			}

		}
		return false;
	}

	/**
	 * Returns true when no object matched by whereClause is filed in the Temp cabinet, or when
	 * such objects exist and the Temp cabinet itself also matches whereClause. Returns false, with
	 * messages giving the OR term to add, when such objects exist but Temp is outside the filter.
	 * Also returns false after any exception.
	 */
	public boolean isTempFolderIncluded(String whereClause, String url,
			String s_connection, String user, String password) {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			Class.forName(s_connection);
			con = DriverManager.getConnection(url, user, EncryptionUtils.decryptPassword(password));
			stmt = con.createStatement();
			LOGGER.info("Checking if there are objects with /Temp folder id");
			rs = stmt.executeQuery("SELECT r_object_id FROM " + dbSchema
					+ "dm_document_rp WHERE r_object_id IN (SELECT r_object_id FROM "
					+ dbSchema + "dm_sysobject_s s WHERE " + whereClause
					+ ") and i_folder_id = '" + tempCabinetId + "'");
			if (rs.next()) {
				// The same Statement is reused for the second query, so the first result set is
				// closed before it is replaced.
				rs.close();
				rs = stmt.executeQuery("SELECT r_object_id FROM " + dbSchema
						+ "dm_sysobject_s s WHERE " + whereClause
						+ " and s.r_object_id = '" + tempCabinetId + "'");
				if (rs.next()) {
					return true;
				} else {
					LOGGER.fatal("******There are Root versions of deleted documents in /Temp folder*****");
					LOGGER.fatal("******So /Temp folder id also has to be included in the where clause so that we extract its metadata  *****");
					// Prints the literal term the user is told to append to the where clause.
					LOGGER.fatal("OR s.r_object_id IN ('" + tempCabinetId + "')");
					StatusSingleton
							.getStatusSingletonObject()
							.updateStatus(
									"******There are Root versions of deleted documents in /Temp folder*****");
					StatusSingleton
							.getStatusSingletonObject()
							.updateStatus(
									"******So /Temp folder id also has to be included in the where clause so that we extract its metadata  *****");
					StatusSingleton.getStatusSingletonObject().updateStatus(
							"OR s.r_object_id IN ('" + tempCabinetId + "')");
					return false;
				}
			}
		} catch (Exception e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(
					EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();

				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.close();

				} catch (Exception ex) {
				}
			}

		}
		// Reached when the first query finds no objects in Temp, so there is nothing to add.
		return true;
	}

	/**
	 * Collects the distinct r_object_type values in the given cabinets on the source. It then
	 * looks each one up by name in the target's dm_type_s, reusing one prepared statement, and
	 * throws on the first name not found. If no target record matches, it returns without checking
	 * anything.
	 */
	void compareTypes(BasicDBObject jobObj, BasicDBObject sourceObj, String allCabinets) throws Exception {
		List<String> sourceTypes = getObjectTypes(
				"SELECT DISTINCT r_object_type FROM dm_sysobject_sp WHERE i_cabinet_id IN (" + allCabinets + ")",
				sourceObj.getString("url"),
				sourceObj.getString("s_connection"),
				sourceObj.getString("rdbms_username"),
				sourceObj.getString("rdbms_password"));

		BasicDBObject tarQuery = new BasicDBObject();
		tarQuery.put("name", jobObj.get("targetname").toString());
		DBCursor tarCur = emaTargetColl.find(tarQuery);
		if (tarCur.hasNext()) {
			BasicDBObject tarObj = (BasicDBObject) tarCur.next();
			// Target records name their driver class under "t_connection", whereas source records
			// use "s_connection".
			Class.forName(tarObj.getString("t_connection"));
			// each query closes the result set before it; closing the statement closes the last
			try (Connection con = DriverManager.getConnection(tarObj.getString("url"),
					tarObj.getString("rdbms_username"),
					EncryptionUtils.decryptPassword(tarObj.getString("rdbms_password")));
					PreparedStatement stmt = con.prepareStatement("SELECT r_object_id FROM dm_type_s WHERE name = ?")) {

				for (String ty : sourceTypes) {
					stmt.setString(1, ty);
					ResultSet rs = stmt.executeQuery();
					// An empty source type list skips the loop, so the check passes.
					if (!rs.next()) {
						throw new Exception(ty + ":object type is not available in the target repository");
					}
				}
			}
		}
		tarCur.close();
	}

	/**
	 * Runs the given query and collects the r_object_type column of each row in order, so the
	 * query must select a column with that name. Unlike the other helpers it rethrows after
	 * reporting status, which makes compareTypes and its caller abort.
	 */
	public List<String> getObjectTypes(String query, String url, String s_connection, String user, String password) throws Exception {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		List<String> typeList = new ArrayList<>();
		try {
			Class.forName(s_connection);
			con = DriverManager.getConnection(url, user, EncryptionUtils.decryptPassword(password));
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				typeList.add(rs.getString("r_object_type"));
				LOGGER.info("Object type:" + rs.getString("r_object_type"));
			}
		} catch (Exception e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(
					EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();

				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.close();

				} catch (Exception ex) {
				}
			}

		}

		return typeList;
	}

	@Override
	public ApplicationContext getExtractionContext() {
		// This extractor supplies no Spring context.
		return null;
	}

	@Override
	public String configJobParams(String _sourceJdbcDriver,
			String _sourceJdbcConnection, String _sourceJdbcUsername,
			String _sourceJdbcPassword, String _cabinetName,
			boolean _bExcludeCabinets, String _whereClause, String extractorDB,
			Integer jobId, String objectTypes, boolean forceMigrate,
			boolean ignoreVerCheck, String excludeTypes, String mongoHost,
			String mongoPort, String mongoUser, String mongoPass, String schema, String mode,
			String joinTypes, boolean ignoreTempCheck, Integer fetchSize) {

		// "dbo" becomes "dbo.", so queries read "dbo.dm_sysobject_s". This runs first because
		// every helper called below reads dbSchema.
		if (schema != null && !schema.equalsIgnoreCase("")) {
			this.dbSchema = schema + ".";
		} else {
			this.dbSchema = "";
		}
		StringBuilder sb = new StringBuilder();
		Calendar currentDate = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sb.append("starttime=" + formatter.format(currentDate.getTime()) + "\n");
		sb.append("jdbcDriver=" + _sourceJdbcDriver + "\n");
		sb.append("jdbcConnStr=" + _sourceJdbcConnection + "\n");
		sb.append("jdbcUserName=" + _sourceJdbcUsername + "\n");
		sb.append("jdbcPassword=" + _sourceJdbcPassword + "\n");

		sb.append("extractorDB=" + extractorDB + "\n");
		sb.append("jobId=" + jobId + "\n");
		sb.append("mongoHost=" + mongoHost + "\n");
		// A null or non-numeric mongoPort throws NumberFormatException out of this method.
		sb.append("mongoPort=" + Integer.parseInt(mongoPort) + "\n");
		sb.append("mongoUser=" + mongoUser + "\n");
		sb.append("mongoPass=" + mongoPass + "\n");
		sb.append("fetchSize=" + fetchSize + "\n");
		sb.append("dbSchema=" + this.dbSchema + "\n");
		// The driver class name must match exactly; any other driver yields oracle.
		if (_sourceJdbcDriver.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver")) {
			sb.append("dbType=sql\n");
		} else {
			sb.append("dbType=oracle\n");
		}
		if (objectTypes != null) {
			sb.append("objectTypes=" + objectTypes + "\n");
			// With objectTypes "dm_document|dm_format", a null excludeTypes becomes "dm_format"
			// and "dm_acl" becomes "dm_acl|dm_format"; an excludeTypes that already names
			// dm_format is left unchanged.
			if (objectTypes.toLowerCase().contains("dm_format")) {
				if (excludeTypes == null) {
					excludeTypes = "dm_format";
				} else {
					if (!excludeTypes.toLowerCase().contains("dm_format")) {
						excludeTypes = excludeTypes + "|dm_format";
					}
				}
			}
		} else {
			// Deletion mode wraps the given clause into an audit-trail filter for destroy and
			// prune events and excludes all other types. It clears _whereClause, so without a
			// cabinet name the where_clause becomes "1!=1" and no checks run.
			if (mode != null && mode.equalsIgnoreCase("deletion")) {
				String auditDeletion = "dm_audittrail(event_name IN ('dm_destroy', 'dm_prune') AND "
						+ _whereClause + ")";
				sb.append("objectTypes=" + auditDeletion + "\n");
				sb.append("excludeTypes=all\n");
				_whereClause = null;
			}
		}

		if (excludeTypes != null) {
			sb.append("excludeTypes=" + excludeTypes + "\n");
			// The warning is logged unless both excludeTypes and objectTypes mention dm_format.
			if (!excludeTypes.toLowerCase().contains("dm_format")
					|| objectTypes == null
					|| !objectTypes.toLowerCase().contains("dm_format")) {
				LOGGER.warn("FORMATS WON'T BE EXTRACTED. If you want to prevent dm_format from being extracted as a reference,"
						+ "you MUST extract formats as part of other type processing.");
			}
		}
		if (joinTypes != null && !joinTypes.equals("")) {

			// Each entry has the form "[join.]left=right". For example,
			// "join.t_sp=dm_sysobject_s.r_object_id" yields
			// "t_sp.r_object_id=dm_sysobject_s.r_object_id|" and the excluded table "t". An entry
			// without "=" throws ArrayIndexOutOfBoundsException.
			for (String line : joinTypes.split("\\|")) {
				line = line.trim();
				LOGGER.info("Join statement:" + line);
				line = line.replace("join.", "");
				String[] srcTypes = line.split("=");
				String leftStatement = srcTypes[0];
				String rightStatement = srcTypes[1];

				if (!leftStatement.contains(".")) {
					leftStatement = leftStatement + ".r_object_id";
				}

				joinStatements = joinStatements + leftStatement + "="
						+ rightStatement + "|";
				String sourceTable = leftStatement.substring(0, leftStatement.indexOf("."));
				// replace drops every "_sp" in the name, not only a trailing one.
				sourceTable = sourceTable.replace("_sp", "");
				if (excludeJoinTable.equals("")) {
					excludeJoinTable = sourceTable;
				} else {
					excludeJoinTable = excludeJoinTable + "|" + sourceTable;
				}
			}
			LOGGER.info("Join joinStatements:" + joinStatements);
			sb.append("joinTypes=" + joinStatements + "\n");
			// When excludeTypes was already written above, this writes a second excludeTypes line
			// that also contains the join tables.
			if (excludeTypes == null) {
				sb.append("excludeTypes=" + excludeJoinTable + "\n");
			} else {
				excludeTypes = excludeTypes + "|" + excludeJoinTable;
				sb.append("excludeTypes=" + excludeTypes + "\n");
			}
		}
		if (_cabinetName == null && _whereClause == null) {
			// "1!=1" is never true, so the job selects nothing.
			sb.append("where_clause=1!=1\n");
		} else {
			// Resolved before any branch because checkVersionTree and isTempFolderIncluded read
			// tempCabinetId.
			tempCabinetId = getCabinetId("Temp", _sourceJdbcConnection,
					_sourceJdbcDriver, _sourceJdbcUsername, _sourceJdbcPassword);
			if (_cabinetName == null) {
				// This line has no newline, like the other where_clause lines, so where_clause is
				// always the last line written.
				sb.append("where_clause=" + _whereClause);
			} else if (_cabinetName.startsWith("/")) {

				// For "/Cab/A/B", split gives "", "Cab", "A", "B". Index 1 is the cabinet, and the
				// inner loop resolves "/Cab/A" and then "/Cab/A/B". The ids of the cabinet and of
				// each folder on the path therefore go into allFolderIds.
				List<String> folderList = Arrays.asList(_cabinetName.split("\\|"));
				String allFolderIds = "";
				String allFolderPaths = "";
				boolean allfoldersValid = true;
				for (String folderPath : folderList) {
					String[] folderArray = folderPath.split("/");
					String currentPath = "/";
					String cabinet = folderArray[1];
					String cabinetId = getCabinetId(cabinet, _sourceJdbcConnection, _sourceJdbcDriver,
							_sourceJdbcUsername, _sourceJdbcPassword);
					if (cabinetId == null) {
						LOGGER.fatal("Cabinet id not found for:" + cabinet);
						StatusSingleton.getStatusSingletonObject()
								.updateStatus(
										EMAUIConstants.STATUS_ERROR,
										"Cabinet id not found for:" + cabinet);
						allfoldersValid = false;
					}
					allFolderIds = allFolderIds + "'" + cabinetId + "',";
					currentPath = currentPath + cabinet;
					for (int i = 2; i < folderArray.length; i++) {
						currentPath = currentPath + "/" + folderArray[i];
						String folderId = getFolderId(currentPath,
								_sourceJdbcConnection, _sourceJdbcDriver,
								_sourceJdbcUsername, _sourceJdbcPassword);
						if (folderId == null) {
							LOGGER.fatal("Folder id not found for:"
									+ currentPath);
							StatusSingleton.getStatusSingletonObject()
									.updateStatus(
											EMAUIConstants.STATUS_ERROR,
											"Folder id not found for:"
													+ currentPath);
							allfoldersValid = false;
						}
						allFolderIds = allFolderIds + "'" + folderId + "',";
					}
					// Paths are pasted into the clause as quoted literals, so "/It's" becomes
					// "/It''s".
					String folderPathLiteral = escapeSqlLiteral(folderPath);
					// Each path matches itself or anything below it through LIKE 'path/%'. The
					// final trailing "OR" is cut below, leaving a space.
					allFolderPaths = allFolderPaths + " r_folder_path='"
							+ folderPathLiteral + "' OR r_folder_path LIKE '"
							+ folderPathLiteral + "/%' OR";
				}

				allFolderIds = allFolderIds.substring(0,
						allFolderIds.length() - 1);
				LOGGER.info("allFolderId string is:" + allFolderIds);
				allFolderPaths = allFolderPaths.substring(0,
						allFolderPaths.length() - 2);
				LOGGER.info("allFolderPaths string is:" + allFolderPaths);
				// Checked only after both strings are built, so every unresolved cabinet and
				// folder is reported before returning null.
				if (!allfoldersValid) {
					return null;
				}
				if (_bExcludeCabinets) {
					// The OR term sits inside the subquery, so the cabinet and folder ids are
					// matched against sr.r_object_id. The include branch differs only in using IN
					// instead of NOT IN.
					_whereClause = "s.r_object_id NOT IN(select distinct(sr.r_object_id) from "
							+ dbSchema
							+ "dm_sysobject_rp sr where sr.i_folder_id IN (select r_object_id from "
							+ dbSchema
							+ "dm_folder_rp where"
							+ allFolderPaths
							+ " ) OR r_object_id IN(" + allFolderIds + "))";
					sb.append("where_clause=" + _whereClause);
					LOGGER.info("where clause:" + _whereClause);
				} else {
					_whereClause = "s.r_object_id IN(select distinct(sr.r_object_id) from "
							+ dbSchema
							+ "dm_sysobject_rp sr where sr.i_folder_id IN (select r_object_id from "
							+ dbSchema
							+ "dm_folder_rp where"
							+ allFolderPaths
							+ " ) OR r_object_id IN(" + allFolderIds + "))";
					sb.append("where_clause=" + _whereClause);
					LOGGER.info("where clause:" + _whereClause);
				}
			} else {
				// Cabinet names are resolved here the same way as in the MongoDB-driven
				// configJobParams, against i_cabinet_id.
				List<String> cabinetList = Arrays.asList(_cabinetName.split("\\|"));
				String allCabinets = "";
				boolean allCabinetsValid = true;
				for (String cabinet : cabinetList) {
					String cabinetId = getCabinetId(cabinet,
							_sourceJdbcConnection, _sourceJdbcDriver,
							_sourceJdbcUsername, _sourceJdbcPassword);
					if (cabinetId == null) {
						LOGGER.fatal("Cabinet id not found for cabinet:"
								+ cabinet);
						StatusSingleton.getStatusSingletonObject()
								.updateStatus(
										EMAUIConstants.STATUS_ERROR,
										"Cabinet id not found for cabinet:"
												+ cabinet);
						allCabinetsValid = false;
					}
					allCabinets = allCabinets + "'" + cabinetId + "',";
				}
				if (!allCabinetsValid) {
					return null;
				}
				allCabinets = allCabinets
						.substring(0, allCabinets.length() - 1);
				LOGGER.info("allCabinets string is:" + allCabinets);
				if (_bExcludeCabinets) {
					// _whereClause is kept so the checks below test the same filter that is
					// written to the output.
					_whereClause = "i_cabinet_id NOT IN (" + allCabinets + ")";
					sb.append("where_clause=i_cabinet_id NOT IN (" + allCabinets + ")");
				} else {
					_whereClause = "i_cabinet_id IN (" + allCabinets + ")";
					sb.append("where_clause=i_cabinet_id IN (" + allCabinets + ")");
				}
			}
			// ignoreVerCheck skips the version check and also the Temp check nested in the else
			// branch.
			if (ignoreVerCheck) {
				LOGGER.warn("Version check not performed. It is possible that all versions of a document are not included by the where query");
			} else {
				if (!checkVersionTree(_whereClause, _sourceJdbcConnection,
						_sourceJdbcDriver, _sourceJdbcUsername, _sourceJdbcPassword)) {
					LOGGER.fatal("Where clause does not include all versions of all documents!!");
					StatusSingleton
							.getStatusSingletonObject()
							.updateStatus(
									EMAUIConstants.STATUS_ERROR,
									"Where clause does not include all versions of all documents!!");
					// forceMigrate returns the text despite a failed check; the errors have
					// already been logged and reported.
					if (!forceMigrate) {
						return null;
					}
				}
				if (!ignoreTempCheck) {
					if (!isTempFolderIncluded(_whereClause,
							_sourceJdbcConnection, _sourceJdbcDriver,
							_sourceJdbcUsername, _sourceJdbcPassword)) {
						if (!forceMigrate) {
							return null;
						}
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Returns r_object_id of the first dm_cabinet_sp row whose object_name equals cabinetName.
	 * Returns null when there is no such row, or after reporting any exception. Note that the URL
	 * comes before the driver class in the parameter list.
	 */
	public String getCabinetId(String cabinetName, String url,
			String s_connection, String user, String password) {
		String cabinetID = null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Class.forName(s_connection);
			con = DriverManager.getConnection(url, user, EncryptionUtils.decryptPassword(password));
			// cabinet name is bound as a parameter so quotes in it cannot alter the query
			stmt = con.prepareStatement("SELECT r_object_id FROM " + dbSchema
					+ "dm_cabinet_sp WHERE object_name = ?");
			stmt.setString(1, cabinetName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				cabinetID = rs.getString("r_object_id");
			}
		} catch (Exception e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(
					EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {

					stmt.close();
				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.close();

				} catch (Exception ex) {
				}
			}

		}

		return cabinetID;
	}

	/**
	 * Returns r_object_id of the dm_folder_rp row whose r_folder_path equals folderPath exactly.
	 * Returns null when there is no such row, or after reporting any exception.
	 */
	public String getFolderId(String folderPath, String url,
			String s_connection, String user, String password) {
		String folderID = null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Class.forName(s_connection);
			con = DriverManager.getConnection(url, user, EncryptionUtils.decryptPassword(password));
			// folder path is bound as a parameter so quotes in it cannot alter the query
			stmt = con.prepareStatement("SELECT r_object_id FROM " + dbSchema
					+ "dm_folder_rp WHERE r_folder_path = ?");
			stmt.setString(1, folderPath);
			rs = stmt.executeQuery();
			if (rs.next()) {
				folderID = rs.getString("r_object_id");
			}
		} catch (Exception e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(
					EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.close();

				} catch (Exception ex) {
				}
			}
			if (stmt != null) {
				try {

					stmt.close();
				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.close();

				} catch (Exception ex) {
				}
			}

		}

		return folderID;
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted SQL string; used only for the
	 * folder paths in the generated clause.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("'", "''");
	}

}
