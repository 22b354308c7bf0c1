/*
 * Reads the pipe-separated "joinTypes" job parameter, stores it unchanged under "joinTypeListKey"
 * in the job context, and for each entry checks that the _sp and _rp tables of both joined types
 * exist, recording one boolean flag per table. Each entry has the form left=right. The left side
 * starts with a table name before its first dot. The right side is either table.column or three
 * dot-separated parts with the table in the middle. All table checks go through checkTableExist on
 * JDBC metadata. Failures are reported to the job status and rethrown.
 */
package com.weldero.ema.extractor.tasklet;

import com.weldero.ema.extractor.ExtractManager;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;

/*
-- Custom queries - check if the table exists
*/
public class JoinTypeTasklet implements Tasklet {

	private static final Logger LOGGER = LoggerFactory.getLogger(JoinTypeTasklet.class);
	private MongoTemplate mongoTemplate;
	private String jdbcPassword;
	private Integer jobId;
	private DataSource dataSource;
	private Connection con;

	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		try {
			LOGGER.info("Processing join object strings");
			ExecutionContext execContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
			con = DataSourceUtils.getConnection(dataSource);
			DatabaseMetaData meta = con.getMetaData();

			String joinTypes = chunkContext.getStepContext().getStepExecution().getJobParameters().getString("joinTypes");
			if(joinTypes != null) {
				LOGGER.info("Join type list is:"+joinTypes);
				execContext.put("joinTypeListKey", joinTypes);
				List<String> allTypeList = Arrays.asList(joinTypes.split("\\|"));
				if(!allTypeList.isEmpty()) {
					for(String joinData : allTypeList) {
						// An entry without "=", or whose left side has no ".", throws here or
						// below and fails the step through the catch.
						String[] srcTypes = joinData.split("=");
						// For "dm_document_sp.r_object_id=dm_folder_sp.r_object_id" the right side
						// splits into two parts, so joinTable is "dm_folder_sp". sourceTable is
						// "dm_document", and the four checks cover dm_document_sp, dm_folder_sp,
						// dm_document_rp and dm_folder_rp.
						String[] joinArray = srcTypes[1].split("\\.");
						String joinTable = null;
						if(joinArray.length==3) {
							//entireobj join
							joinTable = joinArray[1];
						}
						else {
							joinTable = joinArray[0];
						}
						// Removing "_sp" lets a name be given with or without that suffix before
						// both suffixes are appended.
						String sourceTable = srcTypes[0].substring(0, srcTypes[0].indexOf(".")).replace("_sp","");
						joinTable = joinTable.replace("_sp","");
						checkTableExist(sourceTable+"_sp", execContext, meta);
						checkTableExist(joinTable+"_sp", execContext, meta);
						checkTableExist(sourceTable+"_rp", execContext, meta);
						checkTableExist(joinTable+"_rp", execContext, meta);
					}

				}
			}

		} catch (Exception e) {
			// Failures are reported to the job status and then rethrown, so the step fails.
			ExtractManager.updateExtJobStatus("Error:ExtractManager " + e.getMessage(),0,jobId);
			ExtractManager.updateJobStatus("failed",jobId);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,e.getMessage());
			e.printStackTrace();
			throw e;
		}
		return RepeatStatus.FINISHED;
	}

	/**
	 * Unlike the checks in CustTypeTasklet, the flag key here is always lower case: true when the
	 * table is found in lower or upper case, false when it is found in neither. A table named in
	 * several entries is checked again each time, and its flag is rewritten.
	 */
	void checkTableExist(String tableName,ExecutionContext execContext,DatabaseMetaData meta) throws SQLException {
		LOGGER.info("Join - Checking table exists for:" + tableName);
		ResultSet res;
		tableName = tableName.toLowerCase();
		res = meta.getTables(null, null, tableName, null);
		if (!res.next()) {
			LOGGER.info(tableName + " table does not exist. Trying Uppercase check");
			tableName = tableName.toUpperCase();
			res.close();
			res = meta.getTables(null, null, tableName, null);
			if (!res.next()) {
				LOGGER.info(tableName + " table does not exist.");
				execContext.put(tableName.toLowerCase(), false);
			} else {
				LOGGER.info(tableName + " uppercase table exist.");
				execContext.put(tableName.toLowerCase(), true);
			}
		} else {
			LOGGER.info(tableName + " table exists");
			execContext.put(tableName, true);
		}
		res.close();

	}

	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

	public String getJdbcPassword() {
		return jdbcPassword;
	}

	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
}
