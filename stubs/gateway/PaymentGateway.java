/*
 * Stand-in for the payment gateway behind payURL and queryURL (a billing server that can't be had
 * here): a small HTTP server on this machine. It makes no payment: every answer says the payment
 * was not made. Start: PaymentGateway PORT [gatewayPrivKey gatewayKeyPass merchantPubKey]
 * (the key files are needed when the merchant uses OpenPGP).
 */
package gateway;

import com.lormeza.enets2.transaction.umapi.data.CustomAttribute;
import com.lormeza.enets2.transaction.umapi.data.TxnRes;
import com.lormeza.enets2.transaction.umapi.util.PGPHelper;
import com.lormeza.enets2.transaction.util.XMLUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.dom4j.Element;

public class PaymentGateway {

	private static final AtomicLong sequence = new AtomicLong();
	private static final Map<String, String> answers = new ConcurrentHashMap<>();
	private static String[] keys;

	public static void main(String[] args) throws IOException {
		if (args.length != 1 && args.length != 4) {
			System.out.println("Usage: PaymentGateway PORT [gatewayPrivKey gatewayKeyPass merchantPubKey]");
			return;
		}
		keys = args;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/pay", exchange -> answer(exchange, pay(form(exchange).get("message"))));
		server.createContext("/query", exchange -> {
			Map<String, String> form = form(exchange);
			String ref = form.containsKey("nets_txn_ref") ? form.get("nets_txn_ref") : form.get("mid") + "/" + form.get("merch_txn_ref");
			answer(exchange, answers.getOrDefault(ref, ""));
		});
		server.start();
		System.out.println("Payment gateway stand-in on http://localhost:" + args[0] + "/pay and /query");
	}

	/** The encoded TxnRes for an encoded request, kept by netsTxnRef and by mid with merchantTxnRef. */
	private static String pay(String message) {
		try {
			String text = new String(Base64.getDecoder().decode(message.trim()), StandardCharsets.UTF_8);
			boolean pgp = text.startsWith("-----BEGIN PGP MESSAGE-----");
			if (pgp) {
				try (InputStream priv = new FileInputStream(keys[1]); InputStream pub = new FileInputStream(keys[3])) {
					text = PGPHelper.decryptAndVerify(message, priv, keys[2], pub);
				}
			}
			Element req = XMLUtil.build(text);
			TxnRes res = new TxnRes(Integer.valueOf(req.elementTextTrim("mid")), req.elementText("tid"), null,
					req.elementText("payment-mode"), req.elementText("merchant-txn-ref"),
					String.format("%tY%<tm%<td%06d", new Date(), sequence.incrementAndGet()),
					new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date()), "NOT_PAID", "-1",
					"Payment not made: this is a stand-in of the gateway");
			res.setMerchantCertId(req.elementText("merchant-cert-id"));
			ArrayList attributes = new ArrayList();
			for (Iterator it = req.elementIterator("custom-attribute"); it.hasNext();) {
				Element e = (Element) it.next();
				CustomAttribute attribute = new CustomAttribute();
				attribute.setKey(e.elementText("key"));
				attribute.setValue(e.elementText("value"));
				attributes.add(attribute);
			}
			res.setCustomAttribute(attributes);
			String xml = res.deflat();
			String answer = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
			if (pgp) {
				try (InputStream priv = new FileInputStream(keys[1]); InputStream pub = new FileInputStream(keys[3])) {
					answer = PGPHelper.signAndEncrypt(xml, priv, keys[2], pub);
				}
			}
			answers.put(res.getNetsTxnRef(), answer);
			answers.put(res.getMid() + "/" + res.getMerchantTxnRef(), answer);
			return answer;
		} catch (Exception e) {
			System.out.println("Unreadable payment request: " + e);
			return "";
		}
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
