/*
 * Fills the CriarBanco window's private fields through reflection on the event thread, clicks its
 * buttons found by their text, and reads its log area, once for PostgreSQL and once for MariaDB.
 * For each database it tests the connection, creates the structure, and writes the configuration
 * while answering No to the service prompt. It then checks persistence.xml and that Hibernate
 * validates its mappings against the new tables. The set-up copies the repository's
 * persistence.xml into the working directory and recreates nfse_criarbanco on both servers, so
 * every run starts from empty databases.
 */
package com.evbenix.nfse.script;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the set-up window as a user would, on PostgreSQL and on MariaDB (needs a display).
 */
public class CriarBancoTest {

	private static final String BANCO = "nfse_criarbanco";

	@BeforeClass
	public static void instalacao() throws Exception {
		// Relative to the working directory, where the window writes and Persistence reads.
		File meta = new File("META-INF");
		meta.mkdirs();
		Files.copy(new File(System.getProperty("basedir"), "META-INF/persistence.xml").toPath(), new File(meta, "persistence.xml").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		recriar("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "drop database if exists " + BANCO, "create database " + BANCO);
		// The URL names no database, so the drop and create run whether or not it exists.
		recriar("jdbc:mysql://127.0.0.1:3306/", "root", "drop database if exists " + BANCO, "create database " + BANCO);
	}

	private static void recriar(String url, String usuario, String... comandos) throws Exception {
		try (Connection c = DriverManager.getConnection(url, usuario, ""); Statement st = c.createStatement()) {
			for (String comando : comandos) {
				st.execute(comando);
			}
		}
	}

	@Test
	public void criaEstruturaEGravaConfiguracaoNosDoisBancos() throws Exception {
		CriarBanco janela = new CriarBanco();
		// Combo index 2 goes with PostgreSQL here, as the dialect checked next confirms.
		configurar(janela, 2, "postgres", "", "jdbc:postgresql://127.0.0.1:5432/" + BANCO);
		validarEstrutura(janela, "org.hibernate.dialect.PostgreSQLDialect");

		configurar(janela, 3, "root", "senha-errada", "jdbc:mysql://127.0.0.1:3306/" + BANCO);
		clicar(janela, "Testar conexão");
		// A wrong password must show up in the log as the connection test's error.
		assertTrue(log(janela).contains("Erro ao testar conexão: Access denied"));

		configurar(janela, 3, "root", "", "jdbc:mysql://127.0.0.1:3306/" + BANCO);
		validarEstrutura(janela, "org.hibernate.dialect.MySQLDialect");
		janela.dispose();
	}

	private void validarEstrutura(CriarBanco janela, String dialeto) throws Exception {
		clicar(janela, "Testar conexão");
		assertTrue(log(janela).endsWith("Conexão estabelecida com sucesso\r\n"));
		clicar(janela, "Criar Estrutura");
		// No error after the last statement (MariaDB answers an empty one with "Query was empty").
		assertTrue(log(janela), log(janela).endsWith("values (1, 0)\n\r\n"));

		// "Gravar config." asks whether to start the service; the answer here is no.
		SwingUtilities.invokeLater(() -> botao(janela, "Gravar config.").doClick());
		// The click went through invokeLater because the prompt is modal and would block an
		// invokeAndWait caller until answered; this loop polls every 100 ms for any showing dialog
		// and has no time limit.
		JDialog pergunta = null;
		while (pergunta == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					pergunta = (JDialog) w;
				}
			}
		}
		JDialog fechar = pergunta;
		// The button is found by the label Swing shows, which depends on the running locale.
		SwingUtilities.invokeAndWait(() -> botao(fechar, "No").doClick());

		String persistence = new String(Files.readAllBytes(new File("META-INF/persistence.xml").toPath()), StandardCharsets.UTF_8);
		// The URL typed into the field must have been written to the file.
		assertTrue(persistence.contains(campo(janela, "txtURL").getText()));
		assertTrue(persistence.contains(dialeto));

		// hibernate.hbm2ddl.auto=validate: the mappings must match the structure just created.
		EntityManagerFactory emf = Persistence.createEntityManagerFactory("jpa_hibernate");
		// Building the factory is itself the check; it is closed at once.
		emf.close();
	}

	private void configurar(CriarBanco janela, int banco, String usuario, String senha, String url) throws Exception {
		// Swing components are touched only on the event thread; reflection errors are wrapped
		// because the Runnable cannot throw checked exceptions.
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JComboBox<?>) campoPrivado(janela, "cmbBanco")).setSelectedIndex(banco);
				campo(janela, "txtUsuario").setText(usuario);
				campo(janela, "txtSenha").setText(senha);
				campo(janela, "txtURL").setText(url);
				((JTextArea) campoPrivado(janela, "txtLog")).setText("");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private void clicar(CriarBanco janela, String texto) throws Exception {
		SwingUtilities.invokeAndWait(() -> botao(janela, texto).doClick());
	}

	private String log(CriarBanco janela) throws Exception {
		return ((JTextArea) campoPrivado(janela, "txtLog")).getText();
	}

	private static JTextField campo(CriarBanco janela, String nome) throws Exception {
		return (JTextField) campoPrivado(janela, nome);
	}

	private static Object campoPrivado(CriarBanco janela, String nome) throws Exception {
		// getDeclaredField finds only fields declared on CriarBanco itself, not inherited ones.
		Field field = CriarBanco.class.getDeclaredField(nome);
		field.setAccessible(true);
		return field.get(janela);
	}

	/**
	 * Searches depth-first through nested containers and returns null when no button has the text,
	 * which makes the caller's doClick throw.
	 */
	private static JButton botao(Container container, String texto) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && texto.equals(((JButton) c).getText())) {
				return (JButton) c;
			}
			if (c instanceof Container) {
				JButton b = botao((Container) c, texto);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
