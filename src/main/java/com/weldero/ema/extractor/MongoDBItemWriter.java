/*
 * Writes chunks of row maps (column name to value) into MongoDB, in one of five modes chosen by
 * Boolean flags that are read in a fixed order, so the first true flag decides the mode. Three of
 * the modes also build, or only build, tracking records into loadCollectionName. Each tracking
 * record carries objId, type, status "extracted" and newObjId "unassigned". The per-instance
 * extractedCount map keeps running totals per collection across chunks. As a Tasklet, execute
 * later copies folder paths from collectionName onto those tracking records, so it has to run
 * after the writes have filled loadCollectionName.
 */
package com.weldero.ema.extractor;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoException;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.dao.DataAccessException;
import org.springframework.data.mongodb.core.DocumentCallbackHandler;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class MongoDBItemWriter implements ItemWriter<Object>,Tasklet {
	/**
	 * Running row totals keyed by collection name, kept for the life of this instance; only the
	 * two modes that insert raw rows and count them update it.
	 */
	private HashMap<String, Integer> extractedCount = new HashMap<String, Integer>();
    
    /** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(ExtractManager.class);
	private MongoTemplate mongoTemplate;
    private String collectionName;
    /**
     * Target of every tracking record, and the collection that execute updates with folderPath.
     */
    private String loadCollectionName;
    private Boolean isOwnerLoad;
    private Boolean isMongoCollection;
    private Boolean isMongoLoadCollection;
    private Boolean isLoadCollection;
    /**
     * Used as the literal type value of tracking records in the isLoadCollection mode; it also
     * selects the extra phase fields.
     */
    private String typePrefix;
    /**
     * Job reported as failed in the job tables when a write throws.
     */
    private Integer jobId;
    
    /**
     * Each flag is unboxed when tested, so any flag reached in the chain must be non-null;
     * isOwnerLoad is always reached. A later flag is consulted only when all earlier ones are
     * false, and the else branch inserts raw rows with no counting or tracking.
     */
    @SuppressWarnings ("unchecked") 
	@Override
	public void write(List<?> data) throws Exception {
        try { 
            LOGGER.info("Database is:"+this.mongoTemplate.getDb().getName());
            // The cast is unchecked, so a non-map element only fails when the loop reads it; that
            // failure happens inside the try and is reported like any other.
            List<HashMap<String,Object>> rowList = (List<HashMap<String,Object>>)data;
            if(isOwnerLoad) {
            	LOGGER.info("isOwnerLoad");
              List<BasicDBObject> dboList = new ArrayList<BasicDBObject>();
              for(HashMap<String,Object> row : rowList) {
                            // Rows without owner_name are skipped, and duplicates are not merged:
                            // three rows with the same owner give three identical tracking
                            // records.
                            if(row.get("owner_name")!=null) {
                            BasicDBObject dboDbo = new BasicDBObject();
                            dboDbo.put("type","*dm_dbo");
                            dboDbo.put("objId",row.get("owner_name"));
                            dboDbo.put("newObjId","unassigned");
                            dboDbo.put("status","extracted");
                            dboList.add(dboDbo);
                            }

                    }
              // The insert is skipped when no row had an owner, so an empty batch is never sent.
              if(!dboList.isEmpty()) {
                this.mongoTemplate.insert(dboList,this.loadCollectionName);
            }
            } else if(isMongoCollection) {
            	LOGGER.info("isMongoCollection collection name is:"+this.collectionName);
                // Raw rows are stored unchanged in collectionName.
                this.mongoTemplate.insert(rowList,this.collectionName);
                // Adds this chunk's size to the collection's running total, starting it at the
                // chunk size on the first chunk.
                if(extractedCount.containsKey(collectionName)) {
                    extractedCount.put(collectionName,	extractedCount.get(collectionName)+rowList.size());
                } else {
                    extractedCount.put(collectionName, rowList.size());
                }
                // Status is pushed only when the total lands exactly on a multiple of 20000. With
                // chunks of 5000, the totals 5000, 10000, 15000 and 20000 trigger at 20000. With
                // chunks of 3000, the totals skip from 18000 to 21000 and the first trigger is at
                // 60000.
                if(extractedCount.get(collectionName)%20000 == 0) {
                    StatusSingleton.getStatusSingletonObject().updateStatus(collectionName+" count extracted: "+extractedCount.get(collectionName));
                }
            } else if(isMongoLoadCollection) {
            	LOGGER.info("isMongoLoadCollection collection name is:"+this.collectionName);
                // Same raw insert and counting as the previous mode, followed by one tracking
                // record per row.
                this.mongoTemplate.insert(rowList,this.collectionName);
                if(extractedCount.containsKey(collectionName)) {
                    extractedCount.put(collectionName,	extractedCount.get(collectionName)+rowList.size());
                } else {
                    extractedCount.put(collectionName, rowList.size());
                }
                if(extractedCount.get(collectionName)%20000 == 0) {
                    StatusSingleton.getStatusSingletonObject().updateStatus(collectionName+" count extracted: "+extractedCount.get(collectionName));
                }
                List<BasicDBObject> dboList = new ArrayList<BasicDBObject>();
                for(HashMap<String,Object> row : rowList) {
                    BasicDBObject newDbo = new BasicDBObject();
                    newDbo.put("objId",row.get("r_object_id"));
                    // The type is the collection name with its last three characters cut off, for
                    // example "dm_acl_sp" gives "dm_acl"; a name shorter than three characters
                    // makes substring throw.
                    newDbo.put("type",this.collectionName.substring(0,this.collectionName.length()-3));
                    newDbo.put("status","extracted");
                    newDbo.put("newObjId","unassigned");
  
                    // Only these five collection names add name fields; any other collection gets
                    // just the base tracking fields.
                    if(this.collectionName.equals("dm_acl_sp")) {
                        newDbo.put("acl_name",row.get("object_name"));
                        newDbo.put("acl_domain",row.get("owner_name"));
                    } else if(this.collectionName.equals("dm_user_sp")) {
                        newDbo.put("user_name",row.get("user_name"));
                    } else if(this.collectionName.equals("dm_group_sp")) {
                        newDbo.put("group_name",row.get("group_name"));
                    } else if(this.collectionName.equals("dm_format_sp")) {
                        newDbo.put("format_name",row.get("name"));
                        newDbo.put("dos_extension",row.get("dos_extension"));
                    } else if(this.collectionName.equals("dm_alias_set_sp")) {
                        newDbo.put("alias_name",row.get("object_name"));
                    }
                    dboList.add(newDbo);
                    }
                if(!dboList.isEmpty()) {
                this.mongoTemplate.insert(dboList,this.loadCollectionName);
            }
            } else if(isLoadCollection) {
            	LOGGER.info("isLoadCollection typePrefix is:"+this.typePrefix);
                // In this mode the raw rows are not stored at all; only tracking records are
                // written, keyed by the row's "id" column.
                List<BasicDBObject> dboList = new ArrayList<BasicDBObject>();
                for(HashMap<String,Object> row : rowList) {
                    BasicDBObject newDbo = new BasicDBObject();
                    newDbo.put("objId",row.get("id"));
                    newDbo.put("name",row.get("name"));
                    newDbo.put("type",this.typePrefix);
                    newDbo.put("status","extracted");
                    newDbo.put("newObjId","unassigned");

                    // For this type the phase name repeats the row's name column, alongside policy
                    // and rp names.
                    if(this.typePrefix.equals("*dmc_rps_phase_rel")) {
                        newDbo.put("phase_name",row.get("name"));
                        newDbo.put("policy_name",row.get("policy_name"));
                        newDbo.put("rp_name",row.get("rp_name"));
                    }
                    dboList.add(newDbo);
                    }
                if(!dboList.isEmpty()) {
                
                this.mongoTemplate.insert(dboList,this.loadCollectionName);
            }
            } else  {
                this.mongoTemplate.insert(rowList,this.collectionName);
            }
        } catch(Exception e) {
			// A failure is reported against jobId in both job tables and the status singleton,
			// then rethrown, so the step fails. Inserts done before the failure stay written,
			// e.g. raw rows without their tracking records.
			ExtractManager.updateExtJobStatus("Error:ExtractManager "+e.getMessage(),0,jobId);
                        ExtractManager.updateJobStatus("failed",jobId);
                        StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,e.getMessage());
			e.printStackTrace();
			throw e;
		}
		// Reached only on success, because the catch rethrows.
		LOGGER.info("Write completed for :"+data.size());
	}
	/**
	 * Runs once and always finishes. It selects documents whose i_position equals the string "-1",
	 * which a numeric -1 does not match. For each one with a usable r_folder_path, it sets
	 * folderPath on the first tracking record whose objId equals that document's r_object_id. When
	 * no record matches, updateFirst changes nothing.
	 */
	@Override
	public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
            LOGGER.info("in Execute collection name is:"+this.collectionName);
            Query posQuery = new Query();
            posQuery.addCriteria(Criteria.where("i_position").is("-1"));
            mongoTemplate.executeQuery(posQuery,this.collectionName, new DocumentCallbackHandler() {
              public void processDocument(Document document) throws MongoException, DataAccessException {
                // A non-string r_folder_path makes this cast throw inside the callback, ending the
                // query.
                String saveFolderPath = (String)document.get("r_folder_path");
                // Both a missing value and the literal text "NULL" are treated as having no folder
                // path.
                if(saveFolderPath !=null && !saveFolderPath.equals("NULL")) {
                  Query query = new Query();
                  query.addCriteria(Criteria.where("objId").is(document.get("r_object_id")));
                  Update update = new Update();
                  update.set("folderPath",saveFolderPath);
                  mongoTemplate.updateFirst(query,update,loadCollectionName);
                }
              }
            });
            return RepeatStatus.FINISHED;    }                                  

    /**
     * @return the isMongoCollection
     */
    public Boolean getIsMongoCollection() {
        return isMongoCollection;
    }

    /**
     * @param isMongoCollection the isMongoCollection to set
     */
    public void setIsMongoCollection(Boolean isMongoCollection) {
        this.isMongoCollection = isMongoCollection;
    }

    /**
     * @return the isMongoLoadCollection
     */
    public Boolean getIsMongoLoadCollection() {
        return isMongoLoadCollection;
    }

    /**
     * @param isMongoLoadCollection the isMongoLoadCollection to set
     */
    public void setIsMongoLoadCollection(Boolean isMongoLoadCollection) {
        this.isMongoLoadCollection = isMongoLoadCollection;
    }

    /**
     * @return the isLoadCollection
     */
    public Boolean getIsLoadCollection() {
        return isLoadCollection;
    }

    /**
     * @param isLoadCollection the isLoadCollection to set
     */
    public void setIsLoadCollection(Boolean isLoadCollection) {
        this.isLoadCollection = isLoadCollection;
    }

    /**
     * @param mongoTemplate the mongoTemplate to set
     */
    public void setMongoTemplate(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }
    
    /**
     * @return the mongoTemplate
     */
    public MongoTemplate getMongoTemplate() {
        return mongoTemplate;
    }

    /**
     * @return the isOwnerLoad
     */
    public Boolean getIsOwnerLoad() {
        return isOwnerLoad;
    }

    /**
     * @param isOwnerLoad the isOwnerLoad to set
     */
    public void setIsOwnerLoad(Boolean isOwnerLoad) {
        this.isOwnerLoad = isOwnerLoad;
    }

    /**
     * @return the typePrefix
     */
    public String getTypePrefix() {
        return typePrefix;
    }

    /**
     * @param typePrefix the typePrefix to set
     */
    public void setTypePrefix(String typePrefix) {
        this.typePrefix = typePrefix;
    }

    /**
     * @return the collectionName
     */
    public String getCollectionName() {
        return collectionName;
    }

    /**
     * @param collectionName the collectionName to set
     */
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /**
     * @return the loadCollectionName
     */
    public String getLoadCollectionName() {
        return loadCollectionName;
    }

    /**
     * @param loadCollectionName the loadCollectionName to set
     */
    public void setLoadCollectionName(String loadCollectionName) {
        this.loadCollectionName = loadCollectionName;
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
