/*
 * Runs VersionManager.atualizarVersao on the working directory's config/versao.txt,
 * META-INF/persistence.xml and an extra mapping file, against a database made once from the
 * creation script. @After restores the repository's persistence.xml and deletes both files, so
 * each case starts without a version file. The cases are an old version converted and recorded as
 * 1.57.1, the current version left alone, and a fresh installation that only gets the version
 * recorded.
 */
package com.evbenix.sped.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbenix.sped.converter.nfse.InstalacaoAntiga;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.persistence.Persistence;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The version run at the server's start (VersionManager.atualizarVersao), on the tests'
 * installation folder.
 */
public class VersionManagerTest {

	private static final File VERSAO = new File("config/versao.txt");
	/**
	 * A mapping file in META-INF that the conversion is expected to list in persistence.xml.
	 */
	private static final File MAPEAMENTO = new File("META-INF/orm_teste.xml");

	private static String url;

	@BeforeClass
	public static void banco() throws Exception {
		url = InstalacaoAntiga.criarBanco("nfse_versao");
	}

	@After
	public void restaurar() throws Exception {
		InstalacaoAntiga.restaurarPersistence();
		FileUtils.deleteQuietly(MAPEAMENTO);
		FileUtils.deleteQuietly(VERSAO);
	}

	@Test
	public void converteDe1_52_1ERegistra1_57_1() throws Exception {
		InstalacaoAntiga.gravarPersistence(url);
		// A minimal empty orm mapping, enough for Hibernate to accept when the factory is built
		// below.
		FileUtils.writeStringToFile(MAPEAMENTO, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<entity-mappings xmlns=\"http://java.sun.com/xml/ns/persistence/orm\" version=\"2.0\"/>\n", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(VERSAO, "1.52.1", StandardCharsets.UTF_8);

		VersionManager.atualizarVersao();

		String persistence = InstalacaoAntiga.lerPersistence();
		// The WorkflowTO class that gravarPersistence removed is back after the conversion.
		assertTrue(persistence.contains("<class>com.telnolia.sped.model.to.WorkflowTO</class>"));
		assertTrue(persistence.contains("<mapping-file>META-INF/orm_teste.xml</mapping-file>"));
		assertTrue(persistence.contains("com.zaxxer.hikari.hibernate.HikariH3ConnectionProvider"));
		assertEquals("1.57.1", FileUtils.readFileToString(VERSAO, StandardCharsets.UTF_8));
		// Building and closing the factory shows the converted file works against the database.
		Persistence.createEntityManagerFactory("jpa_hibernate").close();
	}

	@Test
	public void naVersaoAtualNaoConverte() throws Exception {
		InstalacaoAntiga.gravarPersistence(url);
		String persistence = InstalacaoAntiga.lerPersistence();
		FileUtils.writeStringToFile(VERSAO, "1.57.1", StandardCharsets.UTF_8);

		VersionManager.atualizarVersao();

		assertEquals(persistence, InstalacaoAntiga.lerPersistence());
		assertEquals("1.57.1", FileUtils.readFileToString(VERSAO, StandardCharsets.UTF_8));
	}

	@Test
	public void instalacaoNovaSoRegistraAVersao() throws Exception {
		// With versao.txt deleted by @After, this is a fresh installation holding the repository's
		// file.
		InstalacaoAntiga.restaurarPersistence();
		String persistence = InstalacaoAntiga.lerPersistence();

		VersionManager.atualizarVersao();

		assertEquals(persistence, InstalacaoAntiga.lerPersistence());
		// The missing version file is created holding the current version.
		assertEquals("1.57.1", FileUtils.readFileToString(VERSAO, StandardCharsets.UTF_8));
	}
}
