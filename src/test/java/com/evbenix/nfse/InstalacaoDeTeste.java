/*
 * Gives a test class a fresh database and working folder. preparar drops and recreates the named
 * database and runs the creation and supplier scripts from the classpath. It then inserts emitter
 * 1 with a keystore generated on the fly, and copies the schema folder and a rewritten
 * persistence.xml into the working folder so the server's JPA layer reaches this database. It
 * returns the new JDBC URL so callers can open their own connections.
 */
package com.evbenix.nfse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;

/**
 * An installation for the server's tests, in the test's working folder: a PostgreSQL database of
 * its own with the structure, the schemas (schema/), the ABRASF supplier and its city (criacao/*.sql), an emitter of that
 * city with a certificate made by keytool, and META-INF/persistence.xml pointing at the database.
 */
public final class InstalacaoDeTeste {

	public static final String SERVIDOR = "jdbc:postgresql://127.0.0.1:5432/";
	public static final long CNPJ_EMITENTE = 11222333000181L;

	private InstalacaoDeTeste() {
	}

	public static String preparar(String banco) throws Exception {
		// Drop and create run over a connection to the postgres maintenance database, since
		// PostgreSQL cannot drop the database a session is connected to.
		try (Connection c = DriverManager.getConnection(SERVIDOR + "postgres", "postgres", ""); Statement st = c.createStatement()) {
			st.execute("drop database if exists " + banco);
			st.execute("create database " + banco);
		}
		String url = SERVIDOR + banco;
		try (Connection c = DriverManager.getConnection(url, "postgres", ""); Statement st = c.createStatement()) {
			st.execute(recurso("criacao/criacao_PostgreSQL.sql"));
			st.execute(recurso("criacao/fornecedor_abrasf.sql"));
			// CODEMI 1 is the emitter every test refers to, and its CNPJ is the constant the tests
			// compare against; its CODMUN is the city code the tests later rewrite.
			st.execute("insert into EMITENTE (CODEMI, CNPJ, INSCMUN, UF, CODMUN, ATIVO, TPAMB, SCHEMAPKG)"
					+ " values (1, " + CNPJ_EMITENTE + ", '1234567', 31, 3106200, true, 'PRODUCAO', 'abrasf202')");
			try (PreparedStatement ps = c.prepareStatement("insert into ANEXOEMITENTE (CODEMI, CERTIFICADO, SENHA) values (1, ?, ?)")) {
				ps.setBytes(1, certificado());
				ps.setString(2, "senha123");
				ps.executeUpdate();
			}
		}
		// Copies go to the current working folder, so relative paths such as schema/ and META-INF/
		// resolve there during the tests.
		File basedir = new File(System.getProperty("basedir"));
		FileUtils.copyDirectory(new File(basedir, "schema"), new File("schema"));
		File meta = new File("META-INF");
		meta.mkdirs();
		String persistence = new String(Files.readAllBytes(new File(basedir, "META-INF/persistence.xml").toPath()),
				StandardCharsets.UTF_8);
		Files.write(new File(meta, "persistence.xml").toPath(),
				persistence.replace("jdbc:postgresql://localhost:5432/nfse", url).getBytes(StandardCharsets.UTF_8));
		return url;
	}

	private static String recurso(String nome) throws Exception {
		return new String(InstalacaoDeTeste.class.getClassLoader().getResourceAsStream(nome).readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * A self-signed A1 certificate (PKCS#12) of the emitter.
	 */
	private static byte[] certificado() throws Exception {
		// createTempFile only reserves a unique name. The empty file is deleted so keytool creates
		// the keystore itself instead of trying to load an existing empty file as one.
		File arquivo = File.createTempFile("emitente", ".pfx");
		arquivo.delete();
		// The store and key passwords are the same value later stored in ANEXOEMITENTE, so the
		// server can open the keystore with it; inheritIO sends keytool's output to the test log.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "emitente",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=EMITENTE DE TESTE:" + CNPJ_EMITENTE, "-validity", "365",
				"-storetype", "PKCS12", "-keystore", arquivo.getPath(), "-storepass", "senha123", "-keypass", "senha123").inheritIO().start();
		// A non-zero exit means no usable keystore was written, so setup stops before an empty
		// certificate reaches the database.
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool falhou");
		}
		return Files.readAllBytes(arquivo.toPath());
	}
}
