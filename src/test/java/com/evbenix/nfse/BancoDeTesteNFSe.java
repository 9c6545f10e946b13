package com.evbenix.nfse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.commons.io.IOUtils;

/**
 * The server's database of the return tests, nfse_retorno_test on the local PostgreSQL, made anew
 * once a run by criacao_PostgreSQL.sql (with the unified returns on), and the installation's
 * META-INF/persistence.xml, in the tests' working folder, pointing at it before JPAUtil reads it.
 */
public final class BancoDeTesteNFSe {

	public static final String URL = "jdbc:postgresql://127.0.0.1:5432/nfse_retorno_test";

	private static boolean pronto;

	private BancoDeTesteNFSe() {
	}

	public static synchronized void preparar() throws Exception {
		if (pronto) {
			return;
		}
		String persistence = new String(Files.readAllBytes(new File(System.getProperty("basedir"), "META-INF/persistence.xml").toPath()),
				StandardCharsets.UTF_8);
		new File("META-INF").mkdirs();
		Files.write(new File("META-INF/persistence.xml").toPath(),
				persistence.replace("jdbc:postgresql://localhost:5432/nfse", URL).getBytes(StandardCharsets.UTF_8));
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
				Statement st = con.createStatement()) {
			st.execute("drop database if exists nfse_retorno_test");
			st.execute("create database nfse_retorno_test");
		}
		String script = IOUtils.toString(BancoDeTesteNFSe.class.getResourceAsStream("/criacao/criacao_PostgreSQL.sql"), StandardCharsets.UTF_8);
		try (Connection con = DriverManager.getConnection(URL, "postgres", ""); Statement st = con.createStatement()) {
			for (String comando : script.split(";")) {
				if (!comando.trim().isEmpty()) {
					st.execute(comando);
				}
			}
			st.execute("insert into CONFIG (CODE, VALUE) values ('UTILIZA_RETORNO_UNIFICADO', 'true')");
		}
		pronto = true;
	}
}
