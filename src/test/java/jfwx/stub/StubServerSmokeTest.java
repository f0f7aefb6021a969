package jfwx.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stub backend answers from state that earlier calls changed. */
public class StubServerSmokeTest {
	private StubServer stub;

	@Before
	public void setUp() {
		stub = StubServer.start(0);
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	private String post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(stub.server() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	@Test
	public void loginSignFavouritePaging() throws Exception {
		String phone = "13912345678";
		assertTrue(post("/login/sendSms", "mobile", phone).contains("\"code\":\"00\""));
		assertTrue(post("/login/sms", "mobile", phone, "verCode", "x", "trade", "1").contains("\"code\":\"12\""));
		String login = post("/login/sms", "mobile", phone, "verCode", stub.smsCode(phone), "trade", "1");
		assertTrue(login, login.contains("\"code\":\"00\""));
		String accid = login.replaceAll(".*\"accid\":\"(\\d+)\".*", "$1");
		assertTrue(post("/cinema/sign/doSign", "accid", accid).contains("\"code\":\"00\""));
		assertTrue(post("/cinema/sign/doSign", "accid", accid).contains("\"code\":\"02\""));
		assertTrue(post("/integral/earnPoints", "accid", accid).contains("\"integral\":\"5\""));
		assertEquals("{\"code\":\"00\",\"msg\":\"成功\",\"data\":\"3\"}", post("/cinema/events/favorite", "eventId", "1", "userId", accid, "flag", "0"));
		assertTrue(post("/cinema/events/favorite", "eventId", "1", "userId", accid, "flag", "0").contains("\"code\":\"02\""));
		assertTrue(post("/cinema/starMeeting/queryListByCity", "city_name", "深圳市", "limit", "5", "offset", "1", "accid", accid).contains("\"code\":\"00\""));
		assertTrue(post("/cinema/starMeeting/queryListByCity", "city_name", "深圳", "limit", "5", "offset", "2", "accid", accid).contains("\"code\":\"02\""));
	}
}
