package com.weldero.monorail.api.status;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.weldero.monorail.commons.EMAUIConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The status record of a component in the UI's database: one document in its "status" collection,
 * {component, extractorDB, status, messages}, which the UI reads. Until a database is set, the
 * messages are only logged.
 */
public class StatusSingleton {
	private static final Logger LOGGER = LogManager.getLogger(StatusSingleton.class);
	private static final String STATUS_COLLECTION = "status";
	private static final StatusSingleton INSTANCE = new StatusSingleton();

	private DBCollection statusColl;
	private String extractorDB;
	private String component;

	private StatusSingleton() {
	}

	/**
	 * Sets where the status is written and returns the one instance.
	 */
	public static synchronized StatusSingleton getStatusSingletonObject(DB db, String extractorDB, String component) {
		INSTANCE.statusColl = db.getCollection(STATUS_COLLECTION);
		INSTANCE.extractorDB = extractorDB;
		INSTANCE.component = component;
		return INSTANCE;
	}

	public static StatusSingleton getStatusSingletonObject() {
		return INSTANCE;
	}

	/**
	 * Logs the message and appends it to the status document.
	 */
	public void updateStatus(String message) {
		LOGGER.info(message);
		write(new BasicDBObject("$push", new BasicDBObject("messages", message)));
	}

	/**
	 * Sets the status and appends the message; an error's message is kept behind its status word.
	 */
	public void updateStatus(String status, String message) {
		if (EMAUIConstants.STATUS_ERROR.equals(status)) {
			LOGGER.error(message);
			message = status + ": " + message;
		} else {
			LOGGER.info(status + ": " + message);
		}
		write(new BasicDBObject("$set", new BasicDBObject("status", status))
				.append("$push", new BasicDBObject("messages", message)));
	}

	/**
	 * Removes the progress messages that name a step or an object type that has ended, keeping the
	 * errors and "Extraction completed for ..." messages.
	 */
	public synchronized void clearExtractMessage(String name, boolean isStep) {
		if (statusColl == null || name == null) {
			return;
		}
		LOGGER.debug("Clearing the messages of " + (isStep ? "step " : "type ") + name);
		DBObject doc = statusColl.findOne(new BasicDBObject("component", component));
		if (doc == null || doc.get("messages") == null) {
			return;
		}
		List<Object> kept = new ArrayList<>();
		for (Object message : (List<?>) doc.get("messages")) {
			String text = String.valueOf(message);
			if (!text.contains(name) || text.startsWith(EMAUIConstants.STATUS_ERROR + ":")
					|| text.startsWith("Extraction completed for")) {
				kept.add(message);
			}
		}
		statusColl.update(new BasicDBObject("component", component),
				new BasicDBObject("$set", new BasicDBObject("messages", kept)));
	}

	private synchronized void write(BasicDBObject update) {
		if (statusColl == null) {
			return;
		}
		BasicDBObject set = (BasicDBObject) update.get("$set");
		if (set == null) {
			set = new BasicDBObject();
			update.put("$set", set);
		}
		set.put("extractorDB", extractorDB);
		statusColl.update(new BasicDBObject("component", component), update, true, false);
	}
}
