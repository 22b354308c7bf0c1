package com.weldero.ema.extractor;

import static org.junit.jupiter.api.Assertions.fail;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.weldero.monorail.api.util.MongoDBUtil;

import de.bwaldvogel.mongo.MongoServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bson.Document;

import standin.MongoStandIn;

/**
 * The stand-ins, started in-process once for all tests: the MongoDB stand-in on a free port and the
 * repository database (stubs/repository.sql) in an in-memory H2 database.
 */
class StandIns {
	static final String REPO_URL = "jdbc:h2:mem:repo;DB_CLOSE_DELAY=-1";
	static MongoServer server;
	static int port;
	static MongoClient client;

	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		try (Connection con = DriverManager.getConnection(REPO_URL, "dmadmin", "dmadmin")) {
			con.createStatement().execute("RUNSCRIPT FROM 'stubs/repository.sql'");
		}
		server = MongoStandIn.start(0, "admin", "secret");
		port = server.getLocalAddress().getPort();
		client = MongoDBUtil.getMongoClient("127.0.0.1", port, "admin", "secret");
	}

	static MongoDatabase db(String name) {
		return client.getDatabase(name);
	}

	/** The ExtractManager arguments of a standalone run into the database extractorDB. */
	static String[] args(String extractorDB, String... more) {
		List<String> args = new ArrayList<>(Arrays.asList("-sd", "org.h2.Driver", "-sc", REPO_URL, "-su", "dmadmin",
				"-sp", "dmadmin", "-mh", "127.0.0.1", "-mp", String.valueOf(port), "-md", extractorDB, "-mu", "admin",
				"-mpa", "secret"));
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}

	/** A standalone run into extractorDB; true when the job completed. */
	static boolean runStandalone(String extractorDB, String... more) throws Exception {
		return runMain(args(extractorDB, more));
	}

	/** Runs ExtractManager.main; true when its standalone job (jid 10) completed. */
	static boolean runMain(String... args) throws Exception {
		db("EMAdb").getCollection("job").deleteMany(Filters.eq("jid", 10));
		db("EMAdb").getCollection("job").insertOne(new Document("jid", 10));
		db("EMAUI").getCollection("status").deleteMany(new Document());
		ExtractManager.main(args);
		return awaitJob(db("EMAdb"), 10, false);
	}

	/** Waits for the job's completion in its job document; false when nothing started. */
	static boolean awaitJob(MongoDatabase emaDb, int jid, boolean started) throws Exception {
		for (int i = 0; i < 600; i++) {
			Document job = emaDb.getCollection("job").find(Filters.eq("jid", jid)).first();
			if (job != null && "Extraction completed successfully".equals(job.get("extStatus"))) {
				return true;
			}
			if (!started && (job == null || job.get("executionId") == null)) {
				return false;
			}
			Thread.sleep(100);
		}
		fail("job " + jid + " did not complete");
		return false;
	}

	static long count(String database, String collection, org.bson.conversions.Bson filter) {
		return db(database).getCollection(collection).countDocuments(filter);
	}

	/** The messages of the status record. */
	@SuppressWarnings("unchecked")
	static List<String> messages() {
		Document status = db("EMAUI").getCollection("status").find(new Document("component", "Extraction")).first();
		return status == null ? new ArrayList<>() : (List<String>) status.get("messages");
	}
}
