package com.weldero.monorail.api.util;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;

public class MongoDBUtil {
	private static final Logger LOGGER = LogManager.getLogger(MongoDBUtil.class);

	/**
	 * @return a client for host:port authenticated as user on the admin database, or null when the
	 *         server refuses the credentials or can't be reached
	 */
	public static MongoClient getMongoClient(String host, int port, String user, String password) {
		MongoCredential credential = MongoCredential.createCredential(user, "admin",
				EncryptionUtils.decryptPassword(password).toCharArray());
		MongoClient client = new MongoClient(new ServerAddress(host, port), credential,
				MongoClientOptions.builder().build());
		try {
			client.getDatabase("admin").runCommand(new Document("ping", 1));
			return client;
		} catch (MongoException e) {
			LOGGER.error("Connection to " + host + ":" + port + " as " + user + " failed: " + e.getMessage());
			client.close();
			return null;
		}
	}
}
