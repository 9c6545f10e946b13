/*
 * Builds, reads and restores the persistence.xml in the working directory, and creates PostgreSQL
 * databases for the converter and version tests. The repository's copy is found through the
 * basedir system property and edited by plain text replacements. Every test shares the one file,
 * so each must call restaurarPersistence when done.
 */
package com.evbenix.sped.converter.nfse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The tests' installation folder (the working directory) at version 1.52.1: its
 * META-INF/persistence.xml is the repository's one less WorkflowTO, with c3p0 properties and a
 * URL of the test's choosing. Its databases are on the local PostgreSQL.
 */
public final class InstalacaoAntiga {

	private static final File PERSISTENCE = new File("META-INF/persistence.xml");
	private static final File PERSISTENCE_DO_REPOSITORIO = new File(System.getProperty("basedir"), "META-INF/persistence.xml");
	/**
	 * Used as an anchor: the c3p0 properties are inserted right after this password property.
	 */
	private static final String SENHA = "<property name=\"hibernate.connection.password\" value=\"\"/>";
	private static final String C3P0 = "\n\t\t\t<property name=\"hibernate.c3p0.min_size\" value=\"5\"/>"
			+ "\n\t\t\t<property name=\"hibernate.c3p0.max_size\" value=\"20\"/>"
			+ "\n\t\t\t<property name=\"hibernate.c3p0.timeout\" value=\"300\"/>";

	private InstalacaoAntiga() {
	}

	/**
	 * Writes the 1.52.1 persistence.xml with the URL.
	 */
	public static void gravarPersistence(String url) throws Exception {
		// replace is literal and does nothing when the text is absent, so these edits depend on
		// the repository file holding exactly these lines, with \n line ends.
		String persistence = new String(Files.readAllBytes(PERSISTENCE_DO_REPOSITORIO.toPath()), StandardCharsets.UTF_8)
				.replace("\t\t<class>com.telnolia.sped.model.to.WorkflowTO</class>\n", "")
				.replace("jdbc:postgresql://localhost:5432/nfse", url)
				.replace(SENHA, SENHA + C3P0);
		// Creates META-INF when the working directory has none yet.
		PERSISTENCE.getParentFile().mkdirs();
		Files.write(PERSISTENCE.toPath(), persistence.getBytes(StandardCharsets.UTF_8));
	}

	public static String lerPersistence() throws Exception {
		return new String(Files.readAllBytes(PERSISTENCE.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Puts the repository's persistence.xml back, for the other tests.
	 */
	public static void restaurarPersistence() throws Exception {
		PERSISTENCE.getParentFile().mkdirs();
		Files.copy(PERSISTENCE_DO_REPOSITORIO.toPath(), PERSISTENCE.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Makes the database anew with the PostgreSQL creation script; returns its URL.
	 */
	public static String criarBanco(String nome) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
				Statement st = c.createStatement()) {
			// Dropped first so each call starts from an empty database.
			st.execute("drop database if exists " + nome);
			st.execute("create database " + nome);
		}
		String url = "jdbc:postgresql://127.0.0.1:5432/" + nome;
		// Read as ISO-8859-1, so every byte maps to exactly one character.
		String script = new String(Files.readAllBytes(new File(System.getProperty("basedir"), "src/main/resources/criacao/criacao_PostgreSQL.sql").toPath()),
				StandardCharsets.ISO_8859_1);
		try (Connection c = DriverManager.getConnection(url, "postgres", ""); Statement st = c.createStatement()) {
			// Split at every semicolon; blank pieces, such as the one after the last semicolon,
			// are skipped.
			for (String comando : script.split(";")) {
				if (!comando.trim().isEmpty()) {
					st.execute(comando);
				}
			}
		}
		return url;
	}
}
