package com.calvodex.ads.fw.sso.cookie;

import com.calvodex.ads.fw.api.RestAPIKey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The content of the SSO cookie: user, domain and expiry (epoch milliseconds), signed with the
 * handshake key (RestAPIKey). Cookie value: base64url(user) "." base64url(domain) "." expiry "."
 * base64url(HMAC-SHA256 of the three parts before it, joined by ".").
 */
public class Ticket {

	private final String userName;
	private final String domainName;
	private final long expiryTime;

	public Ticket(String userName, String domainName, long expiryTime) {
		this.userName = userName;
		this.domainName = domainName;
		this.expiryTime = expiryTime;
	}

	public String getUserName() {
		return userName;
	}

	public String getDomainName() {
		return domainName;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	/** The signed cookie value of this ticket. */
	public String toCookieValue() throws Exception {
		Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
		// For user "a", domain "b" and expiry 1000 the signed fields are "YQ.Yg.1000". Base64url
		// never contains ".", so parse can split on it.
		String fields = enc.encodeToString(userName.getBytes(StandardCharsets.UTF_8)) + "." // NO I18N
				+ enc.encodeToString(domainName.getBytes(StandardCharsets.UTF_8)) + "." + expiryTime; // NO I18N
		return fields + "." + enc.encodeToString(sign(fields)); // NO I18N
	}

	/** The ticket of a cookie value; null when it is malformed, its signature is wrong or it has expired. */
	public static Ticket parse(String value) throws Exception {
		// Limit -1 keeps trailing empty parts, so "a.b.1." gives four parts (the last empty) and
		// fails the signature check instead of the count check.
		String[] parts = value.split("\\.", -1); // NO I18N
		if (parts.length != 4) {
			return null;
		}
		Base64.Decoder dec = Base64.getUrlDecoder();
		try {
			// The signature covers the parts exactly as received, so a re-encoded user or domain
			// no longer matches.
			String fields = parts[0] + "." + parts[1] + "." + parts[2]; // NO I18N
			// A non-numeric expiry throws NumberFormatException, which is an
			// IllegalArgumentException, so it gives null below.
			long expiry = Long.parseLong(parts[2]);
			// isEqual takes the same time wherever the bytes differ. Bad base64 throws
			// IllegalArgumentException. An expiry equal to the current time still passes.
			if (!MessageDigest.isEqual(sign(fields), dec.decode(parts[3])) || expiry < System.currentTimeMillis()) {
				return null;
			}
			return new Ticket(new String(dec.decode(parts[0]), StandardCharsets.UTF_8), new String(dec.decode(parts[1]), StandardCharsets.UTF_8), expiry);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The key is read on every call, so changing the handshake key invalidates every cookie
	 * already issued.
	 */
	private static byte[] sign(String fields) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256"); // NO I18N
		mac.init(new SecretKeySpec(RestAPIKey.getInstance().getKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256")); // NO I18N
		return mac.doFinal(fields.getBytes(StandardCharsets.UTF_8));
	}
}
