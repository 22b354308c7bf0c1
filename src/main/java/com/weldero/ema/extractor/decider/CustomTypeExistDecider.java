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
 * This class is used for determining if there are more custom types are left to
 * be processed. This class gets the custom types left to be processed from the
 * Execution Context and updates the current custom type which needs to be processed.
 * Once the current custom type is set to execution context, the remaining
 * ones are updated back to the context so that the same one is not used again.
 * 
 */

public class CustomTypeExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(CustomTypeExistDecider.class);

	/**
	 * This method checks if there are more custom types are left to be
	 * processed. This method returns FlowExecutionStatus
	 * COMPLETED if there is no custom type left to be processed. This method returns
	 * "UNKNOWN" if there are more values left to be processed.
	 */
	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();

		String cusTypeList = (String) jobContext.get("cusTypeListKey");
		if (cusTypeList != null) {
			LOGGER.info("Custom Decider has custom type values:" + cusTypeList);
			int endIndex = cusTypeList.indexOf("|");
			if (cusTypeList.isEmpty())
				return FlowExecutionStatus.COMPLETED;
			else if (endIndex == -1) {
				// complete the last custom type
				LOGGER.info("Current custom type left is:" + cusTypeList);
				int regIndex = cusTypeList.indexOf("regtable.");
				if (regIndex != -1)
					cusTypeList = cusTypeList.substring(regIndex + "regtable.".length());
				updateJobContext(jobContext, cusTypeList);
				jobContext.put("cusTypeListKey", "");
			} else {
				String curCusType = cusTypeList.substring(0, endIndex);
				LOGGER.info("Current custom type is:" + curCusType);
				int regIndex = curCusType.indexOf("regtable.");
				if (regIndex != -1)
					curCusType = curCusType.substring(regIndex + "regtable.".length());
				updateJobContext(jobContext, curCusType);
				// Update the list with the remaining custom type
				String remainingType = cusTypeList.substring(endIndex + 1);
				LOGGER.info("Remaining custom types are:" + remainingType);
				jobContext.put("cusTypeListKey", remainingType);
			}
			return FlowExecutionStatus.UNKNOWN;
		}
		return FlowExecutionStatus.COMPLETED;
	}
	
	/**
	 * This method is used for computing the current type which needs to be processed.
	 * This also stores the where clause, if any.
	 * @param jobContext
	 * @param query
	 */
	void updateJobContext(ExecutionContext jobContext, String query) {
		String type = null;
		String whereClause = null;
		type = getType(query);
		whereClause = getWhereClause(query);
		jobContext.put("currCusType", type.trim());
		if (whereClause == null)
			whereClause = "";
		jobContext.put("curr_where_clause", whereClause.trim());
	}
	
	
	/**
	 * This method is used for extracting the type from the query.
	 * @param query
	 * @return
	 */
	String getType(String query) {
		String type = query;
		if (query == null || query.equals("")) {
			LOGGER.error("Error in query- Not able to determine the type");
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,
					"Error in query- Not able to determine the type");
			return type;
		}
		int firstIndex = 0;
		if (query.indexOf("(") != -1) {
			type = type.substring(firstIndex, query.indexOf("("));
		}
		return type;
	}
	

	/**
	 * This method is used for extracting the where clause from the query.
	 * @param query
	 * @return
	 */
	String getWhereClause(String query) {
		String whereClause = null;
		if (query.indexOf("(") != -1) {
			int firstIndex = query.indexOf("(");
			int endIndex = query.lastIndexOf(")");
			if(endIndex < firstIndex) {
				LOGGER.error("End braces ')' missing");
				StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,
						"End braces ')' missing");
			}else {
				whereClause = "where "+query.substring(firstIndex + 1, endIndex);
			}
		}
		return whereClause;
	}
	
}
