/*
 * Drives a per-type loop in a Spring Batch flow: each call reports the type finished on the
 * previous pass, takes the next semicolon-terminated entry off "typeListKey", stores it as
 * "currentType" and writes the rest back. UNKNOWN means another type is ready; COMPLETED means the
 * list is exhausted or absent.
 */
package com.weldero.ema.extractor.decider;

import com.weldero.monorail.api.status.StatusSingleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/*
 * This class is a part of decider class to check the type exist or not
 */
public class TypeExistDecider implements JobExecutionDecider{
	private static final Logger LOGGER = LoggerFactory.getLogger(TypeExistDecider.class);
	
	public FlowExecutionStatus decide(JobExecution jobExecution,
			StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();
		String typeList = (String)jobContext.get("typeListKey");
		String completedType = (String) jobContext.get("currentType");
		// On a first pass "currentType" may still be unset, and the null check then skips the
		// completion report.
		if(null != completedType)
		{
		StatusSingleton.getStatusSingletonObject().updateStatus("Extraction completed for "+completedType);
		StatusSingleton.getStatusSingletonObject().clearExtractMessage(completedType, false);
		}
		if(jobContext.get("typeListKey") != null){
			LOGGER.info("Decider has type values:"+typeList);
			int endIndex=typeList.indexOf(";");
			// Example: "a;b;" yields "a" with remainder "b;", then "b" with remainder "", then
			// COMPLETED; text after the last semicolon, such as "c" in "a;b;c", is never taken as
			// a type.
			if(endIndex==-1){
			return FlowExecutionStatus.COMPLETED;
			}			
			String currentType = typeList.substring(0, endIndex);
			LOGGER.info("Current type is:"+currentType);
			StatusSingleton.getStatusSingletonObject().updateStatus("Current type is:"+currentType);
			jobContext.put("currentType", currentType);
			String remainingType = typeList.substring(endIndex+1);
			LOGGER.info("Remaining type is:"+remainingType);
			StatusSingleton.getStatusSingletonObject().updateStatus("Remaining type is:"+remainingType);
			jobContext.put("typeListKey", remainingType);			
			return FlowExecutionStatus.UNKNOWN;
			}
			return FlowExecutionStatus.COMPLETED;
		}
}
