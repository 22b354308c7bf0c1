package com.weldero.ema.extractor;

import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemWriter;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * The Class AspectTypeItemWriter.
 */
public class AspectTypeItemWriter implements ItemWriter<Object> {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(AspectTypeItemWriter.class);
	
	private StepExecution stepExecution;
	
	private Integer jobId;
	
	private DataSource dataSource;
	
	private Connection con;

	
	/* (non-Javadoc)
	 * @see org.springframework.batch.item.ItemWriter#write(java.util.List)
	 */
	@Override
	public void write(List<? extends Object> items) throws Exception {
		try{ 
			// The job execution's context is used instead of the step's, so the aspect lists and
			// table flags written here remain visible to later steps of the same job.
			ExecutionContext execContext = stepExecution.getJobExecution().getExecutionContext();
			String aspectName = null;
			String attrName = null;
			
			  con = DataSourceUtils.getConnection(dataSource);
			 // Create a DatabaseMetaData object
        DatabaseMetaData meta = con.getMetaData();
        String currentAspect;
        String currentAttr;
        String currentAttrRp;
        String currentAttrSp;
        
    	// Each item must be the HashMap produced for one row. Any other item type throws
    	// ClassCastException inside the loop, and the catch below reports it.
    	List<HashMap<String,Object>> rowList = (List<HashMap<String,Object>>) items;
    	
		// For each row record the aspect and attribute, then check which of its tables exist
		for(HashMap<String,Object> row : rowList)
		{
			LOGGER.debug("Aspect is:"+row.get("object_name")+" value of i_attr_def is:"+row.get("i_attr_def"));
            currentAspect=(String)row.get("object_name");
            currentAttr=(String)row.get("i_attr_def");
			
			// Append to the ';'-separated aspect and attribute lists in the job context
			if(execContext.containsKey("aspectListKey"))
			{
				// Every call appends to the stored lists, so they build up across chunks. For
				// example, aspects "a1" then "a2" give "a1;a2;". A duplicate row is appended
				// again.
				aspectName=execContext.getString("aspectListKey")+currentAspect+";";
				execContext.put("aspectListKey",aspectName);
				
				attrName=execContext.getString("attrListKey")+currentAttr+";";
				execContext.put("attrListKey",attrName);
			}
			else
			{
				execContext.put("aspectListKey",currentAspect+";");
				execContext.put("attrListKey",currentAttr+";");
			}
			LOGGER.info("Checking _sp & _rp tables for aspect attr:"+currentAttr);
			// Check to see if the _sp and _rp table exists for the attribute and store that information in the job context
			currentAttrSp= currentAttr+"_sp";
			// The lower-case name is tried first, then the upper-case one, because table-name
			// patterns in getTables are matched against the case the database stores.
			currentAttrSp=currentAttrSp.toLowerCase();
            ResultSet res = meta.getTables (null, null,  currentAttrSp, null);			
		    
			if(!res.next())
			{
				LOGGER.info(currentAttrSp+" table does not exist. Trying Uppercase check");
				
				currentAttrSp=currentAttrSp.toUpperCase();
				res.close();
				res = meta.getTables (null, null, currentAttrSp, null);
				if(!res.next())
				{			
					LOGGER.info(currentAttrSp+" table does not exist.");
					// The flag is always stored under the lower-case name, such as "<attr>_sp", so
					// readers find it whichever case matched.
					execContext.put(currentAttrSp.toLowerCase(),false);
				}
				else{
					LOGGER.info(currentAttrSp+" uppercase table exist.");
					execContext.put(currentAttrSp.toLowerCase(),true);
				}
			}
			else
			{
				LOGGER.info(currentAttrSp+" table exists");
				// currentAttrSp is already lower case on this path, so the key matches the one
				// used in the other branches.
				execContext.put(currentAttrSp,true);
			}
			// The same two-case lookup is done for the _rp table, and its flag is stored under the
			// lower-case name.
			currentAttrRp= currentAttr+"_rp";
			currentAttrRp=currentAttrRp.toLowerCase();
			res.close();
            res = meta.getTables (null, null,  currentAttrRp, null);			
		    
			if(!res.next())
			{
				LOGGER.info(currentAttrRp+" table does not exist. Trying Uppercase check");
				
				currentAttrRp=currentAttrRp.toUpperCase();
				res.close();
				res = meta.getTables (null, null, currentAttrRp, null);
				if(!res.next())
				{			
					LOGGER.info(currentAttrRp+" table does not exist.");
					execContext.put(currentAttrRp.toLowerCase(),false);
				}
				else{
					LOGGER.info(currentAttrRp+" uppercase table exist.");
					execContext.put(currentAttrRp.toLowerCase(),true);
				}
				
			}
			else{
				LOGGER.info(currentAttrRp+" table exists");
				execContext.put(currentAttrRp,true);	
			}
			res.close();
		}
		
		
		LOGGER.info("Aspect type list is:"+execContext.getString("aspectListKey")+" Attr list is:"+execContext.getString("attrListKey"));
		} catch (Exception e) { 
			// A failure is recorded against jobId as a failed job and rethrown, so the step fails.
			ExtractManager.updateExtJobStatus("Error:ExtractManager "+e.getMessage(), 0, jobId);
			ExtractManager.updateJobStatus("failed", jobId);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace(); 
			throw e;
		}
		
	}
	
	/**
     * Save step execution.
     *
     * @param stepExecution the step execution
     */
    @BeforeStep
    public void saveStepExecution(StepExecution stepExecution) {
 
        // This must run before write, which dereferences stepExecution.
        this.stepExecution = stepExecution;
    }

	/**
	 * Gets the job id.
	 *
	 * @return the job id
	 */
	public Integer getJobId() {
		return jobId;
	}

	/**
	 * Sets the job id.
	 *
	 * @param jobId the new job id
	 */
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
