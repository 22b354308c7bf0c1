package com.weldero.ema.extractor.decider;

import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This is to decide if all the join types are processed or not.
 */
public class JoinTypeExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(JoinTypeExistDecider.class);

	private String schema;
	/**
	 * This method checks if join data are left for processing. This method returns "COMPLETED"
	 * it all the joins processed. This returns "UNKNOWN" if there are more joins left.
	 */
	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		
		schema = jobExecution.getJobParameters().getString("dbSchema");
		ExecutionContext jobContext = jobExecution.getExecutionContext();
		String joinTypeWhereClause = jobExecution.getJobParameters().getString("where_clause");
		String joinTypeList = (String) jobContext.get("joinTypeListKey");
		if (joinTypeList != null) {
			LOGGER.info("Join Decider has join type values:" + joinTypeList);
			int endIndex = joinTypeList.indexOf("|");
			if (joinTypeList.isEmpty())
				return FlowExecutionStatus.COMPLETED;
			else if (endIndex == -1) {
				// In below line, complete the last join type
				LOGGER.info("Current join type left is:" + joinTypeList);
				updateJobContext(jobContext, joinTypeList, joinTypeWhereClause);
				jobContext.put("joinTypeListKey", "");
			} else {
				String curJoinType = joinTypeList.substring(0, endIndex);
				LOGGER.info("Current join type is:" + curJoinType);
				updateJobContext(jobContext, curJoinType, joinTypeWhereClause);
				// Update the list with the remaining join type value
				String remainingType = joinTypeList.substring(endIndex + 1);
				LOGGER.info("Remaining join types are:" + remainingType);
				jobContext.put("joinTypeListKey", remainingType);
			}

			return FlowExecutionStatus.UNKNOWN;
		}
		
		return FlowExecutionStatus.COMPLETED;

	}
	
	/**
	 * This method compute the current join type which needs to be processed and the join query.
	 * The computed values are setup in execution context.
	 * @param jobContext
	 * @param joinData
	 * @param joinTypeWhereClause
	 */
	void updateJobContext(ExecutionContext jobContext, String joinData, String joinTypeWhereClause) {
		if (joinData == null || joinData.equals("")) {
			LOGGER.error("Error in join data- Not able to determine the join data");
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,
					"Error in join data- Not able to determine the join data");
			return;
		}
		// joinData format: sourceTable.sourceColumn=[joinSchema.]joinTable.joinColumn
		String[] srcTypes = joinData.split("=");
		String sourceTable = srcTypes[0].substring(0, srcTypes[0].indexOf("."));
		String sourceColumn = srcTypes[0].substring(srcTypes[0].indexOf(".")+1, srcTypes[0].length());
		String[] joinArray = srcTypes[1].split("\\.");
		String joinSchema = "";
		String joinTable = null;
		String joinColumn = null;
		if(joinArray.length==3) {
			joinSchema = 	joinArray[0]+".";
			joinTable = joinArray[1];
			joinColumn = joinArray[2];
		}else {
			joinSchema = schema;
			joinTable = joinArray[0];
			joinColumn = joinArray[1];
		}
		String query="";
		if(joinTypeWhereClause.equalsIgnoreCase("1!=1")) {
			query = "select s.*,"+joinSchema+joinTable+".* FROM "+schema+sourceTable+" s LEFT JOIN "+joinSchema+joinTable+" ON s."+sourceColumn+"="+joinSchema+joinTable+"."+joinColumn;
		}else {
			query = "select s.*,"+joinSchema+joinTable+".* FROM "+schema+sourceTable+" s LEFT JOIN "+joinSchema+joinTable+" ON s."+sourceColumn+"="+joinSchema+joinTable+"."+joinColumn+ " where "+joinTypeWhereClause;
		}
		LOGGER.info("Join query computed:"+query);
		
		jobContext.put("currJoinType", sourceTable.replace("_sp","").toLowerCase().trim());
		
		jobContext.put("currJoinQuery", query.trim());
	}
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}
}
