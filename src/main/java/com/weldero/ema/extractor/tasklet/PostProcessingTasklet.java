/*
 * Runs after extraction. For each distinct type recorded in the "load" collection, it creates an
 * r_object_id index on the type's _sp collection and an (r_object_id, i_position) index on its _rp
 * collection, when those collections exist. It then prints, and posts to the shared status object,
 * the start time from the "starttime" job parameter, the end time and the elapsed seconds. Last,
 * it lists the name of every filestore recorded in "load". Types starting with "*", including the
 * filestore records, are not indexed. Failures are reported to the job status but not rethrown, so
 * the step returns FINISHED.
 */
package com.weldero.ema.extractor.tasklet;

import com.mongodb.BasicDBObject;
import com.mongodb.client.DistinctIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.weldero.ema.extractor.ExtractManager;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;
import com.weldero.monorail.util.Utility;

import java.util.Calendar;
import java.util.Date;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.data.mongodb.core.MongoTemplate;

/*
-- Creates indexes on the extracted collections and reports the run summary
 */
public class PostProcessingTasklet implements Tasklet {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(PostProcessingTasklet.class);
	private MongoTemplate mongoTemplate;
	private String collectionName;
	private Integer jobId;

	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		try {
			LOGGER.info("Starting Indexing for all collections");
			DistinctIterable<String> typeList = mongoTemplate.getCollection("load").distinct("type",String.class);
			MongoCursor<String> cursor = typeList.iterator();
			while(cursor.hasNext()) {
				String type = cursor.next();
				if(!type.startsWith("*")) {
					LOGGER.info("Indexing for type:" + type);
					String typeSp = type + "_sp";
					String typeRp = type + "_rp";
					if (mongoTemplate.collectionExists(typeSp)) {
						MongoCollection<Document> spColl = mongoTemplate.getCollection(typeSp);
						// MongoDB treats creating an index that already exists with the same keys
						// as a no-op, so a rerun does not fail here.
						spColl.createIndex(new BasicDBObject("r_object_id", 1));
					}
					if (mongoTemplate.collectionExists(typeRp)) {
						MongoCollection<Document> rpColl = mongoTemplate.getCollection(typeRp);
						BasicDBObject indexObj = new BasicDBObject("r_object_id", 1);
						// BasicDBObject keeps insertion order, so the compound index is on
						// r_object_id first, then i_position.
						indexObj.put("i_position", 1);
						rpColl.createIndex(indexObj);
					}
				}
			}
			LOGGER.info("Completed Indexing for all collections");
			System.out.println("Extraction complete successfully");
			// The parameter is cast to String and parsed with Utility.formatter, so it must match
			// that formatter's pattern; a mismatch throws into the catch after indexing is already
			// done.
			String startTime = (String)chunkContext.getStepContext().getJobParameters().get("starttime");
			System.out.print("Start time:" +startTime);
			Date startDate = Utility.formatter.parse(startTime);
			Calendar currentDate = Calendar.getInstance();
			System.out.println("\t End time:"+Utility.formatter.format(currentDate.getTime()));
			// Integer division truncates: 125,900 ms is reported as 125 sec. The end time is taken
			// after indexing, so the duration includes it.
			System.out.println("Duration:"+(currentDate.getTimeInMillis()-startDate.getTime())/1000+" sec");
			StatusSingleton.getStatusSingletonObject().updateStatus("Start time:" +startTime + "    End time:"+Utility.formatter.format(currentDate.getTime()));
			StatusSingleton.getStatusSingletonObject().updateStatus("Duration:"+(currentDate.getTimeInMillis()-startDate.getTime())/1000+" sec");

			System.out.println("******* REMEMBER to add these filestores in the storage mapping file *******");
			StatusSingleton.getStatusSingletonObject().updateStatus("******* REMEMBER to add these filestores in the storage mapping file *******");
			BasicDBObject filestoreQuery = new BasicDBObject();
			filestoreQuery.put("type", "*dm_filestore");
			// Only documents whose type is exactly "*dm_filestore" match; each one's "name" field
			// is printed, or null if that field is absent.
			FindIterable<Document> filestores = mongoTemplate.getCollection("load").find(filestoreQuery);
			MongoCursor<Document> filestoreCursor = filestores.iterator();
			while (filestoreCursor.hasNext()) {
				Document filestoreDoc = filestoreCursor.next();
				String filestore = (String) filestoreDoc.get("name");
				System.out.println(filestore);
				StatusSingleton.getStatusSingletonObject().updateStatus(filestore);
			}
			System.out.println("******* End of filestore list *******");
			StatusSingleton.getStatusSingletonObject().updateStatus("******* End of filestore list *******");
		} catch (Exception e) {
			// A failure during indexing skips the timing and filestore report, since both come
			// later in the same try block.
			ExtractManager.updateExtJobStatus("Error:ExtractManager " + e.getMessage(),0,jobId);
			ExtractManager.updateJobStatus("failed",jobId);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,e.getMessage());
			e.printStackTrace();
		}
		return RepeatStatus.FINISHED;
	}

	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	
	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}
}
