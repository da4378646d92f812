package com.lx.app.testsupport;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lx.app.app.MyApplication;
import com.lx.app.util.MD5Util;
import com.lx.stubserver.Orders;
import com.lx.stubserver.Rec;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;

/**
 * Brings an order to a state through the stand-in backend's own endpoints, as the other side's
 * device would: the visitor 13800000001 books guide 1 (member 13900000001) for two days from
 * today (400 yuan) and pays from the wallet; then the guide accepts, the trip starts, the visitor
 * complains, the guide refuses: 100, 200, 300, 400, 411, 412; or the trip ends: 599. Calls go
 * straight to the stub server on 127.0.0.1.
 */
public final class OrderSteps {

	public static final String VISITOR = "13800000001";
	public static final String GUIDE = "13900000001";
	/** The visitor's pay password (seed). */
	public static final String PAY_PASSWORD = "888888";

	private static final List<String> PATH = List.of("100", "200", "300", "400", "411", "412");

	private final StubServerRule server;

	public OrderSteps(StubServerRule server) {
		this.server = server;
	}

	/** A new order of the visitor with guide 1 brought to the status; returns its number. */
	public String orderAt(String status) {
		LocalDate today = LocalDate.now();
		String num = call("appOrderAction!toOrder.do", VISITOR, "guideId", "1", "startDate", today.toString(),
				"days", "2", "orderDays", today + "," + today.plusDays(1), "personNum", "2", "phone", VISITOR,
				"paytype", "3").getAsJsonObject("order").get("orderNum").getAsString();
		int last = "599".equals(status) ? PATH.indexOf("400") : PATH.indexOf(status);
		for (int i = 1; i <= last; i++) {
			switch (PATH.get(i)) {
			case "200":
				call("appWalletAction!payOrderBalance.do", VISITOR, "orderNum", num, "money", "400",
						"payPassword", MD5Util.getMD5(PAY_PASSWORD));
				break;
			case "300":
				call("appOrderAction2!guideOption.do", GUIDE, "orderNum", num, "option", "accept");
				break;
			case "400":
				call("appOrderAction2!startTravel.do", GUIDE, "orderNum", num, "meetYzm", order(num).str("meetYzm"));
				break;
			case "411":
				call("appOrderAction!applyRefund.do", VISITOR, "orderNum", num, "reason", "导游迟到");
				break;
			default:
				call("appOrderAction2!guideRefundOption.do", GUIDE, "orderNum", num, "option", "refuse");
			}
		}
		if ("599".equals(status)) {
			call("appOrderAction!confirmEndOrder.do", VISITOR, "orderNum", num);
		}
		assertEquals(status, order(num).str("status"));
		return num;
	}

	/** The stored order. */
	public Rec order(String orderNum) {
		return Orders.orders(server.store()).first(o -> orderNum.equals(o.str("orderNum")));
	}

	/**
	 * Calls the endpoint as the member: with the app's token when the app is signed in as that
	 * member (so the app stays signed in), else with a new one. Fails unless the status is 1.
	 */
	public JsonObject call(String path, String account, String... params) {
		int memberId = server.store().memberByAccount(account).num("memberId", 0);
		String token = MyApplication.getInstance().getAccessToken();
		if (server.store().memberIdOfToken(token) != memberId) {
			token = server.store().issueToken(memberId);
		}
		StringBuilder query = new StringBuilder("account=" + account + "&access_token=" + token);
		try {
			for (int i = 0; i < params.length; i += 2) {
				query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/lx/" + path + "?" + query);
			HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
				JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
				assertEquals(path + " " + reply, 1, reply.get("status").getAsInt());
				return reply;
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
