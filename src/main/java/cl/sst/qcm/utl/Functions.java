/*
 * Shared client helpers: reading and editing a sectioned key=value file named qms.ini in the
 * working directory, posting form data to the branch server and parsing its XML reply, SHA-256 and
 * HMAC-SHA256 hex digests, listing the station's MAC addresses, parsing KEY=VALUE;KEY=VALUE client
 * strings, and RUT check-digit validation. The ini is reread on every lookup, so getServerQMS and
 * getMACs see changes written by setIniValue. File reads and writes are synchronized on the class.
 * The MAC list is built once per process and cached.
 */
package cl.sst.qcm.utl;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Funciones de apoyo: archivo ini, comunicacion con el servidor de sucursal,
 * firmas y validaciones.
 */
public class Functions {

	private static final Logger log = Logger.getLogger(Functions.class.getName());
	private static final File INI = new File("qms.ini");
	/**
	 * Comma-joined MAC list; null until the first non-thin-client call to getMACs, and never
	 * recomputed after that.
	 */
	private static String macs = null;

	/**
	 * Lee un valor del ini (seccion y llave); "" cuando no existe.
	 */
	public String getIniValue(String section, String key) {
		// Tracks the current [section] while scanning lines in order. Section names are compared
		// ignoring case, but keys must match exactly, and the first match wins; for example,
		// "address = abc" under [SERVERS] yields "abc" for ("servers", "address").
		String current = "";
		try {
			if (!INI.exists()) {
				return "";
			}
			for (String line : readIni()) {
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					current = line.substring(1, line.length() - 1).trim();
				} else if (current.equalsIgnoreCase(section) && isKey(line, key)) {
					return line.substring(line.indexOf('=') + 1).trim();
				}
			}
		} catch (Exception e) {
			log.error("No puede leer " + INI.getAbsolutePath(), e);
		}
		return "";
	}

	/**
	 * Escribe un valor en el ini, agregando la seccion o la llave si no existen.
	 */
	public void setIniValue(String section, String key, String value) throws Exception {
		// Replaces the first matching key in place. Otherwise the key goes after the section's
		// last non-blank line (the header itself counts), or a new section is appended at the end.
		// For example, with [config] at index 0 and a=1 at index 1, end is 1 and the new key lands
		// at index 2.
		List<String> lines = INI.exists() ? readIni() : new ArrayList<String>();
		String current = "";
		int end = -1;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.startsWith("[") && line.endsWith("]")) {
				current = line.substring(1, line.length() - 1).trim();
			} else if (current.equalsIgnoreCase(section) && isKey(line, key)) {
				// The line is rewritten as key=value, dropping any original spacing around '='.
				lines.set(i, key + "=" + value);
				writeIni(lines);
				return;
			}
			if (current.equalsIgnoreCase(section) && line.length() > 0) {
				end = i;
			}
		}
		if (end < 0) {
			lines.add("[" + section + "]");
			end = lines.size() - 1;
		}
		lines.add(end + 1, key + "=" + value);
		writeIni(lines);
	}

	/** Verdadero cuando la linea KEY=VALUE (ini o informacion de cliente) tiene exactamente esa llave. */
	private static boolean isKey(String line, String key) {
		int eq = line.indexOf('=');
		// eq > 0 rejects lines with no '=' or one that starts with '='. The key side is trimmed
		// but compared case-sensitively.
		return eq > 0 && line.substring(0, eq).trim().equals(key);
	}

	private static synchronized List<String> readIni() throws Exception {
		// Copied into an ArrayList so setIniValue can set and insert lines.
		return new ArrayList<String>(Files.readAllLines(INI.toPath(), StandardCharsets.ISO_8859_1));
	}

	private static synchronized void writeIni(List<String> lines) throws Exception {
		Files.write(INI.toPath(), lines, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Direccion (host o host:puerto) del servidor QMS de la sucursal.
	 */
	public String getServerQMS() {
		String address = getIniValue("servers", "address");
		// Falls back to localhost when the ini has no servers/address.
		return address.length() == 0 ? "localhost" : address;
	}

	/**
	 * Envia los datos (ya codificados) al servicio de la sucursal y retorna la
	 * respuesta XML.
	 */
	public Document SendReceiveData(String urlKey, String data) throws Exception {
		URL url = new URL("http://" + getServerQMS().replace("http://", "") + "/SstQCMSystemBranch/" + urlKey.replaceFirst("^URL", ""));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(15000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
		try (OutputStream out = con.getOutputStream()) {
			out.write(data.getBytes(StandardCharsets.ISO_8859_1));
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// With DOCTYPE declarations disallowed, a reply that contains one fails to parse and
			// throws.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(con.getInputStream());
		} finally {
			// Disconnects even when reading or parsing the reply throws.
			con.disconnect();
		}
	}

	public String generateSHA(String text) throws Exception {
		return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public String generateKey(String data, String secret) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// %02x gives two lowercase hex digits per byte, with negative bytes printed unsigned,
			// so (byte)-1 becomes "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/**
	 * Direcciones MAC del puesto, separadas por coma; en un cliente liviano el
	 * valor de la variable de ambiente configurada.
	 */
	public String getMACs() {
		// In thin-client mode this returns the named environment variable, CLIENTNAME by default,
		// or "" when it is unset; this branch is never cached.
		if (getIniValue("config", "thinClient").equalsIgnoreCase("yes")) {
			String env = getIniValue("config", "thinClient.env");
			String value = System.getenv(env.length() == 0 ? "CLIENTNAME" : env);
			return value == null ? "" : value;
		}
		// Built under the class lock, so concurrent first calls compute the list only once.
		synchronized (Functions.class) {
			if (macs == null) {
				List<String> list = new ArrayList<String>();
				try {
					for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
						byte[] hw = ni.getHardwareAddress();
						// Skips loopback interfaces and those without a hardware address. Each MAC
						// is written as upper-case hex pairs joined by '-', and duplicates are
						// dropped.
						if (!ni.isLoopback() && hw != null && hw.length > 0) {
							StringBuilder sb = new StringBuilder();
							for (byte b : hw) {
								sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
							}
							if (!list.contains(sb.toString())) {
								list.add(sb.toString());
							}
						}
					}
				} catch (Exception e) {
					log.error("No puede leer las direcciones MAC", e);
				}
				// Sorting makes the joined string independent of interface order. After an error,
				// whatever was collected is cached as is.
				Collections.sort(list);
				macs = String.join(",", list);
			}
			return macs;
		}
	}

	/**
	 * Valor de un parametro en un texto KEY=VALUE;KEY=VALUE; "" si no existe.
	 */
	public static String getParamValue(String paramName, String clientInfo) {
		String pair = findParam(paramName, clientInfo);
		// Returns the text after the first '='. For example, ("NAMES",
		// "NAMES=ANA;NAMESAPPAT=PEREZ") gives "ANA"; because keys must match exactly, NAMES never
		// matches NAMESAPPAT.
		return pair == null ? "" : pair.substring(pair.indexOf('=') + 1);
	}

	public static boolean existParamName(String paramName, String clientInfo) {
		return findParam(paramName, clientInfo) != null;
	}

	/** El par KEY=VALUE con esa llave exacta, o null. */
	private static String findParam(String paramName, String clientInfo) {
		// A null info string finds nothing, so getParamValue returns "" and existParamName returns
		// false.
		if (clientInfo != null) {
			for (String pair : clientInfo.split(";")) {
				if (isKey(pair, paramName)) {
					return pair;
				}
			}
		}
		return null;
	}

	/**
	 * Verdadero cuando ningun motivo de visita tiene al motivo como padre (es
	 * una hoja del arbol de motivos).
	 */
	public boolean isChildReasonVisit(String reasonId, Document reasons) {
		// Scans every rv element's pt attribute; elements without pt are skipped.
		NodeList list = reasons.getElementsByTagName("rv");
		for (int i = 0; i < list.getLength(); i++) {
			Node pt = list.item(i).getAttributes().getNamedItem("pt");
			if (pt != null && pt.getNodeValue().equals(reasonId)) {
				return false;
			}
		}
		return true;
	}

	public String clearHtml(String text) {
		// Removes every <...> tag and keeps the text between tags; null becomes "".
		return text == null ? "" : text.replaceAll("<[^>]*>", "");
	}

	public void printNode(Node node, String indent) {
		// Runs only when debug logging is on. It walks depth-first and adds two spaces of indent
		// per level.
		if (node == null || !log.isDebugEnabled()) {
			return;
		}
		StringBuilder sb = new StringBuilder(indent + node.getNodeName());
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; attrs != null && i < attrs.getLength(); i++) {
			sb.append(" ").append(attrs.item(i).getNodeName()).append("=").append(attrs.item(i).getNodeValue());
		}
		if (node.getNodeType() == Node.TEXT_NODE) {
			sb.append(" ").append(node.getNodeValue());
		}
		log.debug(sb.toString());
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			printNode(child, indent + "  ");
		}
	}

	/**
	 * Valida el digito verificador de un RUT (modulo 11), con o sin puntos y
	 * guion.
	 */
	public boolean isRut(String rut) {
		// Dots and dashes are removed, and every character but the last must be a digit.
		rut = rut == null ? "" : rut.replace(".", "").replace("-", "").trim().toUpperCase();
		if (rut.length() < 2 || !rut.substring(0, rut.length() - 1).matches("[0-9]+")) {
			return false;
		}
		int sum = 0, factor = 2;
		// For example, with 12345678-5, right to left 8*2+7*3+6*4+5*5+4*6+3*7+2*2+1*3 = 138.
		for (int i = rut.length() - 2; i >= 0; i--) {
			sum += (rut.charAt(i) - '0') * factor;
			// Weights cycle 2, 3, 4, 5, 6, 7 and then restart at 2.
			factor = factor == 7 ? 2 : factor + 1;
		}
		int dv = 11 - sum % 11;
		// 138 % 11 = 6, so dv = 5 and 12345678-5 is valid. A result of 11 maps to '0' and 10 maps
		// to 'K'; a lowercase k was already upper-cased.
		char expected = dv == 11 ? '0' : dv == 10 ? 'K' : (char) ('0' + dv);
		return rut.charAt(rut.length() - 1) == expected;
	}
}
