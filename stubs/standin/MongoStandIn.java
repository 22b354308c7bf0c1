/*
 * Unlike a MongoDB server with authentication on, every command other than saslStart and
 * saslContinue goes straight to the memory backend, whether or not the connection has logged in.
 * The single user is also accepted on whatever database the SASL commands arrive on, not only one
 * where the user is stored.
 */
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the MongoDB server. The served package mongo-java-server (memory backend) does the
 * work; this class adds what it lacks: SCRAM-SHA-1 authentication (saslStart, saslContinue, RFC
 * 5802), checked against the one user and password given at start. It listens on 127.0.0.1 only.
 *
 * Start: MongoStandIn &lt;port&gt; &lt;user&gt; &lt;password&gt;
 */
public class MongoStandIn extends MemoryBackend {
	private static final int ITERATIONS = 10000;
	private static final Base64.Encoder B64 = Base64.getEncoder();

	private final String user;
	private final String password;
	private final SecureRandom random = new SecureRandom();
	/** Per connection: client-first-message-bare, server-first-message, salt */
	private final Map<Channel, Object[]> conversations = new ConcurrentHashMap<>();

	public MongoStandIn(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) {
		MongoServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("MongoDB stand-in listening on " + server.getLocalAddress() + " for user " + args[1]);
	}

	public static MongoServer start(int port, String user, String password) {
		MongoServer server = new MongoServer(new MongoStandIn(user, password));
		server.bind("127.0.0.1", port);
		return server;
	}

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		if (command.equalsIgnoreCase("saslStart")) {
			return saslStart(channel, query);
		} else if (command.equalsIgnoreCase("saslContinue")) {
			return saslContinue(channel, query);
		}
		return super.handleCommand(channel, databaseName, command, query);
	}

	@Override
	public void handleClose(Channel channel) {
		conversations.remove(channel);
		super.handleClose(channel);
	}

	private Document saslStart(Channel channel, Document query) {
		// Refuses every mechanism but SCRAM-SHA-1. A current MongoDB server also accepts
		// SCRAM-SHA-256.
		if (!"SCRAM-SHA-1".equals(query.get("mechanism"))) {
			throw new MongoServerError(2, "BadValue", "Unsupported mechanism " + query.get("mechanism"));
		}
		String clientFirst = payload(query);
		// skip the GS2 header ("n,,")
		String bare = clientFirst.substring(clientFirst.indexOf(',', clientFirst.indexOf(',') + 1) + 1);
		if (!user.equals(attribute(bare, "n"))) {
			throw authenticationFailed();
		}
		byte[] nonce = new byte[24];
		random.nextBytes(nonce);
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		String serverFirst = "r=" + attribute(bare, "r") + B64.encodeToString(nonce) + ",s="
				+ B64.encodeToString(salt) + ",i=" + ITERATIONS;
		conversations.put(channel, new Object[] { bare, serverFirst, salt });
		return reply(false, serverFirst);
	}

	private Document saslContinue(Channel channel, Document query) {
		Object[] conversation = conversations.remove(channel);
		if (conversation == null) {
			throw authenticationFailed();
		}
		String clientFinal = payload(query);
		String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
		String serverFirst = (String) conversation[1];
		if (!attribute(serverFirst, "r").equals(attribute(withoutProof, "r"))) {
			throw authenticationFailed();
		}
		try {
			String authMessage = conversation[0] + "," + serverFirst + "," + withoutProof;
			String md5 = hex(MessageDigest.getInstance("MD5")
					.digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8)));
			byte[] saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(md5.toCharArray(), (byte[]) conversation[2], ITERATIONS, 160))
					.getEncoded();
			byte[] clientKey = hmac(saltedPassword, "Client Key");
			byte[] storedKey = MessageDigest.getInstance("SHA-1").digest(clientKey);
			byte[] signature = hmac(storedKey, authMessage);
			byte[] proof = Base64.getDecoder().decode(attribute(clientFinal, "p"));
			for (int i = 0; i < proof.length && i < signature.length; i++) {
				proof[i] ^= signature[i];
			}
			if (!MessageDigest.isEqual(MessageDigest.getInstance("SHA-1").digest(proof), storedKey)) {
				throw authenticationFailed();
			}
			byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
			return reply(true, "v=" + B64.encodeToString(serverSignature));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static MongoServerError authenticationFailed() {
		return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
	}

	private static Document reply(boolean done, String payload) {
		Document reply = new Document("conversationId", 1);
		reply.put("done", done);
		reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
		reply.put("ok", 1.0);
		return reply;
	}

	private static String payload(Document query) {
		return new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
	}

	private static String attribute(String message, String name) {
		for (String part : message.split(",")) {
			if (part.startsWith(name + "=")) {
				return part.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static byte[] hmac(byte[] key, String text) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
