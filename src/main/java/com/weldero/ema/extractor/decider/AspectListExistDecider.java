/*
 * Pops the head entry off two parallel semicolon-terminated lists in the job context,
 * aspectListKey and attrListKey, storing the heads as currentAspect and currentAttr. It returns
 * UNKNOWN while both lists still have an entry, and COMPLETED once the aspect list is missing or
 * exhausted. For example, "a1;a2;" yields a1 with "a2;" left, then a2 with "" left, and the third
 * call finds no semicolon and completes.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class AspectListExistDecider implements JobExecutionDecider {
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(AspectListExistDecider.class);
    
    @Override
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        ExecutionContext jobContext = jobExecution.getExecutionContext();
        String aspectList = (String)jobContext.get("aspectListKey");
        String attrList = (String)jobContext.get("attrListKey");
        if(jobContext.get("aspectListKey") != null) {
            LOGGER.info("Aspect Decider has values:"+aspectList);
        } else {
            return FlowExecutionStatus.COMPLETED;            
        }
        int endAspectIndex = aspectList.indexOf(";");
        if(endAspectIndex == -1) {
            return FlowExecutionStatus.COMPLETED;
        }
        String currentAspect = aspectList.substring(0,endAspectIndex);
        LOGGER.info("Current aspect is:"+currentAspect);
        
        // The aspect is popped and written back before the attr list is checked, so an attr list
        // without a semicolon still consumes one aspect entry.
        jobContext.put("currentAspect", currentAspect);
        String remainingAspect = aspectList.substring(endAspectIndex+1);
        LOGGER.info("Remaining aspects are:"+remainingAspect);
        jobContext.put("aspectListKey", remainingAspect);

        // attrListKey must be present whenever the aspect list has an entry, or indexOf throws.
        int endAttrIndex = attrList.indexOf(";");
        if(endAttrIndex == -1) {
            return FlowExecutionStatus.COMPLETED;
        }

        String currentAttr = attrList.substring(0,endAttrIndex);
        LOGGER.info("Current aspect attr is:"+currentAttr);
        jobContext.put("currentAttr", currentAttr);
        String remainingAttr = attrList.substring(endAttrIndex+1);
        LOGGER.info("Remaining aspects attr are:"+remainingAttr);
        jobContext.put("attrListKey", remainingAttr);
        return FlowExecutionStatus.UNKNOWN;
    }
    
}
