/*
 * A stand-in for Twitter's API, its sign-in page and user stream, and the creature server of
 * SecretActivity; not Twitter. It runs on 127.0.0.1 and keeps everything in memory, serving just
 * the endpoints that MoonStrike calls.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterStandIn implements HttpHandler {
	public static class User {
		public long id;
		public String screenName, name, description = "";
		boolean isProtected;
		Set<User> following = new LinkedHashSet<>();
		Set<Long> blocked = new LinkedHashSet<>();
		List<BlockingQueue<String>> streams = new CopyOnWriteArrayList<>();
	}

	public static class Tweet {
		public long id;
		long createdAt = System.currentTimeMillis();
		User user;
		public String text;
		Tweet replyTo, retweeted;
		public Set<User> favoritedBy = new LinkedHashSet<>();
	}

	static class UserList {
		long id;
		User owner;
		String name;
		List<User> members = new ArrayList<>();
	}

	static class Token {
		String secret, callback, verifier;
		User user;
	}

	private static final Pattern ENTITY = Pattern.compile("#(\\w+)|@(\\w+)|https?://\\S+");
	private static final String[] CREATURES = {"siromaru", "kuromaru", "tamamaru", "moonmaru", "hoshimaru"};

	private final Map<String, User> mUsers = new HashMap<>();
	private final List<Tweet> mTweets = new ArrayList<>();
	private final List<UserList> mLists = new ArrayList<>();
	private final Map<String, Token> mTokens = new HashMap<>();
	private final List<HttpServer> mServers = new ArrayList<>();
	private final Random mRandom = new Random();
	private long mNextId = 1000;
	private String mBase;

	/** Serves on the port of 127.0.0.1 (0: a free one), and on port 80 too when creatures is set. */
	public TwitterStandIn(int port, boolean creatures) throws IOException {
		mServers.add(serve(port));
		if (creatures) {
			// Port 80 is bound as given, so this fails wherever the process may not bind a
			// privileged port.
			mServers.add(serve(80));
		}
		mBase = "http://127.0.0.1:" + mServers.get(0).getAddress().getPort();
	}

	private HttpServer serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	/** Points twitter4j at this server through its system properties. */
	public void configureTwitter4j() {
		System.setProperty("twitter4j.restBaseURL", mBase + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", mBase + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", mBase + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", mBase + "/oauth/access_token");
		System.setProperty("twitter4j.userStreamBaseURL", mBase + "/stream/");
	}

	public String getBase() {
		return mBase;
	}

	public void stop() {
		for (HttpServer server : mServers) {
			server.stop(0);
		}
		mServers.clear();
		synchronized (this) {
			for (User user : mUsers.values()) {
				for (BlockingQueue<String> stream : user.streams) {
					stream.add("");
				}
			}
		}
	}

	/**
	 * Adds data: {"users":[{"screen_name","name","description","protected"}], "follows":[[a,b]],
	 * "blocks":[[a,b]], "statuses":[{"user","text","reply_to":index}], "lists":[{"owner","name",
	 * "members":[...]}]}. A screen name that is not yet known makes a user.
	 */
	public synchronized void seed(String json) throws JSONException {
		JSONObject seed = new JSONObject(json);
		JSONArray users = seed.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			User user = user(u.getString("screen_name"));
			user.name = u.optString("name", user.name);
			user.description = u.optString("description", "");
			user.isProtected = u.optBoolean("protected", false);
		}
		JSONArray follows = seed.optJSONArray("follows");
		for (int i = 0; follows != null && i < follows.length(); i++) {
			user(follows.getJSONArray(i).getString(0)).following.add(user(follows.getJSONArray(i).getString(1)));
		}
		JSONArray blocks = seed.optJSONArray("blocks");
		for (int i = 0; blocks != null && i < blocks.length(); i++) {
			user(blocks.getJSONArray(i).getString(0)).blocked.add(user(blocks.getJSONArray(i).getString(1)).id);
		}
		JSONArray statuses = seed.optJSONArray("statuses");
		List<Tweet> seeded = new ArrayList<>();
		for (int i = 0; statuses != null && i < statuses.length(); i++) {
			JSONObject s = statuses.getJSONObject(i);
			int replyTo = s.optInt("reply_to", -1);
			seeded.add(post(user(s.getString("user")), s.getString("text"), replyTo < 0 ? null : seeded.get(replyTo)));
		}
		JSONArray lists = seed.optJSONArray("lists");
		for (int i = 0; lists != null && i < lists.length(); i++) {
			JSONObject l = lists.getJSONObject(i);
			UserList list = new UserList();
			list.id = mNextId++;
			list.owner = user(l.getString("owner"));
			list.name = l.getString("name");
			for (int j = 0; j < l.getJSONArray("members").length(); j++) {
				list.members.add(user(l.getJSONArray("members").getString(j)));
			}
			mLists.add(list);
		}
	}

	/** The user of the screen name, made when new. */
	public synchronized User user(String screenName) {
		User user = mUsers.get(screenName.toLowerCase(Locale.US));
		if (user == null) {
			user = new User();
			user.id = mNextId++;
			user.screenName = screenName;
			user.name = screenName;
			mUsers.put(screenName.toLowerCase(Locale.US), user);
		}
		return user;
	}

	/** Posts as the user and sends the status to the streams of the user and its followers. */
	public synchronized Tweet post(User user, String text, Tweet replyTo) throws JSONException {
		Tweet tweet = new Tweet();
		tweet.id = mNextId++;
		tweet.user = user;
		tweet.text = text;
		tweet.replyTo = replyTo;
		mTweets.add(tweet);
		for (User other : mUsers.values()) {
			if (other == user || other.following.contains(user)) {
				send(other, status(tweet, other));
			}
		}
		return tweet;
	}

	/** Deletes the status and sends the notice to the streams of its author and followers. */
	public synchronized void delete(long id) throws JSONException {
		Tweet tweet = tweet(String.valueOf(id));
		mTweets.remove(tweet);
		JSONObject notice = new JSONObject().put("delete", new JSONObject().put("status",
				new JSONObject().put("id", tweet.id).put("user_id", tweet.user.id)));
		for (User other : mUsers.values()) {
			if (other == tweet.user || other.following.contains(tweet.user)) {
				send(other, notice);
			}
		}
	}

	/** follow or unfollow, sent to the streams of both users; block or unblock, to the source's only. */
	public synchronized void relate(String name, User source, User target) throws JSONException {
		if (name.endsWith("follow")) {
			if (name.startsWith("un")) {
				source.following.remove(target);
			} else {
				source.following.add(target);
			}
		} else if (name.startsWith("un")) {
			source.blocked.remove(target.id);
		} else {
			source.blocked.add(target.id);
		}
		event(name, source, target, null);
	}

	/** Whether the user has a stream open. */
	public synchronized boolean streaming(String screenName) {
		return !user(screenName).streams.isEmpty();
	}

	/** Texts of the statuses, oldest first. */
	public synchronized List<String> texts() {
		List<String> texts = new ArrayList<>();
		for (Tweet tweet : mTweets) {
			texts.add(tweet.text);
		}
		return texts;
	}

	private void send(User user, Object message) {
		for (BlockingQueue<String> stream : user.streams) {
			stream.add(message.toString());
		}
	}

	private void event(String name, User source, User target, Tweet tweet) throws JSONException {
		for (User user : name.endsWith("block") ? new User[]{source} : new User[]{source, target}) {
			JSONObject event = new JSONObject().put("event", name).put("source", user(source, user))
					.put("target", user(target, user)).put("created_at", date(System.currentTimeMillis()));
			if (tweet != null) {
				event.put("target_object", status(tweet, user));
			}
			send(user, event);
			if (source == target) {
				break;
			}
		}
	}

	/**
	 * No rate limits are applied here, unlike Twitter, which answers 429 once a window's limit is
	 * used up.
	 */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = params(exchange);
			synchronized (this) {
				route(exchange, exchange.getRequestURI().getPath(), params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e));
		}
	}

	private void route(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
		if (path.equals("/random")) {
			String name = CREATURES[mRandom.nextInt(CREATURES.length)];
			json(exchange, new JSONObject().put("creatures", new JSONArray().put(name)));
			return;
		}
		if (path.startsWith("/img/")) {
			// Every /img/ path returns the same grey icon, whatever user it names, while Twitter
			// serves each user's own picture.
			reply(exchange, 200, "image/png", ICON);
			return;
		}
		// Only oauth_token and oauth_verifier are read from the header; the signature, nonce,
		// timestamp and token secret are never checked, unlike Twitter, which rejects a request
		// whose OAuth signature does not verify.
		Map<String, String> oauth = oauth(exchange, params);
		if (path.equals("/oauth/request_token")) {
			Token token = new Token();
			token.callback = oauth.get("oauth_callback");
			String key = newToken(token);
			form(exchange, "oauth_token=" + key + "&oauth_token_secret=" + token.secret + "&oauth_callback_confirmed=true");
			return;
		}
		if (path.equals("/oauth/authorize")) {
			Token token = mTokens.get(params.get("oauth_token"));
			if (token == null) {
				reply(exchange, 401, "text/plain", "Unknown request token");
			} else if (params.get("screen_name") == null) {
				reply(exchange, 200, "text/html", "<form>Sign in as <input name=screen_name>"
						+ "<input type=hidden name=oauth_token value=" + params.get("oauth_token") + "><input type=submit></form>");
			} else {
				// Any screen name typed in signs in, with no password, and an unknown name makes a
				// new user; Twitter's sign-in asks for the account's password.
				token.user = user(params.get("screen_name"));
				token.verifier = Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36);
				exchange.getResponseHeaders().set("Location", token.callback + (token.callback.contains("?") ? "&" : "?")
						+ "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + token.verifier);
				reply(exchange, 302, "text/plain", "");
			}
			return;
		}
		if (path.equals("/oauth/access_token")) {
			Token request = mTokens.remove(oauth.get("oauth_token"));
			if (request == null || request.verifier == null || !request.verifier.equals(oauth.get("oauth_verifier"))) {
				reply(exchange, 401, "text/plain", "Invalid verifier");
				return;
			}
			Token access = new Token();
			access.user = request.user;
			String key = newToken(access);
			form(exchange, "oauth_token=" + key + "&oauth_token_secret=" + access.secret + "&user_id=" + access.user.id
					+ "&screen_name=" + access.user.screenName);
			return;
		}
		Token token = mTokens.get(oauth.get("oauth_token"));
		if (token == null || token.user == null) {
			error(exchange, 401, 89, "Invalid or expired token");
			return;
		}
		User me = token.user;
		if (path.equals("/stream/user.json")) {
			stream(exchange, me);
			return;
		}
		if (!path.startsWith("/1.1/") || !path.endsWith(".json")) {
			error(exchange, 404, 34, "Sorry, that page does not exist");
			return;
		}
		path = path.substring(5, path.length() - 5);
		String[] parts = path.split("/");
		if (path.equals("account/verify_credentials")) {
			json(exchange, user(me, me));
		} else if (path.equals("statuses/home_timeline")) {
			List<Tweet> tweets = new ArrayList<>();
			for (Tweet tweet : mTweets) {
				if (tweet.user == me || me.following.contains(tweet.user)) {
					tweets.add(tweet);
				}
			}
			json(exchange, timeline(tweets, params, me));
		} else if (path.equals("statuses/user_timeline")) {
			User user = params.containsKey("user_id") ? byId(Long.parseLong(params.get("user_id")))
					: mUsers.get(String.valueOf(params.get("screen_name")).toLowerCase(Locale.US));
			if (user == null) {
				error(exchange, 404, 34, "Sorry, that page does not exist");
				return;
			}
			List<Tweet> tweets = new ArrayList<>();
			for (Tweet tweet : mTweets) {
				if (tweet.user == user) {
					tweets.add(tweet);
				}
			}
			json(exchange, timeline(tweets, params, me));
		} else if (parts.length == 3 && parts[0].equals("statuses") && parts[1].equals("show")) {
			Tweet tweet = tweet(parts[2]);
			if (tweet == null) {
				error(exchange, 404, 144, "No status found with that ID.");
			} else {
				json(exchange, status(tweet, me));
			}
		} else if (path.equals("statuses/update")) {
			String text = params.get("status");
			if (text == null || text.isEmpty()) {
				error(exchange, 403, 170, "Missing required parameter: status");
				return;
			}
			Tweet replyTo = params.containsKey("in_reply_to_status_id") ? tweet(params.get("in_reply_to_status_id")) : null;
			json(exchange, status(post(me, text, replyTo), me));
		} else if (parts.length == 3 && parts[0].equals("statuses") && parts[1].equals("retweet")) {
			Tweet original = tweet(parts[2]);
			if (original == null) {
				error(exchange, 404, 144, "No status found with that ID.");
				return;
			}
			Tweet retweet = new Tweet();
			retweet.id = mNextId++;
			retweet.user = me;
			retweet.retweeted = original;
			retweet.text = "RT @" + original.user.screenName + ": " + original.text;
			mTweets.add(retweet);
			for (User other : mUsers.values()) {
				if (other == me || other == original.user || other.following.contains(me)) {
					send(other, status(retweet, other));
				}
			}
			json(exchange, status(retweet, me));
		} else if (path.equals("favorites/create") || path.equals("favorites/destroy")) {
			Tweet tweet = tweet(params.get("id"));
			if (tweet == null) {
				error(exchange, 404, 144, "No status found with that ID.");
				return;
			}
			boolean create = path.endsWith("create");
			if (create ? !tweet.favoritedBy.add(me) : !tweet.favoritedBy.remove(me)) {
				error(exchange, 403, 139, "You have already favorited this status.");
				return;
			}
			event(create ? "favorite" : "unfavorite", me, tweet.user, tweet);
			json(exchange, status(tweet, me));
		} else if (path.equals("search/tweets")) {
			String q = params.getOrDefault("q", "");
			List<Tweet> found = new ArrayList<>();
			for (Tweet tweet : mTweets) {
				// A plain case-sensitive substring match on the whole text, skipping retweets,
				// unlike Twitter's search, which matches words without regard to case.
				if (tweet.retweeted == null && tweet.text.contains(q)) {
					found.add(tweet);
				}
			}
			JSONArray statuses = timeline(found, params, me);
			json(exchange, new JSONObject().put("statuses", statuses).put("search_metadata", new JSONObject()
					.put("query", q).put("count", statuses.length()).put("completed_in", 0.001)
					.put("max_id", 0).put("since_id", 0).put("refresh_url", "?q=" + URLEncoder.encode(q, "UTF-8"))));
		} else if (path.equals("blocks/ids")) {
			json(exchange, ids(me.blocked));
		} else if (path.equals("friends/ids")) {
			User user = params.containsKey("user_id") ? byId(Long.parseLong(params.get("user_id"))) : me;
			List<Long> ids = new ArrayList<>();
			for (User friend : user.following) {
				ids.add(friend.id);
			}
			json(exchange, ids(ids));
		} else if (path.equals("users/lookup")) {
			JSONArray users = new JSONArray();
			for (String id : params.getOrDefault("user_id", "").split(",")) {
				User user = id.isEmpty() ? null : byId(Long.parseLong(id));
				if (user != null) {
					users.put(user(user, me));
				}
			}
			json(exchange, users);
		} else if (path.equals("lists/list")) {
			User user = params.containsKey("user_id") ? byId(Long.parseLong(params.get("user_id"))) : me;
			JSONArray lists = new JSONArray();
			for (UserList list : mLists) {
				if (list.owner == user) {
					lists.put(new JSONObject().put("id", list.id).put("name", list.name).put("slug", list.name)
							.put("full_name", "@" + user.screenName + "/" + list.name).put("description", "")
							.put("member_count", list.members.size()).put("subscriber_count", 0).put("mode", "public")
							.put("following", false).put("uri", "/" + user.screenName + "/" + list.name)
							.put("user", user(user, me)));
				}
			}
			json(exchange, lists);
		} else if (path.equals("lists/statuses")) {
			UserList found = null;
			for (UserList list : mLists) {
				if (String.valueOf(list.id).equals(params.get("list_id"))) {
					found = list;
				}
			}
			if (found == null) {
				error(exchange, 404, 34, "Sorry, that page does not exist");
				return;
			}
			List<Tweet> tweets = new ArrayList<>();
			for (Tweet tweet : mTweets) {
				if (found.members.contains(tweet.user)) {
					tweets.add(tweet);
				}
			}
			json(exchange, timeline(tweets, params, me));
		} else {
			error(exchange, 404, 34, "Sorry, that page does not exist");
		}
	}

	/** Newest first, with count, since_id and max_id. */
	private JSONArray timeline(List<Tweet> tweets, Map<String, String> params, User me) throws JSONException {
		int count = Integer.parseInt(params.getOrDefault("count", "20"));
		long sinceId = Long.parseLong(params.getOrDefault("since_id", "0"));
		long maxId = Long.parseLong(params.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));
		JSONArray array = new JSONArray();
		for (int i = tweets.size() - 1; i >= 0 && array.length() < count; i--) {
			Tweet tweet = tweets.get(i);
			if (tweet.id > sinceId && tweet.id <= maxId) {
				array.put(status(tweet, me));
			}
		}
		return array;
	}

	private void stream(HttpExchange exchange, User me) throws Exception {
		BlockingQueue<String> queue = new LinkedBlockingQueue<>();
		List<Long> friends = new ArrayList<>();
		for (User friend : me.following) {
			friends.add(friend.id);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		out.write((new JSONObject().put("friends", new JSONArray(friends)) + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		me.streams.add(queue);
		// Written outside the lock, until the reader goes or the server stops
		new Thread(() -> {
			try {
				String line;
				while (!(line = queue.take()).isEmpty()) {
					out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (Exception e) {
				// the reader has gone
			} finally {
				me.streams.remove(queue);
				exchange.close();
			}
		}).start();
	}

	private JSONObject status(Tweet tweet, User me) throws JSONException {
		JSONObject json = new JSONObject().put("id", tweet.id).put("text", tweet.text).put("source", "web")
				.put("created_at", date(tweet.createdAt)).put("user", user(tweet.user, me))
				.put("favorited", tweet.favoritedBy.contains(me)).put("favorite_count", tweet.favoritedBy.size())
				.put("retweeted", false).put("retweet_count", 0);
		if (tweet.replyTo != null) {
			json.put("in_reply_to_status_id", tweet.replyTo.id).put("in_reply_to_user_id", tweet.replyTo.user.id)
					.put("in_reply_to_screen_name", tweet.replyTo.user.screenName);
		}
		if (tweet.retweeted != null) {
			json.put("retweeted_status", status(tweet.retweeted, me));
		}
		JSONArray hashtags = new JSONArray(), mentions = new JSONArray(), urls = new JSONArray();
		Matcher matcher = ENTITY.matcher(tweet.text);
		while (matcher.find()) {
			JSONArray indices = new JSONArray().put(matcher.start()).put(matcher.end());
			if (matcher.group(1) != null) {
				hashtags.put(new JSONObject().put("text", matcher.group(1)).put("indices", indices));
			} else if (matcher.group(2) != null) {
				User user = mUsers.get(matcher.group(2).toLowerCase(Locale.US));
				if (user != null) {
					mentions.put(new JSONObject().put("screen_name", user.screenName).put("name", user.name)
							.put("id", user.id).put("indices", indices));
				}
			} else {
				urls.put(new JSONObject().put("url", matcher.group()).put("expanded_url", matcher.group())
						.put("display_url", matcher.group().replaceFirst("https?://", "")).put("indices", indices));
			}
		}
		return json.put("entities", new JSONObject().put("hashtags", hashtags).put("user_mentions", mentions)
				.put("urls", urls));
	}

	private JSONObject user(User user, User me) throws JSONException {
		String image = mBase + "/img/" + user.screenName + ".png";
		return new JSONObject().put("id", user.id).put("screen_name", user.screenName).put("name", user.name)
				.put("description", user.description).put("protected", user.isProtected)
				.put("profile_image_url", image).put("profile_image_url_https", image)
				.put("created_at", date(0)).put("following", me.following.contains(user))
				.put("friends_count", user.following.size());
	}

	private JSONObject ids(Iterable<Long> ids) throws JSONException {
		JSONArray array = new JSONArray();
		for (Long id : ids) {
			array.put(id);
		}
		// Cursors are always 0, so every id comes in one page; Twitter splits large id sets into
		// pages.
		return new JSONObject().put("ids", array).put("next_cursor", 0).put("previous_cursor", 0);
	}

	private User byId(long id) {
		for (User user : mUsers.values()) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}

	private Tweet tweet(String id) {
		for (Tweet tweet : mTweets) {
			if (String.valueOf(tweet.id).equals(id)) {
				return tweet;
			}
		}
		return null;
	}

	private String newToken(Token token) {
		String key = (mNextId++) + "-" + Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36);
		token.secret = Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36);
		mTokens.put(key, token);
		return key;
	}

	private static String date(long time) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/** The query and the form body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), "&", params);
		decode(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), "&", params);
		return params;
	}

	/** The parameters with the oauth_ values of the Authorization header over them. */
	private static Map<String, String> oauth(HttpExchange exchange, Map<String, String> query) throws IOException {
		Map<String, String> params = new HashMap<>(query);
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			decode(header.substring(6).replace("\"", ""), ",", params);
		}
		return params;
	}

	private static void decode(String text, String separator, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq).trim(), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void json(HttpExchange exchange, Object json) throws IOException {
		reply(exchange, 200, "application/json;charset=UTF-8", json.toString());
	}

	private static void form(HttpExchange exchange, String body) throws IOException {
		reply(exchange, 200, "text/plain", body);
	}

	private static void error(HttpExchange exchange, int status, int code, String message) throws Exception {
		reply(exchange, status, "application/json;charset=UTF-8", new JSONObject().put("errors",
				new JSONArray().put(new JSONObject().put("message", message).put("code", code))).toString());
	}

	private static void reply(HttpExchange exchange, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
		exchange.close();
	}

	/** A plain grey square of 8 x 8 pixels. */
	private static final byte[] ICON = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mPowAEYhpYEANsRZgEPaz/jAAAAAElFTkSuQmCC");
}
