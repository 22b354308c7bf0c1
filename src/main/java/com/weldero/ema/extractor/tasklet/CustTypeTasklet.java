/*
 * Takes the pipe-separated "objectTypes" job parameter, rewrites its audit-trail entries and
 * stores the rewritten list under "cusTypeListKey" in the job context. It then checks, through
 * JDBC metadata, that each entry's _sp and _rp tables exist (and, for a regtable entry, the table
 * itself) and records each result as a boolean flag keyed by table name. Entries may carry a
 * filter in parentheses. When a plain dm_audittrail entry is present, it is replaced by one
 * combined dm_audittrail entry placed last, which excludes the rows of every other dm_audittrail*
 * entry. Each dm_audittrail* entry also adds a dmi_audittrail_attrs entry. Without the parameter
 * the step stores nothing.
 */
package com.weldero.ema.extractor.tasklet;

import com.weldero.ema.extractor.ExtractManager;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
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
  Check for Custom Object types, checks if _sp & _rp exist and flags the missing ones in the execution context
 */
public class CustTypeTasklet implements Tasklet {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustTypeTasklet.class);
	private MongoTemplate mongoTemplate;
	private String jdbcPassword;
	private Integer jobId;
	private DataSource dataSource;
	/**
	 * Taken from dataSource through DataSourceUtils at each execute and used only for its
	 * metadata.
	 */
	private Connection con;

	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		try {
			LOGGER.info("Processing custom object types");
			ExecutionContext execContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
			con = DataSourceUtils.getConnection(dataSource);
			DatabaseMetaData meta = con.getMetaData();

			String objectTypes = chunkContext.getStepContext().getStepExecution().getJobParameters().getString("objectTypes");
			if(objectTypes != null) {
				LOGGER.info("Custom object type list is:"+objectTypes);
				String allTypesUpdatedList = "";
				// Accumulators for the audit-trail rewrite: auditFlag marks that a plain
				// dm_audittrail entry was seen, auditwhereClause and auditAndClause hold its
				// filter and the joining AND, auditAclGroupWhereClause collects NOT IN exclusions
				// for the other dm_audittrail* types, and auditAttrList collects
				// dmi_audittrail_attrs entries.
				boolean auditFlag = false;
				String auditAndClause = "";
				String auditwhereClause = "";
				String auditAclGroupWhereClause = "";
				String auditAttrList = "";

				List<String> typeList = Arrays.asList(objectTypes.split("\\|"));

				if (!typeList.isEmpty()) {
					for (String type : typeList) {

						String typeWithWhere = type;
						// For "dm_audittrail(event_name='x')" the index is 13, typeWhereClause
						// becomes "where (event_name='x')" and type becomes "dm_audittrail"; the
						// parentheses stay in the clause.
						int index = type.indexOf("(");
						String typeWhereClause = "";
						if (index != -1) {
							typeWhereClause = "where " + type.substring(index);
							type = type.substring(0, index).trim();
						}

						if(type.startsWith("dm_audittrail")) {
							// Each dm_audittrail* entry selects the attribute lists of its own _sp
							// rows under the same filter.
							auditAttrList = auditAttrList + "|dmi_audittrail_attrs(r_object_id IN (select attribute_list_id from "+type+"_sp "+typeWhereClause+"))";

							if(type.equals("dm_audittrail")) {
								auditFlag = true;
								// If several plain dm_audittrail entries appear, only the filter
								// of the last one is kept.
								if(index != -1) {
									auditwhereClause = typeWithWhere.substring(index);
									auditAndClause = "AND";
								}
								else
									auditwhereClause = "";
							}
							else {
								// The first exclusion starts with a space and leaves its outer
								// parenthesis open; later ones are joined with AND and closed, and
								// the combined entry built below closes the first.
								if(auditAclGroupWhereClause.equals("")) {
									auditAclGroupWhereClause = " (r_object_id NOT IN " + "(Select r_object_id from "+type+"_sp "+typeWhereClause +")" ;
								} else {
									auditAclGroupWhereClause = auditAclGroupWhereClause + " AND " + "(r_object_id NOT IN " + "(Select r_object_id from "+type+"_sp "+typeWhereClause +"))";
								}
							}
						}

						// Each entry is kept as given, except a plain dm_audittrail entry: the
						// combined entry added below stands for it.
						if(!type.equals("dm_audittrail"))
							allTypesUpdatedList = allTypesUpdatedList + "|" + typeWithWhere;
					}
					allTypesUpdatedList = allTypesUpdatedList + auditAttrList;
					// With "dm_audittrail|dm_audittrail_acl" the combined entry is "dm_audittrail(
					// (r_object_id NOT IN (Select r_object_id from dm_audittrail_acl_sp )))",
					// because the filter and the AND are both empty.
					if(auditFlag) {
						String auditCompleteWhereClause = "";

						if(auditwhereClause.equalsIgnoreCase(""))
							auditCompleteWhereClause = "dm_audittrail";
						else
							auditCompleteWhereClause = "dm_audittrail(" + auditwhereClause + ")";

						if(!auditAclGroupWhereClause.equals(""))
							auditCompleteWhereClause = "dm_audittrail(" + auditwhereClause + auditAndClause+auditAclGroupWhereClause + "))";

						allTypesUpdatedList = allTypesUpdatedList + "|" + auditCompleteWhereClause;
					}
				}

				// Drops the leading "|" that every appended entry starts with.
				objectTypes = allTypesUpdatedList.substring(1);
				// This key holds the rewritten list, with the dmi_audittrail_attrs entries and the
				// combined dm_audittrail entry, not the raw parameter.
				execContext.put("cusTypeListKey", objectTypes);
				List<String> allTypeList = Arrays.asList(objectTypes.split("\\|"));

				if (!allTypeList.isEmpty()) {
					for (String cusType : allTypeList) {
						//Strip off the where clause if present
						int bracesIndex = cusType.indexOf("(");
						if (bracesIndex != -1) {
							cusType = cusType.substring(0, bracesIndex).trim();
						}

						//Check if the registered table exists if the object type was a regtable
						int regIndex = cusType.toLowerCase().indexOf("regtable.");
						if (regIndex != -1) {
							// "regTable.MyTab" becomes "mytab": the name after the nine-character
							// prefix, lower-cased, with the prefix itself matched in any letter
							// case.
							cusType = cusType.toLowerCase().substring(regIndex + 9);
							// Each lookup tries the lower-case name first, then upper case. The
							// flag key is lower case when the table is found in lower case or not
							// found at all, and upper case when it is found only in upper case.
							ResultSet res = meta.getTables(null, null, cusType, null);
							if (!res.next()) {
								LOGGER.info(cusType + " table does not exist. Trying Uppercase check");
								// The _sp and _rp names built below are lower-cased again, so
								// switching cusType to upper case here does not change them.
								cusType = cusType.toUpperCase();
								res.close();
								res = meta.getTables(null, null, cusType, null);
								if (!res.next()) {
									LOGGER.info(cusType + " table does not exist.");
									execContext.put(cusType.toLowerCase(), false);
								} else {
									LOGGER.info(cusType + " uppercase table exist.");
									execContext.put(cusType.toUpperCase(), true);
								}
							} else {
								LOGGER.info(cusType + " table exists");
								execContext.put(cusType, true);
							}
							res.close();
						}

						//Check if sp & rp exists & if does not exist exclude from extraction
						LOGGER.info("Checking _sp & _rp tables for type:" + cusType);
						String customTypeSp = cusType + "_sp";
						customTypeSp = customTypeSp.toLowerCase();
						// The same lower-then-upper lookup and key rule as the regtable check
						// applies to the _sp and _rp tables.
						ResultSet res = meta.getTables(null, null, customTypeSp, null);
						if (!res.next()) {
							LOGGER.info(customTypeSp + " table does not exist. Trying Uppercase check");
							customTypeSp = customTypeSp.toUpperCase();
							res.close();
							res = meta.getTables(null, null, customTypeSp, null);
							if (!res.next()) {
								LOGGER.info(customTypeSp + " table does not exist.");
								execContext.put(customTypeSp.toLowerCase(), false);
							} else {
								LOGGER.info(customTypeSp + " uppercase table exist.");
								execContext.put(customTypeSp.toUpperCase(), true);
							}
						} else {
							LOGGER.info(customTypeSp + " table exists");
							execContext.put(customTypeSp, true);
						}
						String customTypeRp = cusType + "_rp";
						customTypeRp = customTypeRp.toLowerCase();
						res.close();
						res = meta.getTables(null, null, customTypeRp, null);
						if (!res.next()) {
							LOGGER.info(customTypeRp + " table does not exist. Trying Uppercase check");
							customTypeRp = customTypeRp.toUpperCase();
							res.close();
							res = meta.getTables(null, null, customTypeRp, null);
							if (!res.next()) {
								LOGGER.info(customTypeRp + " table does not exist.");
								execContext.put(customTypeRp.toLowerCase(), false);
								res.close();
								// The continue skips only the final close, which this branch has
								// already done.
								continue;
							} else {
								LOGGER.info(customTypeRp + " uppercase table exist.");
								execContext.put(customTypeRp.toUpperCase(), true);
							}
						} else {
							LOGGER.info(customTypeRp + " table exists");
							execContext.put(customTypeRp, true);
						}
						res.close();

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
