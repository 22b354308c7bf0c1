/*
 * Runs extraction jobs through Spring Batch, either once from the command line or as a service
 * that polls a Mongo work queue. The String[] constructor merges a defaults file named by the
 * options.default system property with command-line flags, can fill settings from named
 * connections stored in the central database, and publishes the Mongo settings as system
 * properties before loading the Spring context. main then validates, calls init to open the
 * central collections, and either starts one job when a target database was given or schedules run
 * every five seconds. For each job, doPreProcessing drops the job database, picks a ConfigJob
 * class from TypeMapping.properties by matching the job type, builds the parameter string and
 * registers the Job; startExtraction then launches it through the JobOperator and records the
 * execution id.
 */
package com.weldero.ema.extractor;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoException;
import com.weldero.ema.extractor.tasklet.AuthenticationTasklet;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.api.util.EncryptionUtils;
import com.weldero.monorail.api.util.MongoDBUtil;
import com.weldero.monorail.api.util.PropertyUtility;
import com.weldero.monorail.api.util.TimeZoneShifter;
import com.weldero.monorail.commons.EMAUIConstants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.configuration.support.ReferenceJobFactory;
import org.springframework.batch.core.launch.JobExecutionNotRunningException;
import org.springframework.batch.core.launch.JobInstanceAlreadyExistsException;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.batch.core.launch.NoSuchJobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Main manager class to execute and monitor the extaction process
 *
 */

public class ExtractManager extends ExtractorConfig implements Runnable {
	private static final Logger LOGGER = LogManager.getLogger(ExtractManager.class);
	/**
	 * System property holding the path of a defaults properties file, whose keys are the long
	 * option names without dashes, such as source-driver or mongo-port.
	 */
	static final String OPT_DEFAULTS = "options.default";
	/**
	 * When this system property is TRUE in any case, the job starts with its parameter string
	 * unchanged; otherwise startExtraction replaces the decrypted passwords in it with asterisks
	 * first.
	 */
	static final String SHOW_PASSWORD = "show.password";

	/**
	 * Spring Batch operator taken from the jobOperator bean; it starts and stops executions and
	 * supplies the summaries that isComplete and getExecutionStatus parse.
	 */
	private JobOperator operator;
	/**
	 * Set by the latest doPreProcessing and launched by startExtraction, so for each job those two
	 * must run in that order.
	 */
	private Job job;
	private JobRegistry jobRegistry;
	/**
	 * Bean fetched from the context on every launch and given the source password, job id and
	 * Mongo user and password directly.
	 */
	private AuthenticationTasklet authObj;

	private ApplicationContext context;
	/**
	 * Also receives the entries of the file given to the five-argument constructor, and
	 * doPreProcessing loads TypeMapping.properties on top of whatever is here, so every key
	 * present takes part in job-type matching.
	 */
	private Properties prop; // TypeMapping.properties
	
	// Documentum extraction execution parameters  
	String _mongoHost;
	/**
	 * Default used when no port is given; both validate methods reject only the value -1.
	 */
	int _mongoPort = 27017;
	String _mongoUser;
	String _mongoPassword;
	String _mongoDB;
	String _sourceJdbcDriver;
	String _sourceJdbcConnection;
	String _sourceJdbcUsername;
	String _sourceJdbcPassword;
	String _cabinetName;
	String _cabinetID;
	boolean _bExcludeCabinets = false;
	String _whereClause;
	/**
	 * Job id for a standalone run; main passes it to startJob, while service mode takes ids from
	 * the work queue. No flag or defaults key sets it.
	 */
	Integer jId = 10;
    /**
     * Row fetch size handed to configJobParams in standalone runs; set by fetch-size or -fs.
     */
    Integer fetchSize = 10000;
	/**
	 * Matched against TypeMapping.properties keys; in service mode doPreProcessing replaces it
	 * with the type field of the job document.
	 */
	String jobType = "Documentum";
	String objectTypes;
	/**
	 * Pipe-separated key=value pairs rebuilt by parseParameters(String[]) from the join. keys of
	 * the defaults file.
	 */
	String joinTypes;
	String excludeTypes;
	/**
	 * When either connection name is set, the String[] constructor calls initUI to fill settings
	 * from the central database.
	 */
	String _sourceConnectionName = null;
	String _mongoConnectionName = null;
	boolean forceMigrate = false;
	boolean ignoreVersionCheck = false;
	boolean ignoreTempCheck = false;
	String _schema = null;
	
	/**
	 * Static because doPreProcessing reads it without an instance; main sets it to whether a
	 * target database (-md) was given, so objects built by the other constructors keep true unless
	 * main runs.
	 */
	public static Boolean standalone = true;
	/**
	 * Execution id of the latest launch; isComplete and getExecutionStatus read it, so they report
	 * only on the most recent job.
	 */
	long executionId;
	String mode = null;
	
	/**
	 * Keeps the validated timezone text; the value is also written to
	 * TimeZoneShifter.sourceTZName.
	 */
	private String sourceTimezone;
	
	private String targetTimezone;
	
	/**
	 * Service constructor: hands the central Mongo credentials to the superclass, publishes them
	 * for the Spring XML, loads the context and begins polling. Any exception is written to the
	 * status record and printed, not rethrown.
	 */
	public ExtractManager(String mongoIP, int mongoPort, String mongoUser, 
			              String mongoPassword) {
		super(mongoIP, mongoPort, mongoUser, mongoPassword);
		
		try {
			publishMongoProperties(mongoIP, mongoPort, mongoUser, mongoPassword);
			this.context = new ClassPathXmlApplicationContext(
				"/META-INF/spring/extractor-context.xml");
			this.operator = (JobOperator) context.getBean("jobOperator");
			this.prop = new Properties();
            
            // Use LOG4J2 API to add the Absoulte path of the loaded RollingLogFile Appender
            saveLogFilePath();
        	
			// Scan the work queue periodically
			this.startScheduler(this);
			
		} catch (Exception e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds as the four-argument constructor, then merges the given properties file into prop. A
	 * missing or unreadable file is reported and printed, and construction still completes.
	 */
	public ExtractManager(String mongoIP, int mongoPort, String mongoUser, 
            			String mongoPassword, String propFile) {
		this(mongoIP, mongoPort, mongoUser, mongoPassword);
		 
		try {
			LOGGER.info("prop file is:" + propFile);
			prop.putAll(PropertyUtility.readFromFile(propFile));
		 } catch (FileNotFoundException e1) {
			 StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e1.getMessage());
			 e1.printStackTrace();
		 } catch (IOException e1) {
			 StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e1.getMessage());
			 e1.printStackTrace();
		 }
	}

	/**
	 * Command-line constructor: parses defaults and flags, then either resolves named connections
	 * through initUI or connects with the given credentials and registers the status record, then
	 * publishes the Mongo settings and loads the Spring context. Any exception, including invalid
	 * parameters, is logged, sets the error status and exits the process with code 1.
	 */
	public ExtractManager(String args[]) {
		try {
			parseParameters(args);
			
			// initUI does its own connect and status registration; the else branch does the same
			// for plain credentials.
			if(_mongoConnectionName != null|| _sourceConnectionName!=null){ 
				initUI();
			}
			else{
				// Get Mongo DB Client
				mongoClient = MongoDBUtil.getMongoClient(_mongoHost, _mongoPort, 
							_mongoUser, _mongoPassword);
				 
				// A null client is treated as failed authentication and ends the process.
				if(mongoClient==null){
					LOGGER.fatal("Authentication to EMAdb failed");
					StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, "Authentication to EMAdb failed");
					System.exit(1);
				}
				StatusSingleton.getStatusSingletonObject(mongoClient.getDB(EMAUIConstants.EMAUI_DB), getMongoDB(), "Extraction");//update Extract Manager status in database
	
			}
			
			// Runs after initUI, so a named Mongo connection's host, port, user and password are
			// the values the Spring XML sees.
			publishMongoProperties(_mongoHost, _mongoPort, _mongoUser, _mongoPassword);
			
			context = new ClassPathXmlApplicationContext(
					"/META-INF/spring/extractor-context.xml");
			this.operator = (JobOperator) context.getBean("jobOperator");
			// Starts empty; doPreProcessing loads TypeMapping.properties into it.
			this.prop = new Properties();

		} catch (Exception e) {
			LOGGER.error("Exception encountered:", e);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			System.exit(1);
		}
		
	}

	// Make these properties available to mongo-spring.xml
	private static void publishMongoProperties(String host, int port, String user, String password) {
		// The password is decrypted before publishing, so callers pass the stored encrypted form.
		// String.valueOf turns a null user or password into the text null, while a null host makes
		// setProperty throw because Properties rejects null values.
		System.getProperties().setProperty("mongo.hostname", host);
		System.getProperties().setProperty("mongo.port", String.valueOf(port));
		System.getProperties().setProperty("mongo.user", String.valueOf(user));
		System.getProperties().setProperty("mongo.password", String.valueOf(EncryptionUtils.decryptPassword(password)));
	}

	public static void main(String[] args) throws UnknownHostException, MongoException {
		// With no arguments and no defaults file only the short service usage is printed; a lone
		// -h or --help prints the full usage.
		if(args.length < 1 && System.getProperty(ExtractManager.OPT_DEFAULTS)==null)
			ExtractManager.printUiUsage();

		// Print help and exit
		else if (args.length == 1 &&
				(args[0].equals("-h") || args[0].equals("--help"))) {
			ExtractManager.printUsage();
		}
		else {
			ExtractManager obj = new ExtractManager(args);
			// A standalone run extracts into the -md database; without one, the service scans the work queue.
			ExtractManager.standalone = obj.getMongoDB() != null;
			
			if(ExtractManager.standalone) {
				// Standalone mode needs both checks to pass; each prints every problem it finds
				// before usage is shown.
				if(!obj.validateUI()) {
					ExtractManager.printUsage();
					return;
				}
				if(!obj.validateStandalone()) {
					ExtractManager.printUsage();
					return;
				}				
				// init must come before startJob because it decrypts the source password and opens
				// the collections that pre-processing writes to.
				obj.init();
				// Here the job database is the -md value, whereas queue-driven starts use
				// ExtractorDB_ followed by the job id.
				obj.startJob(obj.getjId(),obj.getMongoDB());
			} else {
				if(!obj.validateUI()) {
					ExtractManager.printUiUsage();
					return;
				}				
				obj.init();
				// The log path is written after init because init opens the log collection it is
				// stored in.
				obj.saveLogFilePath();
				obj.startScheduler(obj);
			}
		}
	}

	/**
	 * Connects to the central database with the current Mongo settings and fills settings from
	 * named connections. Values from a source connection only fill fields that are still null, so
	 * flags and defaults-file values win, while a named Mongo connection overwrites host, port,
	 * user and password outright. A null password exits with code 1.
	 */
	public void initUI()
	{
		try {
			
			if(this._mongoPassword!=null)
			{
				// Get Mongo DB Client
				mongoClient = MongoDBUtil.getMongoClient(this.getMongoHost(), this.getMongoPort(),
						this.getMongoUser() , this.getMongoPassword());
				
				if(mongoClient==null){
					LOGGER.fatal("Authentication to EMAdb failed");
					StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, "Authentication to EMAdb failed");
					System.exit(1);
				}
				// The client used for these lookups is built from the settings before any named
				// Mongo connection is applied.
				db = mongoClient.getDB(EMAUIConstants.EMAUI_DB);			
				
				// Load Connection by name to override all command line and property file parameters
				if(this.getSourceConnectionName()!=null)
				{
					DBCollection col = db.getCollection(EMAUIConstants.EMAUI_DB_CONNECTION);
					DBCursor cur = col.find(new BasicDBObject(EMAUIConstants.CONNECTION_NAME, this.getSourceConnectionName()));
					
					if(cur.hasNext())
					{
						BasicDBObject connection = (BasicDBObject) cur.next();
						// Only a document whose databaseConnectionType is source, ignoring case,
						// is accepted; any other type exits with code 1.
						if(connection.getString("databaseConnectionType").equalsIgnoreCase("source")){
							if(this.getSourceJdbcDriver()==null)
								this.setSourceJdbcDriver(connection.getString("databaseDriver"));
							if(this.getSourceJdbcConnection()==null)
								this.setSourceJdbcConnection(connection.getString("databaseConnection"));
							if(this.getSourceJdbcUsername()==null)
								this.setSourceJdbcUsername(connection.getString("databaseUsername"));
							if(this.getSourceJdbcPassword()==null)
								this.setSourceJdbcPassword(connection.getString("databasePassword"));
							if(this.getSchema()==null)
								this.setSchema(connection.getString("databaseSchema"));
						}
						else{
							System.err.println("Connection Name provided is a target connection type. Please provide source connection.");
							System.exit(1);
						}
						cur.close();
						
					}
					
				}
				
				if(this.getMongoConnectionName()!=null)
				{
					DBCollection col = db.getCollection(EMAUIConstants.EMAUI_MONGO_CONNECTION);
					DBCursor cur = col.find(new BasicDBObject(EMAUIConstants.CONNECTION_NAME,
							                                  this.getMongoConnectionName()));
		            // If no stored connection has this name, the Mongo settings stay as given.
		            if(cur.hasNext())
					{
						BasicDBObject connection = (BasicDBObject) cur.next();
						
						this.setMongoHost(connection.getString("mongoHost"));
						// The port is stored as text and parsed; a non-numeric value throws
						// NumberFormatException, which this method's MongoException handler does
						// not catch, so the constructor's handler exits the process.
						this.setMongoPort(Integer.parseInt(connection.getString("mongoPort")));
						this.setMongoUser(connection.getString("mongoUsername"));
						this.setMongoPassword(connection.getString("mongoPassword"));
					}
		            cur.close();
					
				}
				StatusSingleton.getStatusSingletonObject(db, getMongoDB(), "Extraction");//update Extract Manager status in database

			}
			else
			{
				System.err.println("Cental MongoDB password is required");
				System.exit(1);
			}
			
		} catch (MongoException e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		}
	}
 
	
	/**
	 * Decrypts the source password, replacing the field with the result, connects to the central
	 * Mongo and binds the work queue, job, source, target and log collections of the EMAdb
	 * database. A null client exits with code 1; Mongo errors are reported and rethrown.
	 */
	public void init()
	{
		try {
			// Decrypt source JDBC password
			_sourceJdbcPassword = EncryptionUtils.decryptPassword(_sourceJdbcPassword);
			
			// Get Mongo DB Client
			mongoClient = MongoDBUtil.getMongoClient(_mongoHost, _mongoPort,
					_mongoUser, _mongoPassword);
			
			if(mongoClient==null){
				LOGGER.fatal("Authentication to EMAdb failed");
				StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, "Authentication to EMAdb failed");
				System.exit(1);
			}
			db = mongoClient.getDB("EMAdb");
	 		emaWorkColl = db.getCollection("jobWorkQueue");
	 		emaJobColl = db.getCollection("job");
			emaSourceColl = db.getCollection("source");
			emaTargetColl = db.getCollection("target");
			emaLogColl = db.getCollection("log");
		} catch (MongoException e) {
			//Status Update
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Applies a defaults file. Every plain value setter runs even when its key is absent, setting
	 * that field to null, so this must run before command-line flags are applied. Keys such as
	 * exclude or force-migrate only need to exist; their values are ignored.
	 */
	public void parseParameters(final Properties props) throws Exception {
		setSourceJdbcDriver(props.getProperty("source-driver"));
		setSourceJdbcConnection(props.getProperty("source-connection"));
		setSourceJdbcUsername(props.getProperty("source-user"));
		setSourceJdbcPassword(props.getProperty("source-password"));
		setMongoHost(props.getProperty("mongo-host"));
		// Applied only when present, so the default 27017 otherwise remains; a non-numeric value
		// throws NumberFormatException.
		if(props.containsKey("mongo-port"))
			setMongoPort(Integer.parseInt(props.getProperty("mongo-port")));
		setMongoDB(props.getProperty("mongo-db"));
		setMongoUser(props.getProperty("mongo-user"));
		setMongoPassword(props.getProperty("mongo-password"));
		setCabinetName(props.getProperty("cabinet-name"));
		setWhereClause(props.getProperty("where-clause"));
		setSchema(props.getProperty("db-schema"));
        setSourceConnectionName(props.getProperty("source-connection-name"));
    	setMongoConnectionName(props.getProperty("mongo-connection-name"));

		
		if(props.containsKey("exclude"))
			setExcludeCabinets(true);
		
		if(props.containsKey("fetch-size")) {
			setFetchSize(Integer.parseInt(props.getProperty("fetch-size")));
		}

		if(props.containsKey("force-migrate"))
			setForceMigrate(true);
		
		if(props.containsKey("ignore-version-check"))
			setIgnoreVersionCheck(true);
		
		// Either key name sets the same flag.
		if(props.containsKey("ignore-root-check") || props.containsKey("ignore-temp-check"))
			setIgnoreTempCheck(true);
		
		if(props.containsKey("exclude-type"))
			setExcludeTypes(props.getProperty("exclude-type"));
		
		if(props.containsKey("other-type")) {
			setObjectTypes(props.getProperty("other-type"));
		}
		if(props.containsKey("source-timezone")) {
			sourceTimezone = props.getProperty("source-timezone");
			// IDs must match an entry of the JVM's list exactly, case included, so UTC or
			// Europe/Paris pass but utc does not; anything else throws.
			if(Arrays.asList(TimeZone.getAvailableIDs()).contains(sourceTimezone)) { 
				TimeZoneShifter.sourceTZName = sourceTimezone;
			}
			else {
				throw new Exception("Invalid source timezone provided:"+sourceTimezone);
			}
		}
		
		if(props.containsKey("target-timezone")) {
			targetTimezone = props.getProperty("target-timezone");
			if(Arrays.asList(TimeZone.getAvailableIDs()).contains(targetTimezone)) { 
				TimeZoneShifter.targetTZName = targetTimezone;
			}
			else {
				throw new Exception("Invalid target timezone provided:"+targetTimezone);
			}
		}
	}
	
	/**
	 * Reads the defaults file first, then walks the arguments so any flag given on the command
	 * line overrides the file. Value flags take the next argument through ++ix; if one is the last
	 * argument, the index runs past the end and the resulting exception is reported as invalid
	 * parameters. Unknown arguments are skipped without notice.
	 */
	public void parseParameters(final String args[]) throws Exception {
		Properties props = null;
		try {
			props = getDefaultOptions();
		}
		catch (IOException e) {
			System.err.println("Error reading the default options file");
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, "Error reading the default options file");
			System.exit(1);
		}
		// props is null when the options.default property is unset.
		if (props != null) {
			parseParameters(props);
		}

		try {
			for (int ix = 0; ix < args.length; ix++) {
				if (args[ix].equals("-sd") || args[ix].equals("--source-driver")) {
					setSourceJdbcDriver(args[++ix]);
				}
				else if (args[ix].equals("-sc") || args[ix].equals("--source-connection")) {
					setSourceJdbcConnection(args[++ix]);
				}
				else if (args[ix].equals("-su") || args[ix].equals("--source-user")) {
					setSourceJdbcUsername(args[++ix]);
				}
				else if (args[ix].equals("-sp") || args[ix].equals("--source-password")) {
					setSourceJdbcPassword(args[++ix]);
				}
				else if (args[ix].equals("-mh") || args[ix].equals("--mongo-host")) {
					setMongoHost(args[++ix]);
				}
				else if (args[ix].equals("-mp") || args[ix].equals("--mongo-port")) {
					// A non-numeric port throws and lands in the invalid-parameters handler below.
					setMongoPort(Integer.parseInt(args[++ix]));
				}
				else if (args[ix].equals("-md") || args[ix].equals("--mongo-db")) {
					setMongoDB(args[++ix]);
				}
				else if (args[ix].equals("-mu") || args[ix].equals("--mongo-user")) {
					setMongoUser(args[++ix]);
				}
				else if (args[ix].equals("-mpa") || args[ix].equals("-mpw") || args[ix].equals("--mongo-password")) {
					setMongoPassword(args[++ix]);
				}
				else if (args[ix].equals("-c") || args[ix].equals("--cabinet-name")) {
					setCabinetName(args[++ix]);
				}
				else if (args[ix].equals("-wh") || args[ix].equals("--where-clause")) {
					setWhereClause(args[++ix]);
				}
				else if (args[ix].equals("-x") || args[ix].equals("--exclude")) {
					System.out.println("DEBUG: Exclude Cabinets=true");
					setExcludeCabinets(true);
				}
				else if (args[ix].equals("-ot") || args[ix].equals("--other-type")) {
					setObjectTypes(args[++ix]);
				}
				else if (args[ix].equals("-fm") || args[ix].equals("--force-migrate")) {
					setForceMigrate(true);
				}
				else if (args[ix].equals("-ivc") || args[ix].equals("--ignore-version-check")) {
					setIgnoreVersionCheck(true);
				}
				else if (args[ix].equals("-itc") || args[ix].equals("--ignore-temp-check")) {
					setIgnoreTempCheck(true);
				}
				else if (args[ix].equals("-et") || args[ix].equals("--exclude-type")) {
					setExcludeTypes(args[++ix]);
				}
				else if (args[ix].equals("-ds") || args[ix].equals("--db-schema")) {
					setSchema(args[++ix]);
				}
				else if (args[ix].equals("-mo") || args[ix].equals("--mode")) {
					setMode(args[++ix]);
				}
				else if(args[ix].equals("-st") || args[ix].equals("--source-timezone")) {
					sourceTimezone = args[++ix];
					if(Arrays.asList(TimeZone.getAvailableIDs()).contains(sourceTimezone)) { 
						TimeZoneShifter.sourceTZName = sourceTimezone;
					}
					else {
						throw new Exception("Invalid source timezone provided:"+sourceTimezone);
					}
				}
				else if(args[ix].equals("-tt") || args[ix].equals("--target-timezone")) {
					targetTimezone = args[++ix];
					if(Arrays.asList(TimeZone.getAvailableIDs()).contains(targetTimezone)) { 
						TimeZoneShifter.targetTZName = targetTimezone;
					}
					else {
						throw new Exception("Invalid targettimezone provided:"+targetTimezone);
					}
				}
                else if(args[ix].equals("-scn") || args[ix].equals("--source-connection-name")) {
                    setSourceConnectionName(args[++ix]);                
                }
                else if(args[ix].equals("-mcn") || args[ix].equals("--mongo-connection-name")) {
                    setMongoConnectionName(args[++ix]);                
                }
                else if (args[ix].equals("-fs") || args[ix].equals("--fetch-size")) {
                    setFetchSize(Integer.parseInt(args[++ix]));
                }
				else if (args[ix].equals("-h") || args[ix].equals("--help")) {
					// Returning here skips the joinTypes step below, leaving joinTypes as it was.
					printUsage();
					return;
				}
			}
			// When a defaults file was read, joinTypes is rebuilt from every key starting with
			// "join."; with no such keys, or no defaults file, it is null. validateStandalone
			// counts any non-null value as a selector.
			if(props!=null) {
				joinTypes = "";
				for (String key : props.stringPropertyNames()) {
		            if(key.startsWith("join.")) {
		            	// Each pair is put in front of what came before, with a trailing pipe:
		            	// visiting join.a=x then join.b=y gives join.b=y|join.a=x|. Visit order
		            	// follows stringPropertyNames.
		            	joinTypes = key + "=" + props.getProperty(key) + "|" + joinTypes ;
		            }
		        }
				if(joinTypes.isEmpty())
					joinTypes = null;
			}
		}
		catch (Exception exc) {
			System.err.println("ERROR: Invalid parameters");
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, "ERROR: Invalid parameters");
			printUsage();
			throw exc;
		}
	}

	/**
	 * Full flag list for standalone runs, written to standard error.
	 */
	private static void printUsage() {
		System.err.println("Extractor Parameters:");
		System.err.println("-sd (--source-driver) <driver class>       [MANDATORY] : Source JDBC driver to use for connection");
		System.err.println("-sc (--source-connection) <connect string> [MANDATORY] : Source JDBC connection string");
		System.err.println("-su (--source-user)                        [MANDATORY] : Source JDBC username");
		System.err.println("-sp (--source-password)                    [MANDATORY] : Source JDBC password");
		System.err.println("-mh (--mongo-host)                         [MANDATORY] : Mongo DB Hostname");
		System.err.println("-mp (--mongo-port)                         [MANDATORY] : Mongo DB Port number");
		System.err.println("-md (--mongo-db)                           [MANDATORY] : Mongo DB Database name");
		System.err.println("-mu (--mongo-user)                         [MANDATORY] : Mongo DB User name");
		System.err.println("-mpa (--mongo-password)                    [MANDATORY] : Mongo DB User password");
		System.err.println("-c (--cabinet-name)                        [OPTIONAL] : Name of cabinet or folderpath to extract. Multiple cabinets or folderpath are seperated by pipe | operator");
		System.err.println("-wh (--where-clause)                       [OPTIONAL] : Where sql clause to extract. e.g. (i_cabinet_id = '0c0004d28000b94b' and (r_modify_date > convert(DATETIME,'2013-01-01')and r_modify_date < convert(DATETIME,'2013-10-01')))");
		System.err.println("(One of Cabinet Names OR Where Clause OR Other type to be extracted must be provided)");
		System.err.println("-x (--exclude)                             [OPTIONAL]  : Exclude objects in selected cabinets rather than include them");
		System.err.println("-ot (--other-type) (optional where clause) [OPTIONAL]  : extract types not extracted by EMA. Multiple types are separated by a pipe |  {e.g --other-type dm_user|dm_group (r_object_id in (select r_object_id from dm_group_sp where group_name like '%docu%'))}");
		System.err.println("-fm (--force-migrate)                      [OPTIONAL]  : continue extraction even in case of errors");
		System.err.println("-ivc (--ignore-version-check)              [OPTIONAL]  : skip version check which checks if all versions of a document are present in the where clause/Cabinet specified");
		System.err.println("-itc (--ignore-temp-check)                 [OPTIONAL]  : skip /Temp cabinet inclusion check");
		System.err.println("-et (--exclude-type)                       [OPTIONAL]  : skip extraction of specific types. Multiple types are separated by a pipe |  To exclude rps use rps, to exclude al types extracted by default use all");
		System.err.println("-ds (--db-schema)                          [OPTIONAL]  : DB schema to be added to the tables.");
		System.err.println("-mo (--mode)                               [OPTIONAL]  : Extraction Mode. Only Deletion mode is currently supported");
		System.err.println("-st (--source-timezone)                    [OPTIONAL]  : Timezone of the date values stored in the source database");
		System.err.println("-tt (--target-timezone)                    [OPTIONAL]  : Timezone of the target databse. Use UTC to extract in UTC format");
        System.err.println("-scn (--source-connection-name)            [OPTIONAL]  : Connection name with all source DB credential");
        System.err.println("-mcn (--mongo-connection-name)             [OPTIONAL]  : Connection name with all mongo credential");
		System.err.println("-h (--help)                                [OPTIONAL]  : Show this text");
	}
	
	/**
	 * Short usage for service mode, which needs only the central Mongo credentials.
	 */
	private static void printUiUsage() {
		System.err.println("Extractor Parameters:");
		System.err.println("-mh (--mongo-host)                         [MANDATORY] : Mongo DB Hostname");
		System.err.println("-mp (--mongo-port)                         [MANDATORY] : Mongo DB Port number");
		System.err.println("-mu (--mongo-user)                         [MANDATORY] : Mongo DB User name");
		System.err.println("-mpa (--mongo-password)                    [MANDATORY] : Mongo DB User password");
		System.err.println("-h (--help)                                [OPTIONAL]  : Show this text");
	}

	/**
	 * Checks every setting a standalone run needs and prints one line per problem, so all gaps
	 * show at once. At least one of cabinet, where clause, other types or join statements must be
	 * set, and cabinet and where clause may not both be set: -c with -wh fails, while -c with -ot
	 * passes.
	 */
	public boolean validateStandalone() {
		boolean ret = true;
		if (getMongoHost() == null) {
			System.err.println("Mongo DB Hostname must be provided!");
			ret = false;
		}
		if (getMongoPort() == -1) {
			System.err.println("Mongo DB Port number must be provided!");
			ret = false;
		}
		if (getMongoDB() == null) {
			System.err.println("Mongo DB database name must be provided!");
			ret = false;
		}
		if (getMongoUser() == null) {
			System.err.println("Mongo DB Admin username must be provided!");
			ret = false;
		}
		if (getMongoPassword() == null) {
			System.err.println("Mongo DB Admin password must be provided!");
			ret = false;
		}
		if (getSourceJdbcDriver() == null) {
			System.err.println("Source JDBC driver name must be provided!");
			ret = false;
		}
		if (getSourceJdbcConnection() == null) {
			System.err.println("Source JDBC connection string must be provided!");
			ret = false;
		}
		if (getSourceJdbcUsername() == null) {
			System.err.println("Source JDBC username must be provided!");
			ret = false;
		}
		if (getSourceJdbcPassword() == null) {
			System.err.println("Source JDBC password must be provided!");
			ret = false;
		}
		if (getCabinetName() == null && getWhereClause() == null && getObjectTypes() == null && getJoinTypes() == null) {
			System.err.println("Cabinet name OR Where Clause OR Other Type OR Join statements must be provided!");
			ret = false;
		}
		if (getCabinetName() != null && getWhereClause() != null) {
			System.err.println("Either Cabinet name OR Where Clause must be provided!");
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Checks only the central Mongo connection settings; main uses it in both modes.
	 */
	public boolean validateUI() {
		boolean ret = true;
		
		if (getMongoHost() == null) {
			System.err.println("Mongo DB Hostname must be provided!");
			ret = false;
		}
		if (getMongoPort() == -1) {
			System.err.println("Mongo DB Port number must be provided!");
			ret = false;
		}
		
		if (getMongoUser() == null) {
			System.err.println("Mongo DB User must be provided!");
			ret = false;
		}
		if (getMongoPassword() == null) {
			System.err.println("Mongo DB Password must be provided!");
			ret = false;
		}
		
		return ret;
	}

    //Scan Extractor Work Queue every 5 seconds
    private void startScheduler(Runnable command) {
        // Each call creates its own single-thread executor. With a fixed rate and one thread, a
        // slow scan delays the next rather than overlapping it, and an exception escaping run
        // stops later runs of this schedule.
        ScheduledExecutorService scheduler 
          = Executors.newSingleThreadScheduledExecutor();

        scheduler.scheduleAtFixedRate
          (command, 0, 5, TimeUnit.SECONDS);
    }
    	
    // Use LOG4J2 API to add the Absolute path of the loaded RollingLogFile Appender
    private void saveLogFilePath() {
        // Takes the logger config that applies to this class and, for each rolling file appender
        // attached to it, stores that appender's file name: if the log collection has no document
        // yet, one with l_id 1 is inserted, otherwise extractManagerLocation is set on the
        // document with l_id 1. emaLogColl must already be bound.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		LoggerConfig loggerConfig = config.getLoggerConfig(LOGGER.getName());
        Map<String, Appender> appenderMap = loggerConfig.getAppenders();
        for(String appenderKey: appenderMap.keySet())
        {
            Appender appender = appenderMap.get(appenderKey);
            if(appender instanceof RollingFileAppender)
            {
                String logFilePath = ((RollingFileAppender)appender).getFileName();
                LOGGER.info("Absolute path of log file is:" + logFilePath);				
                
                if(emaLogColl.findOne()==null)
        		{
        			BasicDBObject newDoc = new BasicDBObject();
        			newDoc.put("l_id", 1);
        			newDoc.put("extractManagerLocation", logFilePath);
        			emaLogColl.save(newDoc);
        		}
        		else
        		{
        			BasicDBObject updateQuery = new BasicDBObject().append("$set", new BasicDBObject().append("extractManagerLocation", logFilePath));
        			emaLogColl.update(new BasicDBObject().append("l_id", 1), updateQuery);
        		}
            }
        }	
    }
    
	//work queue scanning thread
	public void run() {
		// One poll of the work queue: each entry with phase extract is handled by its j_action,
		// compared ignoring case. Entries for start, stop and the six log-level words are removed
		// before acting, so each runs once; any other action stays queued and marks the job's
		// status as an error on every poll.
		LOGGER.info("Looking for Extract job in job work queue");
		BasicDBObject query = new BasicDBObject();
		query.put("phase", "extract");
		BasicDBObject obj;
		Integer jobId;
		String jobAxn;
		Long executionId;
		DBCursor cur = emaWorkColl.find(query);
		while (cur.hasNext()) {
			obj = (BasicDBObject) cur.next();
			jobId = (Integer) obj.get("j_id");
			Integer ccCount = (Integer) obj.get("ccCount");
			if (ccCount == null){
				ccCount = 0;
			}
			jobAxn = obj.get("j_action").toString();
			LOGGER.info("Job id is:" + jobId + " Action is:" + jobAxn);
			if (jobAxn.equalsIgnoreCase("start")) {
				// remove job from work queue
				emaWorkColl.remove(obj);
				// The job database name is ExtractorDB_ plus the id, e.g. ExtractorDB_42 for j_id
				// 42; pre-processing and launch run on this polling thread.
				startJob(jobId,"ExtractorDB_"+jobId);
			} else if (jobAxn.equalsIgnoreCase("stop")) {
				// remove job from work queue
				emaWorkColl.remove(obj);
				// Unboxed into stopJob's long parameter, so the entry must carry a Long
				// executionId.
				executionId = (Long) obj.get("executionId");
				stopJob(executionId,jobId);
			} else if (jobAxn.equalsIgnoreCase("info") || 
					   jobAxn.equalsIgnoreCase("warning") ||
					   jobAxn.equalsIgnoreCase("severe") ||
					   jobAxn.equalsIgnoreCase("debug") ||
					   jobAxn.equalsIgnoreCase("all") ||
					   jobAxn.equalsIgnoreCase("off")) {
				// remove job from work queue
				emaWorkColl.remove(obj);
				setExtractLogLevel(jobAxn);
			} else {
				BasicDBObject updateQuery = new BasicDBObject().append("$set", 
						new BasicDBObject().append("status", "Error:Invalid Action-"+jobAxn));
				// The job collection is keyed by jid, the queue by j_id.
				emaJobColl.update(new BasicDBObject().append("jid", jobId), updateQuery);
			}
		}
	}

	/**
	 * Runs pre-processing and then launch for one job. Any failure in either is reported to the
	 * status record and printed but does not propagate, so a polling caller goes on with the next
	 * queue entry.
	 */
	public void startJob(Integer jobId, String extractorDB) {
		String configParams;
		try {
			configParams = doPreProcessing(jobId, extractorDB);
			startExtraction(jobId, extractorDB, configParams);
		} catch (Exception e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		}
	}
	
	// Get the Configuration parameters for the selected Extractor from Job Table in EMAdb and return the parameter String
	String doPreProcessing(Integer jobId, String extractorDB) throws Exception {
		// Drops the job database, resolves the job type to a ConfigJob class, builds the Spring
		// Batch parameter string and registers the chosen Job. Pre-processing progress is written
		// as 10, 60 and finally 100 percent.
		String jobName = null;
		String typeName = null;
		String typeClass = null;
		BasicDBObject obj = null;
		String configParams = null;
		
		//Drop database if already existed
		updatePreJobStatus("Starting Database Cleanup:" + extractorDB, 10, jobId);
		// Dropping first means each start works on an empty database; earlier data under that name
		// is removed.
		mongoClient.getDatabase(extractorDB).drop();
		updatePreJobStatus("Database Cleanup complete for:" + extractorDB, 60, jobId);
		
		// In service mode the job document supplies the type and later the parameters; if no
		// document has this jid, obj stays null and jobType keeps its previous value.
		if(!ExtractManager.standalone) {
			//get this job info from the job table
			BasicDBObject query = new BasicDBObject();
			query.put("jid", jobId);
			DBCursor cur = emaJobColl.find(query);
			
			if (cur.hasNext()) {
				LOGGER.info("Found job in job table");
				obj = (BasicDBObject) cur.next();
				this.jobType = obj.getString("type");
			}
		}

		try (InputStream typeMapping = this.getClass().getClassLoader().getResourceAsStream("TypeMapping.properties")) {
			// Determine the Job Type and the ConfigJob class for it
			// Get the type from the Type mapping property file
			prop.load(typeMapping);
			Set<Map.Entry<Object,Object>> keys = prop.entrySet();
			
			for(Map.Entry<Object,Object> entry : keys){
				String key = (String) entry.getKey();
				// The first key, in Properties iteration order, whose text occurs in the job type
				// ignoring case wins; a key Foo matches a type MyFooJobs and gives the bean name
				// FooExtractorJob. That order is not fixed, so overlapping keys can match
				// differently.
				if (jobType.toLowerCase().contains(key.toLowerCase())){
					typeName = key;
					typeClass = (String) entry.getValue();
					jobName = typeName + "ExtractorJob";
					break;
				}
			}
			if (typeName != null) {
				// The mapped class must be a ConfigJob with a public constructor taking two
				// DBCollection arguments, here the source and target collections.
				Class c = Class.forName(typeClass);//load
				//create
				Constructor ctorInstance = c.getConstructor(DBCollection.class, DBCollection.class);
				ConfigJob config = (ConfigJob) ctorInstance.newInstance(emaSourceColl, emaTargetColl);

				// Standalone runs pass every parsed setting; service runs let the class read them
				// from the job document.
				if(ExtractManager.standalone)
					configParams = config.configJobParams(_sourceJdbcDriver, _sourceJdbcConnection, 
						_sourceJdbcUsername, _sourceJdbcPassword, _cabinetName, _bExcludeCabinets, 
						_whereClause, extractorDB, jobId, objectTypes, forceMigrate, ignoreVersionCheck,
						excludeTypes, this._mongoHost, String.valueOf(_mongoPort), 
						_mongoUser, _mongoPassword, _schema, mode, joinTypes, ignoreTempCheck, fetchSize);
				else
					configParams = config.configJobParams(obj,extractorDB,jobId);

				// A null parameter string aborts; startJob catches and reports the exception.
				if (configParams == null) {
					throw new Exception("Incomplete or incorrect parameters!. Check previous errors!!!");
				}
				
				// A ConfigJob may supply its own context for the job bean; otherwise the main
				// context is used.
				ApplicationContext extContext = config.getExtractionContext();
				
				if(extContext!=null){	
					job = (Job) extContext.getBean(jobName);
				} else {
					job = (Job) context.getBean(jobName);
				}
			} else {
				// Use default job for any unknown types or generic extractor jobs
				configParams = configJobParams(obj, extractorDB, jobId);
				jobName = "ExtractorJob";
				job = (Job) context.getBean(jobName);
			}
			jobRegistry = (JobRegistry) context.getBean("jobRegistry");
			// Names already registered are skipped, since JobRegistry throws when a name is
			// registered twice.
			if (!jobRegistry.getJobNames().contains(job.getName())) {
				jobRegistry.register(new ReferenceJobFactory(job));
			}
			updatePreJobStatus("Pre-processing complete for:" + extractorDB, 100, jobId);
			//update Extractor running information in database 
			StatusSingleton.getStatusSingletonObject().updateStatus("Pre-processing complete");
		} catch (IOException e) {
			e.printStackTrace();
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			updatePreJobStatus("Error:ExtractManager " + e.getMessage(), 0, jobId);
			//update Extractor running information in database when error 
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			// After an IOException the job is marked failed and no extraction is started.
			ExtractManager.updateJobStatus("failed", jobId);
			throw e;
		}
		return configParams;
	}
	
	/**
	 * Sets progressPercent to 25, indexes objId in the job database's load collection, prepares
	 * the authentication tasklet, launches the Job set by doPreProcessing and stores the execution
	 * id on the job document. configParams must be the string doPreProcessing returned for the
	 * same job.
	 */
	void startExtraction (Integer jobId, String extractorDB, String configParams) throws NoSuchJobException, 
		JobInstanceAlreadyExistsException, JobParametersInvalidException {
		BasicDBObject updateQuery1 = new BasicDBObject().append("$set", 
							new BasicDBObject().append("progressPercent", 25));
		emaJobColl.update(new BasicDBObject().append("jid", jobId),updateQuery1);
		
		DB exDB = mongoClient.getDB(extractorDB);
		DBCollection loadColl = exDB.getCollection("load");
		// createIndex does nothing if the same ascending index already exists.
		loadColl.createIndex(new BasicDBObject("objId",Integer.valueOf(1)));
		authObj = (AuthenticationTasklet) context.getBean("authenticationTasklet");
		
		// These values go to the tasklet directly, separate from the parameter string masked
		// below.
		authObj.setJdbcPassword(_sourceJdbcPassword);
		authObj.setJobId(jobId);
		authObj.setMongoUser(_mongoUser);
		authObj.setMongoPassword(_mongoPassword);

		if ("TRUE".equalsIgnoreCase(System.getProperty(ExtractManager.SHOW_PASSWORD))) {
			executionId = operator.start(job.getName(), configParams);
		} else {
			// Masking replaces the decrypted password text after jdbcPassword= and mongoPass=;
			// with a decrypted source password abc, jdbcPassword=abc becomes jdbcPassword==*****.
			// Text that does not match is left as it is.
			configParams = configParams.replace("jdbcPassword=" + 
					EncryptionUtils.decryptPassword(getSourceJdbcPassword()), "jdbcPassword==*****");
			configParams = configParams.replace("mongoPass=" + 
					EncryptionUtils.decryptPassword(getMongoPassword()), "mongoPass=*****");
			executionId = operator.start(job.getName(), configParams);
		}
		
		LOGGER.info(">>> Job:" + job.getName() + " started with :" + executionId + " Execution Id");
		// Read right after launch, so it reflects whatever state the execution has reached by
		// then.
		StatusSingleton.getStatusSingletonObject().updateStatus(getExecutionStatus(), "Extraction Status: " + getExecutionStatus());
		
		BasicDBObject updateQuery = new BasicDBObject().append("$set", 
				new BasicDBObject().append("executionId", executionId));
		emaJobColl.update(new BasicDBObject().append("jid", jobId),updateQuery);
	}
	
	//Update Pre-Process status
	void updatePreJobStatus(String status, int percentage, Integer jobId) {
		// Logs the message and sets preprocessStatus and preprocessPercent on the job document
		// with this jid; an unknown jid updates nothing.
		LOGGER.info(status);
		BasicDBObject updateQuery = new BasicDBObject().append("$set", 
				new BasicDBObject().append("preprocessStatus", status).
				append("preprocessPercent", percentage));
		emaJobColl.update(new BasicDBObject().append("jid", jobId), updateQuery);
	}
	
	//Update Extraction status
	public static void updateExtJobStatus(String status, int percentage, Integer jobId){
		// Static and callable without an instance; sets extStatus and extPercent on the job
		// document with this jid.
		LOGGER.info(status);
		BasicDBObject updateQuery = new BasicDBObject().append("$set", 
				new BasicDBObject().append("extStatus", status).
				append("extPercent", percentage));
		emaJobColl.update(new BasicDBObject().append("jid", jobId),updateQuery);
	}
	
	//Update status
	public static void updateJobStatus(String status, Integer jobId){
		// Sets the overall status field, e.g. failed after an IOException in pre-processing.
		LOGGER.info(status);
		BasicDBObject updateQuery = new BasicDBObject().append("$set", 
				new BasicDBObject().append("status", status));
		emaJobColl.update(new BasicDBObject().append("jid", jobId), updateQuery);
	}
	
	//Stop an existing Job
	void stopJob(long executionId,Integer jobId) {
		try {
			// Both failure cases write the exception message into the job's status field instead
			// of rethrowing.
			operator.stop(executionId);
		} catch (NoSuchJobExecutionException e) {
			BasicDBObject updateQuery = new BasicDBObject().append("$set", 
					new BasicDBObject().append("status", e.getMessage()));
			emaJobColl.update(new BasicDBObject().append("jid", jobId), updateQuery);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		} catch (JobExecutionNotRunningException e) {
			BasicDBObject updateQuery = new BasicDBObject().append("$set", 
					new BasicDBObject().append("status", e.getMessage()));
			emaJobColl.update(new BasicDBObject().append("jid", jobId), updateQuery);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		}		
	}
	
	//Set log level based on Extraction Logs configuration[jobAxn] in work queue
	private void setExtractLogLevel(String logLevel) {
		// Maps queue words to log4j levels ignoring case: warning to WARN, severe to ERROR, the
		// rest by name. Only the config that applies to this class's logger changes, which is a
		// parent config when none is defined for this class; updateLoggers then applies it.
		LOGGER.info("Setting log level to:" + logLevel);
		//Obtain log4j context for Extract Manager
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		LoggerConfig loggerConfig = config.getLoggerConfig(LOGGER.getName());
		//set log level for Extract Manager
		if(logLevel.equalsIgnoreCase("Info")){
			loggerConfig.setLevel(Level.INFO);
		}else if(logLevel.equalsIgnoreCase("Warning")){
			loggerConfig.setLevel(Level.WARN);
		}else if(logLevel.equalsIgnoreCase("Severe")){
			loggerConfig.setLevel(Level.ERROR);
		}else if(logLevel.equalsIgnoreCase("Debug")){
			loggerConfig.setLevel(Level.DEBUG);
		}else if(logLevel.equalsIgnoreCase("All")){
			loggerConfig.setLevel(Level.ALL);
		}else if (logLevel.equalsIgnoreCase("Off")){
			loggerConfig.setLevel(Level.OFF);
		}else{
			LOGGER.info("Cannot Set Log Level for Extract Manager");
		}
		ctx.updateLoggers();
	}

	/**
	 * Returns null when options.default is unset; a set but unreadable path throws IOException,
	 * which parseParameters turns into exit code 1.
	 */
	private static Properties getDefaultOptions() throws IOException {
		// get file name from the System Property
		String val = System.getProperty(ExtractManager.OPT_DEFAULTS);
		if (null == val) {
			return null;
		}
		final Properties prop = PropertyUtility.readFromFile(val);
		return prop;
	}
	
	//Test if current Job execution has completed
	public boolean isComplete() {
		// Splits the operator's summary text on comma-space and returns true only if one piece is
		// exactly status=COMPLETED, ignoring case; an unknown execution id is reported and gives
		// false.
		String result = "";
		try {
			result = operator.getSummary(executionId);
			String[] status = result.split(", ");
			
			for (int i=0;i<status.length;i++) {
				if (status[i].equalsIgnoreCase("status=COMPLETED")) {
					return true;
				}
			}
		} catch (NoSuchJobExecutionException e) {
			LOGGER.error(e.getMessage());
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Takes the first summary piece containing status= and drops its first seven characters, the
	 * length of status=; status=STARTED gives STARTED and status=COMPLETED gives complete. Returns
	 * an empty string if no piece matches or the execution is unknown.
	 */
	public String getExecutionStatus() {
		String extractionStatus = "";
        String result="";
        
		try {
			result = operator.getSummary(executionId);
			String[] status = result.split(", ");
			
			for (String res : status) {
				if (res.contains("status=")) {
					extractionStatus = res.substring(7);
					if (extractionStatus.equalsIgnoreCase("COMPLETED")) {
						extractionStatus = "complete";
					}
					break;
				}
			}
		}
		catch (NoSuchJobExecutionException e) {
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR, e.getMessage());
			e.printStackTrace();
		}
		return extractionStatus;
	}
	public String getMongoHost() {
		return this._mongoHost;
	}

	public void setMongoHost(String _mongoHost) {
		this._mongoHost = _mongoHost;
	}

	public int getMongoPort() {
		return this._mongoPort;
	}

	public void setMongoPort(int _mongoPort) {
		this._mongoPort = _mongoPort;
	}

	public String getMongoDB() {
		return this._mongoDB;
	}

	public void setMongoDB(String _mongoDB) {
		this._mongoDB = _mongoDB;
	}

	public String getSourceJdbcDriver() {
		return this._sourceJdbcDriver;
	}

	public void setSourceJdbcDriver(String _sourceJdbcDriver) {
		this._sourceJdbcDriver = _sourceJdbcDriver;
	}

	public String getSourceJdbcConnection() {
		return this._sourceJdbcConnection;
	}

	public void setSourceJdbcConnection(String _sourceJdbcConnection) {
		this._sourceJdbcConnection = _sourceJdbcConnection;
	}

	public String getSourceJdbcUsername() {
		return this._sourceJdbcUsername;
	}

	public void setSourceJdbcUsername(String _sourceJdbcUsername) {
		this._sourceJdbcUsername = _sourceJdbcUsername;
	}

	public String getSourceJdbcPassword() {
		return this._sourceJdbcPassword;
	}

	/**
	 * init later replaces this value with its decrypted form.
	 */
	public void setSourceJdbcPassword(String _sourceJdbcPassword) {
		this._sourceJdbcPassword = _sourceJdbcPassword;
	}

	public String getCabinetName() {
		return this._cabinetName;
	}

	public void setCabinetName(String _cabinetName) {
		this._cabinetName = _cabinetName;
	}

	public boolean isExcludeCabinets() {
		return this._bExcludeCabinets;
	}

	public void setExcludeCabinets(boolean bExcludeCabinets) {
		this._bExcludeCabinets = bExcludeCabinets;
	}

	public String getWhereClause() {
		return this._whereClause;
	}

	public void setWhereClause(String whereClause) {
		this._whereClause = whereClause;
	}

	/**
	 * Standalone runs start the job under this id, 10 unless code sets another.
	 */
	public Integer getjId() {
		return jId;
	}

	public void setjId(Integer jId) {
		this.jId = jId;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getMongoUser() {
		return _mongoUser;
	}

	public void setMongoUser(String _mongoUser) {
		this._mongoUser = _mongoUser;
	}

	public String getMongoPassword() {
		return _mongoPassword;
	}

	/**
	 * Stored as given; publishMongoProperties decrypts it, while init passes it to getMongoClient
	 * unchanged.
	 */
	public void setMongoPassword(String _mongoPassword) {
		this._mongoPassword = _mongoPassword;
	}
	
	public String getObjectTypes() {
		return objectTypes;
	}

	public void setObjectTypes(String objectTypes) {
		this.objectTypes = objectTypes;
	}

	public boolean isforceMigrate() {
		return forceMigrate;
	}

	public void setForceMigrate(boolean forceMigrate) {
		this.forceMigrate = forceMigrate;
	}
	
	public boolean isIgnoreVersionCheck() {
		return ignoreVersionCheck;
	}

	public void setIgnoreVersionCheck(boolean ignoreVersionCheck) {
		this.ignoreVersionCheck = ignoreVersionCheck;
	}
	
	public boolean isIgnoreTempCheck() {
		return ignoreTempCheck;
	}

	public void setIgnoreTempCheck(boolean ignoreTempCheck) {
		this.ignoreTempCheck = ignoreTempCheck;
	}
	
	public String getExcludeTypes() {
		return excludeTypes;
	}

	public void setExcludeTypes(String excludeTypes) {
		this.excludeTypes = excludeTypes;
	}

	public String getSchema() {
		return _schema;
	}

	public void setSchema(String _schema) {
		this._schema = _schema;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getJoinTypes() {
		return joinTypes;
	}

	public void setJoinTypes(String joinTypes) {
		// Overwritten whenever parseParameters(String[]) reads a defaults file.
		this.joinTypes = joinTypes;
	}
	public String getSourceConnectionName() {
		return _sourceConnectionName;
	}
    public void setSourceConnectionName(String sourceConnectionName) {
		_sourceConnectionName = sourceConnectionName;
	}
    public String getMongoConnectionName() {
		return _mongoConnectionName;
	}

	public void setMongoConnectionName(String mongoConnectionName) {
		_mongoConnectionName = mongoConnectionName;
	}
	
    public Integer getFetchSize() {
        return fetchSize;
    }

    /**
     * No range check; the value goes to configJobParams as given.
     */
    public void setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize;
    }
    
}
