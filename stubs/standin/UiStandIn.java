package standin;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import java.util.Collections;

import org.bson.Document;

/**
 * Stand-in for the UI that queues jobs: inserts a JSON document into a collection (as the UI fills
 * EMAdb and EMAUI) and prints the documents of a collection (as the UI reads back the progress).
 *
 * UiStandIn &lt;host&gt; &lt;port&gt; &lt;user&gt; &lt;password&gt; insert &lt;database&gt; &lt;collection&gt; &lt;json&gt;
 * UiStandIn &lt;host&gt; &lt;port&gt; &lt;user&gt; &lt;password&gt; print &lt;database&gt; &lt;collection&gt;
 */
public class UiStandIn {
	public static void main(String[] args) {
		MongoClientSettings settings = MongoClientSettings.builder()
				.applyToClusterSettings(b -> b.hosts(Collections.singletonList(
						new ServerAddress(args[0], Integer.parseInt(args[1])))))
				.credential(MongoCredential.createCredential(args[2], "admin", args[3].toCharArray()))
				.build();
		try (MongoClient client = MongoClients.create(settings)) {
			MongoCollection<Document> collection = client.getDatabase(args[5]).getCollection(args[6]);
			if (args[4].equals("insert")) {
				collection.insertOne(Document.parse(args[7]));
			}
			for (Document doc : collection.find()) {
				System.out.println(doc.toJson());
			}
		}
	}
}
