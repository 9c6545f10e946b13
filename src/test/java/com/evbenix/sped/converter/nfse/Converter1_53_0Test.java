/*
 * Each case writes the old-style persistence.xml through InstalacaoAntiga, runs the converter's
 * main, and then inspects the file or boots Hibernate on it. @After puts the repository's file
 * back, since all cases share META-INF/persistence.xml in the working directory. The cases cover
 * the c3p0-to-Hikari swap with the jTDS URL options, a second run changing nothing, an unwritable
 * file making main throw, and Hibernate starting on a converted file against a fresh database.
 */
package com.evbenix.sped.converter.nfse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.zaxxer.hikari.hibernate.HikariH3ConnectionProvider;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.xml.transform.TransformerException;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.junit.After;
import org.junit.Test;

/**
 * The persistence.xml converter command (Converter1_53_0.main) on a 1.52.1 installation.
 */
public class Converter1_53_0Test {

	private static final String JTDS = "jdbc:jtds:sqlserver://127.0.0.1:1433/nfse";

	@After
	public void restaurar() throws Exception {
		InstalacaoAntiga.restaurarPersistence();
	}

	@Test
	public void trocaC3p0PorHikariEAjustaAUrlJtds() throws Exception {
		InstalacaoAntiga.gravarPersistence(JTDS);
		Converter1_53_0.main(new String[0]);

		String persistence = InstalacaoAntiga.lerPersistence();
		assertFalse(persistence.contains("c3p0"));
		assertTrue(persistence.contains("<property name=\"hibernate.connection.provider_class\" value=\"com.zaxxer.hikari.hibernate.HikariH3ConnectionProvider\"/>"));
		assertTrue(persistence.contains("<property name=\"hibernate.hikari.idleTimeout\" value=\"300000\"/>"));
		assertTrue(persistence.contains("<property name=\"hibernate.hikari.maximumPoolSize\" value=\"10\"/>"));
		assertTrue(persistence.contains("<property name=\"hibernate.hikari.registerMbeans\" value=\"true\"/>"));
		// The options are appended after the original jTDS URL.
		assertTrue(persistence.contains("value=\"" + JTDS + ";sendStringParametersAsUnicode=false;tds=8.0\""));
	}

	@Test
	public void deNovoDeixaOArquivoConvertidoComoEsta() throws Exception {
		InstalacaoAntiga.gravarPersistence(JTDS);
		Converter1_53_0.main(new String[0]);
		String convertido = InstalacaoAntiga.lerPersistence();

		Converter1_53_0.main(new String[0]);
		// A second run must leave the converted text exactly as it was.
		assertEquals(convertido, InstalacaoAntiga.lerPersistence());
	}

	/**
	 * A persistence.xml that cannot be written (made immutable, which holds for root too): the
	 * command fails instead of ending as if converted.
	 */
	@Test(expected = TransformerException.class)
	public void arquivoSemEscritaFalha() throws Exception {
		InstalacaoAntiga.gravarPersistence(JTDS);
		// chattr needs privileges and a file system that supports the flag; a non-zero exit skips
		// the case instead of failing it.
		assumeTrue(chattr("+i") == 0);
		try {
			Converter1_53_0.main(new String[0]);
		} finally {
			// The flag is removed in finally so the @After restore can overwrite the file.
			chattr("-i");
		}
	}

	private static int chattr(String opcao) throws Exception {
		// inheritIO sends chattr's messages to the test output; waitFor returns its exit code.
		return new ProcessBuilder("chattr", opcao, "META-INF/persistence.xml").inheritIO().start().waitFor();
	}

	@Test
	public void hibernateIniciaComOHikari() throws Exception {
		// A real database built from the creation script, so Hibernate can connect through the
		// pool.
		InstalacaoAntiga.gravarPersistence(InstalacaoAntiga.criarBanco("nfse_conversor"));
		Converter1_53_0.main(new String[0]);

		EntityManagerFactory emf = Persistence.createEntityManagerFactory("jpa_hibernate");
		try {
			// unwrap reaches the service registry to find the connection provider actually in use.
			ConnectionProvider provider = emf.unwrap(SessionFactoryImplementor.class).getServiceRegistry().getService(ConnectionProvider.class);
			assertTrue(provider instanceof HikariH3ConnectionProvider);
			// count returns a Long, hence 0L; the query must run through the pool on the new
			// database, which holds no ConfigTO rows.
			assertEquals(0L, emf.createEntityManager().createQuery("select count(c) from ConfigTO c").getSingleResult());
		} finally {
			emf.close();
		}
	}
}
