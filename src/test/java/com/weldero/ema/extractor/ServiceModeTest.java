package com.weldero.ema.extractor;

import static com.weldero.ema.extractor.StandIns.REPO_URL;
import static com.weldero.ema.extractor.StandIns.awaitJob;
import static com.weldero.ema.extractor.StandIns.count;
import static com.weldero.ema.extractor.StandIns.db;
import static com.weldero.ema.extractor.StandIns.messages;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.weldero.monorail.api.util.MongoDBUtil;

import de.bwaldvogel.mongo.MongoServer;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.MongoStandIn;

/** The service: jobs that the UI queues in EMAdb's jobWorkQueue, and the named connections of EMAUI. */
class ServiceModeTest {
	/** "dmadmin", as the UI stores it */
	private static final String ENCRYPTED = "ENC(VXhRkMUi0xcQSKOItZQ20w==)";
	private static ExtractManager service;

	@BeforeAll
	static void startService() throws Exception {
		StandIns.start();
		// a target repository that lacks proj_document
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:target;DB_CLOSE_DELAY=-1", "sa", "")) {
			con.createStatement().execute("CREATE TABLE dm_type_s (r_object_id VARCHAR(16), name VARCHAR(32));"
					+ "INSERT INTO dm_type_s VALUES ('1', 'dm_cabinet'), ('2', 'dm_folder'), ('3', 'dm_document')");
		}
		fillEmaDb(db("EMAdb"));
		db("EMAdb").getCollection("target").insertOne(new Document("name", "partial").append("t_connection", "org.h2.Driver")
				.append("url", "jdbc:h2:mem:target").append("rdbms_username", "sa").append("rdbms_password", "")
				.append("rdbms", "sqlserver"));
		service = new ExtractManager(new String[] { "-mh", "127.0.0.1", "-mp", String.valueOf(StandIns.port), "-mu",
				"admin", "-mpa", "secret" });
		ExtractManager.standalone = false;
	}

	@BeforeEach
	void pointTheServiceAtItsCollections() {
		// the job collection is static: the embedded service of another test replaces it
		ExtractManager.standalone = false;
		service.init();
	}

	/** The source and target connections of the UI, with the source password encrypted. */
	private static void fillEmaDb(MongoDatabase emaDb) {
		emaDb.getCollection("source").insertOne(new Document("name", "repo").append("s_connection", "org.h2.Driver")
				.append("url", REPO_URL).append("rdbms_username", "dmadmin").append("rdbms_password", ENCRYPTED)
				.append("rdbms", "oracle"));
		emaDb.getCollection("target").insertOne(new Document("name", "full").append("t_connection", "org.h2.Driver")
				.append("url", REPO_URL).append("rdbms_username", "dmadmin").append("rdbms_password", ENCRYPTED)
				.append("rdbms", "oracle"));
	}

	private static Document job(int jid, String type, String target) {
		return new Document("jid", jid).append("type", type).append("sourcename", "repo").append("targetname", target)
				.append("cabinetList", Arrays.asList("Projects"));
	}

	private static void queue(MongoDatabase emaDb, Document job, String action) {
		if (job.containsKey("type")) {
			emaDb.getCollection("job").insertOne(job);
		}
		emaDb.getCollection("jobWorkQueue").insertOne(new Document("phase", "extract").append("j_action", action)
				.append("j_id", job.get("jid")));
	}

	private static Document jobDocument(int jid) {
		return db("EMAdb").getCollection("job").find(Filters.eq("jid", jid)).first();
	}

	@Test
	void startsAQueuedJob() throws Exception {
		queue(db("EMAdb"), job(7, "Documentum", "full"), "start");
		service.run();
		assertTrue(awaitJob(db("EMAdb"), 7, true));
		Document job = jobDocument(7);
		assertEquals(100, job.get("preprocessPercent"));
		assertEquals(50, job.get("progressPercent"));
		assertEquals(100, job.get("extPercent"));
		assertNotNull(job.get("executionId"));
		assertEquals(0, count("EMAdb", "jobWorkQueue", new Document("j_id", 7)));
		assertEquals(1, count("ExtractorDB_7", "dm_cabinet_sp", new Document("object_name", "Projects")));
		assertEquals(2, count("ExtractorDB_7", "dm_document_sp", new Document()));
		assertEquals(0, count("ExtractorDB_7", "dm_cabinet_sp", new Document("object_name", "Archive")));
	}

	@Test
	void stopsARunningExecution() throws Exception {
		queue(db("EMAdb"), job(8, "Documentum", "full"), "start");
		service.run();
		Object executionId = jobDocument(8).get("executionId");
		db("EMAdb").getCollection("jobWorkQueue").insertOne(new Document("phase", "extract").append("j_action", "stop")
				.append("j_id", 8).append("executionId", executionId));
		service.run();
		String status = service.getExecutionStatus();
		for (int i = 0; i < 600 && !status.equals("STOPPED"); i++) {
			Thread.sleep(100);
			status = service.getExecutionStatus();
		}
		assertEquals("STOPPED", status);
		assertEquals(0, count("EMAdb", "jobWorkQueue", new Document("j_id", 8)));
	}

	@Test
	void logLevelAndInvalidAction() throws Exception {
		try {
			queue(db("EMAdb"), job(9, "Documentum", "full"), "debug");
			queue(db("EMAdb"), new Document("jid", 9), "pause");
			service.run();
			assertEquals(Level.DEBUG, LogManager.getLogger(ExtractManager.class).getLevel());
			assertEquals(0, count("EMAdb", "jobWorkQueue", new Document("j_action", "debug")));
			// an invalid action stays queued
			assertEquals(1, count("EMAdb", "jobWorkQueue", new Document("j_action", "pause")));
			assertEquals("Error:Invalid Action-pause", jobDocument(9).get("status"));
		} finally {
			db("EMAdb").getCollection("jobWorkQueue").deleteMany(new Document("j_action", "pause"));
			Configurator.setRootLevel(Level.INFO);
		}
	}

	@Test
	void otherJobTypeRunsExtractorJob() throws Exception {
		queue(db("EMAdb"), job(11, "Generic", null), "start");
		service.run();
		assertTrue(awaitJob(db("EMAdb"), 11, true));
		// no selection: every object
		assertEquals(4, count("ExtractorDB_11", "dm_cabinet_sp", new Document()));
		assertEquals(5, count("ExtractorDB_11", "dm_document_sp", new Document()));
	}

	@Test
	void typeMissingInTargetFailsTheJob() throws Exception {
		queue(db("EMAdb"), job(12, "Documentum", "partial"), "start");
		service.run();
		assertNull(jobDocument(12).get("executionId"));
		assertTrue(messages().contains("Error: proj_document:object type is not available in the target repository"));
	}

	@Test
	void namedConnectionsFromEmaui() throws Exception {
		db("EMAUI").getCollection("dbConnections").insertOne(new Document("connectionName", "repoConnection")
				.append("databaseConnectionType", "source").append("databaseDriver", "org.h2.Driver")
				.append("databaseConnection", REPO_URL).append("databaseUsername", "dmadmin")
				.append("databasePassword", ENCRYPTED).append("databaseSchema", ""));
		db("EMAUI").getCollection("mongoConnections").insertOne(new Document("connectionName", "mongoConnection")
				.append("mongoHost", "127.0.0.1").append("mongoPort", String.valueOf(StandIns.port))
				.append("mongoUsername", "admin").append("mongoPassword", "ENC(RoKyL4jqhGrfTfh0t1u7HA==)"));
		assertTrue(StandIns.runMain("-mh", "127.0.0.1", "-mp", String.valueOf(StandIns.port), "-mu", "admin", "-mpa",
				"secret", "-scn", "repoConnection", "-mcn", "mongoConnection", "-md", "ExNamed", "-c", "Projects"));
		assertEquals(2, count("ExNamed", "dm_document_sp", new Document()));
	}

	@Test
	void embeddedServiceTakesAQueuedJob() throws Exception {
		MongoServer own = MongoStandIn.start(0, "admin", "secret");
		int port = own.getLocalAddress().getPort();
		MongoClient client = MongoDBUtil.getMongoClient("127.0.0.1", port, "admin", "secret");
		try {
			MongoDatabase emaDb = client.getDatabase("EMAdb");
			fillEmaDb(emaDb);
			queue(emaDb, job(21, "Documentum", "full"), "start");
			ExtractManager.standalone = false;
			new ExtractManager("127.0.0.1", port, "admin", "secret");
			assertTrue(awaitJob(emaDb, 21, true));
			assertEquals(2, client.getDatabase("ExtractorDB_21").getCollection("dm_document_sp").countDocuments());
		} finally {
			client.close();
			own.shutdownNow();
		}
	}

	@Test
	void refusesAWrongPassword() throws Exception {
		assertNull(MongoDBUtil.getMongoClient("127.0.0.1", StandIns.port, "admin", "wrong"));
		// the process that the server refuses ends with a failure status
		Process start = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), ExtractManager.class.getName(), "-mh", "127.0.0.1", "-mp",
				String.valueOf(StandIns.port), "-mu", "admin", "-mpa", "wrong", "-md", "ExRefused", "-c", "Projects")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(1, start.waitFor());
	}
}
