/*
 * Probes a source database through the injected dataSource to see which optional types and tables
 * exist, and records each answer as a boolean in the job execution context for later steps to
 * read. execute runs three lookups by name against dm_type_sp, prefixed by schema when it is
 * non-empty, on one Statement. It then asks the JDBC metadata whether a dm_user_rp table exists.
 * On any exception it reports the error through ExtractManager under jobId and through
 * StatusSingleton, then rethrows. dataSource must be set before execute runs.
 */
package com.weldero.ema.extractor.tasklet;

import com.weldero.ema.extractor.ExtractManager;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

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

public class TypeDataTasklet implements Tasklet {
  private MongoTemplate mongoTemplate;

  private static final Logger LOGGER = LoggerFactory.getLogger(TypeDataTasklet.class);

  private String jdbcPassword;

  private Integer jobId;

  private DataSource dataSource;
  private Connection con;

  private String schema="";

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws Exception {
    Statement stmt=null;
    try{
      ExecutionContext execContext =
              chunkContext.getStepContext().getStepExecution().getJobExecution()
                      .getExecutionContext();

      LOGGER.info("Checking if RPS exist in the source system");
      String tableName=null;
      // schema is joined to the table name with no separator, so it has to carry its own trailing
      // dot: a schema of "dbo." gives "dbo.dm_type_sp".
      if(schema!=null && !schema.equalsIgnoreCase(""))
        tableName=schema+"dm_type_sp";
      else
        tableName="dm_type_sp";
      String SQL="SELECT * FROM "+tableName+" where name='dmc_rps_retainer'";
      // con lives in a field but is obtained afresh on every call, so it always comes from the
      // current dataSource.
      con= DataSourceUtils.getConnection(dataSource);
      stmt = con.createStatement();
      ResultSet rs = stmt.executeQuery(SQL);
      // A single matching row is enough to set the flag; the columns of the row are never read.
      if (rs.next()){
        LOGGER.info("RPS exist in the source system");
        execContext.put("isRpsPresent", true);
      }
      else{
        LOGGER.info("RPS does not exist in the source system");
        execContext.put("isRpsPresent", false);
      }

      LOGGER.info("Checking if Atmos store exist in the source system");
      SQL="SELECT * FROM "+tableName+" where name='dm_atmos_store'";
      // The same Statement is reused; under JDBC, executing it again closes the ResultSet from the
      // previous query.
      rs = stmt.executeQuery(SQL);
      if (rs.next()){
        LOGGER.info("Atmos store exist in the source system");
        execContext.put("isAtmosPresent", true);
      }
      else{
        LOGGER.info("Atmos store does not exist in the source system");
        execContext.put("isAtmosPresent", false);
      }

      LOGGER.info("Checking if Aspects exist in the source system");
      SQL="SELECT * FROM "+tableName+" where name='dmc_aspect_type'";
      rs = stmt.executeQuery(SQL);
      if (rs.next()){
        LOGGER.info("Aspects exist in the source system");
        execContext.put("isAspectPresent", true);
      }
      else{
        LOGGER.info("Aspects does not exist in the source system");
        execContext.put("isAspectPresent", false);
      }


      DatabaseMetaData meta = con.getMetaData();
      try {
        // Table name case depends on the database, so try lower case first and then upper case
        String userRpTable="dm_user_rp";
        // Null catalog and schema arguments search every schema the connection can see, and the
        // name is a pattern in which "_" matches any single character.
        ResultSet res = meta.getTables(null, null, userRpTable, null);
        if (!res.next()) {
          LOGGER.info(userRpTable+" table does not exist. Trying Uppercase check");
          userRpTable=userRpTable.toUpperCase();
          res.close();
          res = meta.getTables(null, null, userRpTable, null);
          if(!res.next()){
            LOGGER.info(userRpTable+" table does not exist.");
            // Both the lower-case and the upper-case branch store the result under the lower-case
            // key "dm_user_rp", so readers of the context need only one key.
            execContext.put(userRpTable.toLowerCase(), false);
          }
          else{
            LOGGER.info(userRpTable+" uppercase table exist.");
            execContext.put(userRpTable.toLowerCase(), true);
          }
        }
        else{
          LOGGER.info(userRpTable+" table exists");
          execContext.put(userRpTable, true);
        }
        res.close();
      } catch (SQLException e) {
        StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
        e.printStackTrace();
        throw e;
      }

    }
    catch(Exception e){
      ExtractManager.updateExtJobStatus("Error:ExtractManager " + e.getMessage(),0,jobId);
      ExtractManager.updateJobStatus("failed",jobId);
      StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
      e.printStackTrace();
      throw e;
    }finally{
      // The Statement is closed whether the step succeeds or throws.
      if(stmt!=null)
        stmt.close();
    }
    // Returning FINISHED makes the step run once rather than being called again.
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



  public String getSchema() {
    return schema;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }
}
