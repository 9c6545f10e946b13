/*
 * Static helpers that the return classes use to reach an emitter's ERP. One connect runs a SQL
 * script over a new JDBC connection built from the emitter's parameters, and the other sends an
 * HTTP request and reads the response body. encode and formatDate prepare values to fill into
 * those scripts and URLs. Nothing is pooled: every call opens and closes its own connection.
 */
package com.evbenix.sped.util;

import com.evbenix.sped.model.ParametroEmitente;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * Talks to the emitter's ERP: runs its return scripts in the ERP's database and calls its return
 * URLs.
 */
public final class ERPUtil {

	/**
	 * Dates as the returns give them, e.g. 2024-05-31T14:05:00.
	 */
	private static final String FORMATO_DATA = "yyyy-MM-dd'T'HH:mm:ss";

	private ERPUtil() {
	}

	public static String formatDate(Date data) {
		// A new SimpleDateFormat is made on each call, because instances are not thread-safe. The
		// date is formatted in the JVM's default time zone, and a null date throws
		// NullPointerException.
		return new SimpleDateFormat(FORMATO_DATA).format(data);
	}

	/**
	 * Runs the filled script in the ERP's database, the one of the emitter's parameters urlErp,
	 * usuarioErp and senhaErp. A database error is an IOException: the ERP was not notified.
	 */
	public static void connect(ParametroEmitente parametro, String script) throws IOException {
		// The JDBC driver for urlErp must be on the classpath. Try-with-resources closes the
		// statement and then the connection, even when execute fails.
		try (Connection conexao = DriverManager.getConnection(parametro.getUrlErp(), parametro.getUsuarioErp(), parametro.getSenhaErp());
				Statement statement = conexao.createStatement()) {
			// The whole script goes to the database as a single execute call. Whether it may hold
			// several statements depends on the driver.
			statement.execute(script);
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * The free text URL-encoded in UTF-8, spaces as %20, for a URL's placeholder; null gives "".
	 */
	public static String encode(String valor) {
		// URLEncoder writes a space as "+", and a literal "+" was already encoded as %2B, so the
		// replace only touches spaces. For example, "São Paulo" gives "S%C3%A3o%20Paulo".
		return valor != null ? URLEncoder.encode(valor, StandardCharsets.UTF_8).replace("+", "%20") : "";
	}

	/**
	 * Calls the filled URL with the HTTP method (GET when none) and gives the ERP's answer.
	 */
	public static String connect(String url, String metodo) throws IOException {
		// A malformed URL fails here, before any connection is opened.
		URL endereco = new URL(url);
		try {
			// The free-text values come URL-encoded: what else may not go raw in a URL (spaces,
			// accents) is quoted, and the escapes already there are kept, so the ERP gets the values
			// whole.
			endereco = new URL(new URI(endereco.getProtocol(), endereco.getUserInfo(), endereco.getHost(), endereco.getPort(), endereco.getPath(),
					endereco.getQuery(), endereco.getRef()).toASCIIString().replace("%25", "%"));
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
		HttpURLConnection conexao = (HttpURLConnection) endereco.openConnection();
		try {
			// A method name HttpURLConnection does not support throws ProtocolException, which is
			// an IOException.
			conexao.setRequestMethod(metodo == null ? "GET" : metodo);
			// getInputStream throws IOException for HTTP error statuses, so an error answer
			// surfaces as an exception. The body is always decoded as UTF-8, whatever charset the
			// response declares.
			try (InputStream resposta = conexao.getInputStream()) {
				return IOUtils.toString(resposta, StandardCharsets.UTF_8);
			}
		} finally {
			// disconnect runs in finally, so the connection is released even when reading the
			// answer fails.
			conexao.disconnect();
		}
	}
}
