/*
 * Robolectric tests of the http layer against StubServer, which is reset before each test. They
 * cover manager callbacks, the cache (enabled per URL by writing into HttpCaheConfig's static map
 * through reflection), form encoding of awkward values, concurrent downloads through
 * NYURLConnUtil, and multipart upload to a local JDK HttpServer. Requests answer from background
 * threads, so each test waits with waitFor, which idles the main looper.
 */
package com.evtavik.http;

import static com.evtavik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evtavik.TestSupport;
import com.evtavik.entity.Benefit;
import com.evtavik.entity.ConfigInfo;
import com.evtavik.entity.IRequestCallBack;
import com.evtavik.entity.ResultEntity;
import com.evtavik.http.httpcahe.HttpCaheConfig;
import com.evtavik.manager.BenefitManager;
import com.evtavik.manager.ConfigManager;
import com.evtavik.stub.StubServer;
import com.evtavik.utils.AES;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Requests reach the stand-in through RequestServiceTask and HttpClientComponent; the http cache. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientComponentTest {

	/**
	 * The cache map is keyed by this exact string, double slash included, so it must match the URL
	 * the request uses.
	 */
	private static final String MSERVICE = "http://203.0.113.10:8056//PointRepositoryOpenLibrary/MService";

	private StubServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void namedServiceAndMServiceCallsComeBackParsed() throws Exception {
		// Both calls append to one list, so its size counts answers and its order matches call
		// order.
		final List<Object> answers = new ArrayList<Object>();
		ConfigManager.getAppVersion(new Callback<ResultEntity<ConfigInfo>>(answers));
		waitFor(() -> answers.size() == 1);
		// A failure adds a String message instead, which would make this cast throw.
		ConfigInfo version = ((ResultEntity<ConfigInfo>) answers.get(0)).getData();
		assertEquals("1.1", version.version);

		BenefitManager.getBenefit("100001", new Callback<ResultEntity<Benefit>>(answers));
		waitFor(() -> answers.size() == 2);
		assertEquals(7, ((ResultEntity<Benefit>) answers.get(1)).getResult().getDates().size());
	}

	@Test
	public void configuredUrlIsServedFromTheCacheUnlessNoCache() throws Exception {
		Map<String, Long> config = cacheConfig();
		// An entry lifetime of 300000 ms, five minutes.
		config.put(MSERVICE, 300000L);
		try {
			String first = send(false);
			// A new record changes what a fresh request returns. An equal second answer therefore
			// proves the cache served it, and a different third answer proves noCache bypassed it.
			addPaymentToday();
			assertEquals(first, send(false));
			assertNotEquals(first, send(true));
		} finally {
			// The map is static, so the entry is removed even on failure to keep it out of other
			// tests.
			config.remove(MSERVICE);
		}
	}

	@Test
	public void formValuesAndLongAnswersArriveWhole() {
		// The echo service returns the received form fields unchanged.
		server.service("echo", form -> form);
		// The string contains &, =, + and a space, which all need escaping, followed by 3000
		// non-ASCII characters to make a long answer.
		String text = "A&B=C+D " + String.join("", Collections.nCopies(1500, "收款"));
		List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		form.add(new BasicNameValuePair("type", "echo"));
		form.add(new BasicNameValuePair("text", text));
		// The returned JSON carries the text field back, and it must match exactly.
		String answer = new HttpClientComponent().post(MSERVICE, form, null, true);
		assertEquals(text, new Gson().fromJson(answer, Map.class).get("text"));
	}

	@Test
	public void oneThreadsCleanUpLeavesAnotherThreadsDownloadOpen() throws Exception {
		server.resource("/apk/big.apk", new byte[200000]);
		String url = "http://service.example:9091/apk/big.apk";
		ExecutorService one = Executors.newSingleThreadExecutor(), two = Executors.newSingleThreadExecutor();
		// Thread one opens a download and leaves it unread.
		one.submit(() -> NYURLConnUtil.requestInputStream(url, null, null)).get();
		InputStream second = two.submit(() -> NYURLConnUtil.requestInputStream(url, null, null)).get();
		// Disconnecting from thread one must close only that thread's connection.
		one.submit(NYURLConnUtil::disconnect).get(); // the first download is done
		// Reading all 200000 bytes on thread two shows its stream stayed open.
		assertEquals(200000, two.submit(() -> second.readAllBytes().length).get().intValue());
	}

	@Test
	public void uploadSendsParametersAsFormParts() throws Exception {
		final String[] body = new String[1];
		// Port 0 lets the system choose a free port.
		HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", exchange -> {
			body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// A length of 2 matches the "ok" body written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		receiver.start();
		try {
			File file = File.createTempFile("receipt", ".txt");
			Files.write(file.toPath(), "data".getBytes(StandardCharsets.UTF_8));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oId", "100001");
			String url = "http://127.0.0.1:" + receiver.getAddress().getPort() + "/upload";
			assertEquals("ok", new NYURLConnUtil().uploadFile(url, params, null, "file", file.getPath(), 0, null));
			// A multipart body begins with a boundary line, which starts with "--".
			assertTrue(body[0].startsWith("--"));
			// Each parameter must be its own form-data part, with CRLF separating the headers from
			// the value.
			assertTrue(body[0].contains("Content-Disposition: form-data; name=\"oId\"\r\n\r\n100001\r\n"));
		} finally {
			receiver.stop(0);
		}
	}

	private String send(boolean noCache) throws Exception {
		List<BasicNameValuePair> form = new ArrayList<BasicNameValuePair>();
		// The service type is sent through AES.Encrypt, with oId as a plain field.
		form.add(new BasicNameValuePair("type", AES.Encrypt("10038", "AES_KEY_16_CHARS")));
		form.add(new BasicNameValuePair("oId", "100001"));
		final String[] answer = new String[1];
		// onPostExecute runs on the main looper, so the answer appears only while waitFor idles
		// it.
		new RequestServiceTask(MSERVICE, "", form, noCache) {
			@Override
			protected void onPostExecute(String jsonStr) {
				answer[0] = jsonStr;
			}
		}.execute();
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	private void addPaymentToday() {
		// A deep copy, so the first record itself is unchanged; only the copy gets the current
		// time.
		JsonObject record = server.data().getAsJsonArray("records").get(0).getAsJsonObject().deepCopy();
		record.addProperty("payment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		server.data().getAsJsonArray("records").add(record);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Long> cacheConfig() throws Exception {
		// Reflection reaches the private static map that decides which URLs are cached and for how
		// long.
		Field field = HttpCaheConfig.class.getDeclaredField("cacheConfig");
		field.setAccessible(true);
		return (Map<String, Long>) field.get(null);
	}

	/**
	 * Adds both successes and failure messages to one list, so a failing call still ends the wait.
	 */
	private static class Callback<T> implements IRequestCallBack<T> {
		private final List<Object> answers;

		Callback(List<Object> answers) {
			this.answers = answers;
		}

		@Override
		public void Success(T result) {
			answers.add(result);
		}

		@Override
		public void Exception(String message) {
			answers.add(message);
		}
	}
}
