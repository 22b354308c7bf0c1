/*
 * Looks up a Boolean in the job context under currentAttr plus "_sp", lowercased; "My_Aspect"
 * becomes "my_aspect_sp". It returns UNKNOWN when that entry is true and COMPLETED when it is
 * false.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class AspectSpExistDecider implements JobExecutionDecider {
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(AspectSpExistDecider.class);
    
    @Override
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        ExecutionContext jobContext = jobExecution.getExecutionContext();
        String currentAspectType = jobContext.getString("currentAttr");
        currentAspectType += "_sp";
        currentAspectType = currentAspectType.toLowerCase();
        LOGGER.info("SpExistDecider checking aspect type:"+currentAspectType);
        // The key must exist with a Boolean value; a missing entry fails when the null is unboxed.
        // currentAttr must also already have been set, as AspectListExistDecider does.
        if((boolean) jobContext.get(currentAspectType)) {
            return FlowExecutionStatus.UNKNOWN;
        }
        return FlowExecutionStatus.COMPLETED;
    }
    
}
