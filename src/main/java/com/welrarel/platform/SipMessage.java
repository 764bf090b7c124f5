package com.welrarel.platform;

import java.util.Hashtable;

/**
 * Parses one SIP datagram into a table of upper-cased header names plus derived keys for From/To
 * parts, CSeq, Via, SDP and Contact. Parsing never throws; malformed parts are skipped.
 */
public final class SipMessage {
	int statusCode;
	String reason;
	byte[] raw;
	private Hashtable<String, String> headers;
	private boolean request;
	boolean valid = true;
	private boolean annexB;

	public SipMessage(byte[] buf, int bufSize) {

		// Decoded with the platform default charset, so raw holds re-encoded bytes that may differ
		// from buf.
		String sipData = new String(buf, 0, bufSize);
		this.raw = sipData.getBytes();

		this.headers = new Hashtable();

		parse(sipData);
	}

	public final boolean isRequest() {
		return this.request;
	}

	private void parse(String sipData) {
		// Lines split on CRLF only; a message using bare LF stays one line and yields no headers.
		String[] lines = sipData.split("\r\n");

		if (lines.length > 0) {
			String[] tokens = lines[0].split(" ");
			String protoVersion = "";

			if (tokens.length > 0) {
				try {
					// Only a status line starts with "SIP/". Anything else clears valid and is
					// tried as a request line, and if that fails parsing stops with no headers.
					protoVersion = tokens[0].substring(0, tokens[0].indexOf("/"));
					if (!protoVersion.equals("SIP")) {
						this.valid = false;
						if (!parseRequestLine(sipData))
							return;
					}
				} catch (Exception exc) {
					this.valid = false;
					if (!parseRequestLine(sipData)) {
						return;
					}
				}
				try {
					// For a request tokens[1] is the URI, so statusCode becomes -1. Example:
					// "SIP/2.0 180 Ringing" gives 180 and reason "Ringing".
					this.statusCode = Integer.parseInt(tokens[1]);
				} catch (Exception exc) {
					this.statusCode = -1;
				}

				this.reason = "";

				for (int i = 2; i < tokens.length; i++) {
					if (i != 2) {
						this.reason += " ";
					}
					this.reason += tokens[i];
				}

				for (int i = 1; i < lines.length; i++) {
					try {
						// Headers are stored as lines arrive, so a text/plain MESSAGE body is only
						// captured when Content-Type comes before the blank line. Body lines are
						// rejoined with LF.
						if ((lines[i].length() == 0) && (isTextPlain()) && (getHeaderOrEmpty("sip-msg").equalsIgnoreCase("MESSAGE"))) {
							StringBuilder msgBody = new StringBuilder();
							for (int j = i + 1; j < lines.length; j++) {
								if (j != i + 1) {
									msgBody.append("\n");
								}
								msgBody.append(lines[j]);
							}

							if (msgBody.length() > 0) {
								putHeader("msg_body", msgBody.toString());
							}
							break;
						} else {
							// SDP lines such as "m=audio ..." are stored under their one-letter
							// key; repeats are joined with a space, so "a" holds every attribute
							// line.
							if ((lines[i].length() > 1) && (lines[i].charAt(1) == '=')) {
								String val = lines[i].substring(2).trim();
								if (this.headers.containsKey(lines[i].substring(0, 1).toUpperCase())) {
									val = getHeaderOrEmpty(lines[i].substring(0, 1).toUpperCase()) + " " + lines[i].substring(2).trim();
								}
								putHeader(lines[i].substring(0, 1), val);
							}
							// The value starts two characters after the colon, which expects
							// "Name: value". A later header of the same name replaces an earlier
							// one.
							if (lines[i].indexOf(':') != -1)
								putHeader(lines[i].substring(0, lines[i].indexOf(':')).toUpperCase(), lines[i].substring(lines[i].indexOf(':') + 2).trim());
						}
					} catch (Exception e) {
					}
				}

				// These read the stored headers, so they must follow the line loop. Auth
				// parameters such as realm or nonce become top-level keys and can replace headers
				// of the same name.
				parseProxyAuthenticate();
				parseWwwAuthenticate();
				parseVia();

				String[] froms = getHeaderOrEmpty("From").split("<|:|@|>|;|=");
				try {
					this.headers.put("from-user".toUpperCase(), froms[2]);
					if ((froms.length > 4) && (froms[4].length() > 0)) {
						this.headers.put("from-ip".toUpperCase(), froms[3] + ":" + froms[4]);
						this.headers.put("from-tag".toUpperCase(), froms[7]);
					} else {
						this.headers.put("from-ip".toUpperCase(), froms[3]);
						this.headers.put("from-tag".toUpperCase(), froms[6]);
					}

				} catch (Exception e) {
				}
				String[] tos = getHeaderOrEmpty("To").split("<|:|@|>|;|=");
				try {
					this.headers.put("to-user".toUpperCase(), tos[2]);
					if ((tos.length > 4) && (tos[4].length() > 0))
						this.headers.put("to-ip".toUpperCase(), tos[3] + ":" + tos[4]);
					else {
						this.headers.put("to-ip".toUpperCase(), tos[3]);
					}
					// An initial request's To has no tag, so the tag is only read when enough
					// fields exist.
					if (tos.length > 6)
						if (tos[4].length() > 0)
							this.headers.put("to-tag".toUpperCase(), tos[7]);
						else
							this.headers.put("to-tag".toUpperCase(), tos[6]);
				} catch (Exception e) {
				}
				// Example: "314 INVITE" gives number 314 and method INVITE.
				String[] cseqs = getHeaderOrEmpty("CSeq").split(" ");
				try {
					this.headers.put("cseq-number".toUpperCase(), cseqs[0]);
					this.headers.put("cseq-method".toUpperCase(), cseqs[1]);
				} catch (Exception e) {
				}
				// Runs last because parseSdp needs Content-Type and the c, m and a lines already
				// stored.
				parseSdp();
				parseContact();
			} else {
				this.valid = false;
			}
		}
	}

	/**
	 * Example: "INVITE sip:bob@host SIP/2.0" sets request and stores INVITE under SIP-MSG and the
	 * URI under SIP-URI.
	 */
	private boolean parseRequestLine(String sipData) {
		String[] lines = sipData.split("\r\n");
		if (lines.length > 0) {
			String[] tokens = lines[0].split(" ");
			String protoVersion = "";
			try {
				protoVersion = tokens[2].substring(0, tokens[2].indexOf("/"));
				if (protoVersion.equals("SIP")) {
					this.request = true;
					this.headers.put("sip-msg".toUpperCase(), tokens[0]);
					this.headers.put("sip-uri".toUpperCase(), tokens[1]);
				} else {
					this.request = false;
				}
			} catch (Exception e) {
				this.request = false;
			}
		} else {
			this.request = false;
		}
		return this.request;
	}

	private void putHeader(String headerName, String headerVal) {
		this.headers.put(headerName.toUpperCase(), headerVal);
	}

	public final boolean hasSdpBody() {
		String CType = getHeaderOrEmpty("Content-Type");
		if (CType.length() != 0)
			try {
				String sdp = CType.substring(CType.indexOf('/') + 1, CType.length());
				if (sdp.equals("sdp")) {
					return true;
				}
			} catch (Exception e) {
			}
		return false;
	}

	private boolean isTextPlain() {
		String CType = getHeaderOrEmpty("Content-Type");
		if (CType.length() != 0)
			try {
				String content = CType;
				if (content.contains("text/plain"))
					return true;
			} catch (Exception e) {
			}
		return false;
	}

	private void parseProxyAuthenticate() {
		String auth = getHeader("Proxy-Authenticate");
		if (ByteUtils.isEmpty(auth))
			return;
		// Split on commas and spaces, so the scheme word becomes a key whose value is itself.
		// Quoted values holding spaces or commas are cut, and so is a value holding "=".
		String[] fields = auth.split(",| ");
		for (int i = 0; i < fields.length; i++) {
			String[] tmp = fields[i].trim().split("=");
			if (tmp.length == 1) {
				this.headers.put(tmp[0].toUpperCase(), tmp[0]);
			} else if (tmp.length > 1) {
				this.headers.put(tmp[0].toUpperCase(), tmp[1].replaceAll("\"", ""));
			}
		}
	}

	private void parseWwwAuthenticate() {
		String auth = getHeader("WWW-Authenticate");
		if (ByteUtils.isEmpty(auth))
			return;
		String[] fields = auth.split(",| ");
		for (int i = 0; i < fields.length; i++) {
			String[] tmp = fields[i].trim().split("=");
			if (tmp.length == 1) {
				this.headers.put(tmp[0].toUpperCase(), tmp[0]);
			} else if (tmp.length > 1) {
				this.headers.put(tmp[0].toUpperCase(), tmp[1].replaceAll("\"", ""));
			}
		}
	}

	private void parseContact() {
		String contactHeader = getHeader("contact");
		if (ByteUtils.isEmpty(contactHeader)) return;

		String[] parts = contactHeader.split("<|>|;| ");
		String contactString = null;
		for (int i = 0; i < parts.length; i++) {
			if ((!parts[i].isEmpty()) && ((parts[i].matches("sip:(.*)@(.*)")) || (parts[i].matches("sip:(.*)")))) {
				contactString = parts[i];
				break;
			}

		}

		if (contactString != null) {
			ContactInfo contactInfo = new ContactInfo();
			contactString.replace("<", "");
			contactString.replace(">", "");
			String[] parts2 = contactString.split("@");
			if (parts2.length == 1) {
				parts2 = contactString.split("<|:|>");
				contactInfo.user = "";
				if (parts2.length >= 3) {
					contactInfo.host = parts2[1];
					contactInfo.port = parts2[2];
					contactInfo.address = (contactInfo.host + ":" + contactInfo.port);
				} else {
					contactInfo.host = (parts2.length > 1) ? parts2[1] : "";
					contactInfo.port = "";
					contactInfo.address = contactInfo.host;
				}
			} else if (parts2.length == 2) {
				parts2 = contactString.split("<|:|@|>");
				contactInfo.user = (parts2.length > 1) ? parts2[1] : "";
				contactInfo.host = (parts2.length > 2) ? parts2[2] : "";
				if (parts2.length >= 4) {
					contactInfo.address = parts2[3];
					contactInfo.address = (contactInfo.host + ":" + contactInfo.address);
				} else {
					contactInfo.port = "";
					contactInfo.address = contactInfo.host;
				}
			}

			this.headers.put("Contact-user".toUpperCase(), contactInfo.user);
			this.headers.put("Contact-ip".toUpperCase(), contactInfo.address);

			if (parts.length > 1) {
				String expires = parts[1];
				this.headers.put("Contact-expire".toUpperCase(), expires.substring(expires.indexOf('=') + 1));
			}
		}
	}

	/**
	 * rtp-send-ip is the last word of c=, and rtp-send-port is the second word of m=. The payload
	 * type is the first format in m= that is 97, 18, 0 or 3, and a non-numeric format ends the
	 * search.
	 */
	private void parseSdp() {
		if (hasSdpBody()) {
			String conn = getHeaderOrEmpty("c");
			if (conn.length() > 0) {
				String[] fields = conn.split(" ");
				try {
					this.headers.put("rtp-send-ip".toUpperCase(), fields[(fields.length - 1)]);
				} catch (Exception e) {
				}
			}
			String media = getHeaderOrEmpty("m");
			if (media.length() > 0) {
				String[] fields = media.split(" ");
				try {
					this.headers.put("rtp-send-port".toUpperCase(), fields[1]);
					for (int i = 3; i < fields.length; i++) {
						if (Integer.parseInt(fields[i]) == 97) {
							this.headers.put("rtp-payload-type".toUpperCase(), fields[i]);
							break;
						}
						if (Integer.parseInt(fields[i]) == 18) {
							this.headers.put("rtp-payload-type".toUpperCase(), fields[i]);
							break;
						} else if (Integer.parseInt(fields[i]) == 0) {
							this.headers.put("rtp-payload-type".toUpperCase(), fields[i]);
							break;
						} else if (Integer.parseInt(fields[i]) == 3) {
							this.headers.put("rtp-payload-type".toUpperCase(), fields[i]);
							break;
						}
					}
				} catch (Exception e) {
				}
			}
			String aAnswer = getHeaderOrEmpty("a");
			// annexB stays true unless some a= line contains annexb=no.
			if (aAnswer.toLowerCase().contains("annexb=no"))
				this.annexB = false;
			else
				this.annexB = true;
		}
	}

	public final boolean isAnnexB() {
		return this.annexB;
	}

	public final boolean isValid() {
		return this.valid;
	}

	public final int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * Lookup ignores case, and a missing header gives "" rather than null.
	 */
	public final String getHeader(String header) {
		String retVal = null;
		header = header.toUpperCase();
		retVal = (String)this.headers.get(header);
		if (retVal == null) {
			retVal = "";
		}
		return retVal;
	}

	private void parseVia() {
		String[] fields = getHeaderOrEmpty("Via").split(";");
		try {
			for (int i = 1; i < fields.length; i++)
				if (fields[i].contains("branch=")) {
					this.headers.put("branch".toUpperCase(), fields[i].substring(fields[i].indexOf("=") + 1));
					break;
				}
		} catch (Exception e) {
		}
		String[] sentBy = fields[0].split(" ");
		try {
			String[] hostPort = sentBy[(sentBy.length - 1)].split(":");
			this.headers.put("via-ip".toUpperCase(), hostPort[0]);
			this.headers.put("via-port".toUpperCase(), hostPort[1]);
			for (int i = 1; i < fields.length; i++) {
				String[] tmp = fields[i].split("=");
				if (tmp.length == 2) {
					this.headers.put(tmp[0].toUpperCase(), tmp[1]);
				} else if (tmp.length == 1) {
					this.headers.put(tmp[0].toUpperCase(), tmp[0]);
				}
			}
		} catch (Exception e) {
		}
	}

	private String getHeaderOrEmpty(String header) {
		String val = "";
		header = header.toUpperCase();
		val = (String)this.headers.get(header);
		if (val == null) {
			val = "";
		}
		return val;
	}

	/**
	 * Example: "abc:ab12:" with false. Pass false to match a dialog before its to-tag is known.
	 */
	public final String callKey(boolean includeToTag) {
		String key = getHeaderOrEmpty("Call-ID");

		key = key + ":" + getHeaderOrEmpty("from-tag");
		key = key + ":" + (includeToTag ? getHeaderOrEmpty("to-tag") : "");
		return key;
	}

	/**
	 * Joins Call-ID, CSeq method, CSeq number and Via branch; missing parts are empty between the
	 * colons.
	 */
	public final String transactionKey() {
		String key = getHeaderOrEmpty("Call-ID");
		key = key + ":" + getHeaderOrEmpty("cseq-method");
		key = key + ":" + getHeaderOrEmpty("cseq-number");
		key = key + ":" + getHeaderOrEmpty("branch");
		return key;
	}
}
