/*
 * Builds a semicolon-terminated list of the r_object_type values seen in row chunks and keeps it
 * under "typeListKey" in the step execution context; nothing is written to a store. The
 * excludeTypes job parameter, split on "|", drops matching types, and an "all" entry makes every
 * write return without recording. saveStepExecution must run before write, because write reads
 * stepExecution.
 */
package com.weldero.ema.extractor;

import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemWriter;

public class SaveTypeItemWriter implements ItemWriter<Object> {
    	/** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(SaveTypeItemWriter.class);
    private StepExecution stepExecution;
    private Integer jobId;
    List<String> excludeList = null;
    @SuppressWarnings("unchecked")
    @Override
    public void write(List<? extends Object> items) throws Exception {
        try { 
            ExecutionContext execContext = stepExecution.getExecutionContext();
            String type = null;
            String excludeTypes = stepExecution.getJobParameters().getString("excludeTypes");
            if(excludeTypes!=null) {
                // For example, "dm_document|dm_folder" becomes two entries; the list is rebuilt on
                // every chunk.
                excludeList = Arrays.asList(excludeTypes.split("\\|"));
                for(String eType : excludeList) {
                    if(eType.equalsIgnoreCase("all"))  {
                            return;
                    }
                }
            }
            List<HashMap<String,Object>> rowList = (List<HashMap<String,Object>>)items;
            for(HashMap<String,Object> row : rowList) {
                LOGGER.debug("type is:"+row.get("r_object_type"));
                type = (String)row.get("r_object_type");
                // Only the row's type is lowercased, so an entry matches only when it is written
                // in lowercase in the parameter: "DM_Folder" never matches. A row with no type
                // throws here while an exclude list exists.
                if(excludeList!=null && excludeList.contains(type.toLowerCase())) {
                    continue;
                }
                // Appends to the existing string. Types dm_document then dm_folder give
                // "dm_document;dm_folder;", and a repeated type is appended again.
                if(execContext.containsKey("typeListKey")) {
                    type = execContext.getString("typeListKey")+row.get("r_object_type")+";";
                    execContext.put("typeListKey",type);
                } else {
                    execContext.put("typeListKey",row.get("r_object_type")+";");
                }
            }
            if(execContext.containsKey("typeListKey")) {
                LOGGER.info("Object type list is:"+execContext.getString("typeListKey"));
            }
        }  catch(Exception e) {
                // Failures are reported against jobId and rethrown, so the step fails.
                ExtractManager.updateExtJobStatus("Error:ExtractManager "+e.getMessage(),0,jobId);
                ExtractManager.updateJobStatus("failed",jobId);
                StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,e.getMessage());
                e.printStackTrace();
                throw e;
        }

    }
    @BeforeStep
    public void saveStepExecution(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }

    /**
     * @return the jobId
     */
    public Integer getJobId() {
        return jobId;
    }

    /**
     * @param jobId the jobId to set
     */
    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }    
}
