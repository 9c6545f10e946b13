/*
 * A Swing window for setting up the database connection: the user picks one of four database kinds
 * and enters user, password, host and port, and a JDBC URL is built against the fixed instance
 * "nfse". From there it can test a connection, run a bundled SQL creation script one statement at
 * a time, and write the URL, credentials, driver and dialect into META-INF/persistence.xml. It can
 * also start or stop a Windows service through net commands. selecionarBanco fills the shared
 * fields driver, dialect, baseURL, script and porta, which the other actions read, so it must run
 * first; main calls it once and the combo box calls it on every change.
 */
package com.evbenix.nfse.script;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CriarBanco extends JFrame {
	
	private static Logger LOGGER = Logger.getLogger(CriarBanco.class);

	/**
	 * JDBC driver class name, loaded by getConnection and written to persistence.xml; null until
	 * selecionarBanco runs.
	 */
	private String driver;
	private String dialect;
	/**
	 * Port used in the URL: set to the chosen database's default by selecionarBanco and replaced
	 * with the port field's text on each key release there.
	 */
	private String porta;
	/**
	 * Script file name, looked up under criacao/ on the context class path by criarEstrutura.
	 */
	private String script;
	/**
	 * Third argument of every URL format, the database or SID the URL points at.
	 */
	private final String instancia = "nfse";
	/**
	 * Format string with three %s slots for host, port and instance; it must be set by
	 * selecionarBanco before atualizaURL runs.
	 */
	private String baseURL = null;

	private static final long serialVersionUID = 3940564360970782681L;
	private JTextField txtUsuario;
	private JTextField txtSenha;
	private JTextField txtHost;
	private JTextField txtURL;
	private JComboBox cmbBanco;
	private JTextField txtPorta;
	private JTextArea txtLog;

	/**
	 * Create the frame.
	 */
	public CriarBanco() {
		getContentPane().setLayout(new BorderLayout(0, 0));

		setTitle("Configurador G2KA NFSe");
		setAlwaysOnTop(true);

		setSize(488, 491);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JPanel panel = new JPanel();

		panel.setLayout(new BorderLayout(0, 0));
		panel.setSize(200, 200);
		panel.setMinimumSize(new Dimension(200, 200));

		getContentPane().add(panel, BorderLayout.CENTER);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(0, 0, 671, 28);
		panel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setViewportBorder(new BevelBorder(BevelBorder.LOWERED,
				null, null, null, null));
		txtLog = new JTextArea();
		scrollPane.setViewportView(txtLog);

		JPanel formPanel = new JPanel();
		formPanel.setPreferredSize(new Dimension(200, 250));
		// Null layout, so each child is placed only by its own setBounds coordinates.
		formPanel.setLayout(null);
		panel.add(formPanel, BorderLayout.NORTH);

		JLabel lblBancoDeDados = new JLabel("Banco de dados");
		lblBancoDeDados.setBounds(10, 39, 91, 14);
		formPanel.add(lblBancoDeDados);

		cmbBanco = new JComboBox<String>();
		cmbBanco.setBounds(116, 36, 195, 20);
		formPanel.add(cmbBanco);
		cmbBanco.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				selecionarBanco();
			}
		});
		cmbBanco.setModel(new DefaultComboBoxModel<String>(new String[] {
				"Oracle", "Microsoft SQL Server", "Postgre SQL Server",
				"MySQL" }));

		JLabel lblUsuario = new JLabel("Usuário");
		lblUsuario.setBounds(10, 67, 46, 14);
		formPanel.add(lblUsuario);

		txtUsuario = new JTextField();
		txtUsuario.setBounds(116, 64, 195, 20);
		formPanel.add(txtUsuario);
		txtUsuario.setColumns(10);
		txtUsuario.setText("nfse");

		JLabel lblSenha = new JLabel("Senha");
		lblSenha.setBounds(10, 93, 46, 14);
		formPanel.add(lblSenha);

		txtSenha = new JTextField();
		txtSenha.setBounds(116, 90, 196, 20);
		formPanel.add(txtSenha);
		txtSenha.setColumns(10);
		txtSenha.setText("nfse");

		JLabel lblHost = new JLabel("Host");
		lblHost.setBounds(10, 121, 46, 14);
		formPanel.add(lblHost);

		txtHost = new JTextField();
		txtHost.setBounds(116, 118, 195, 20);
		formPanel.add(txtHost);
		// Rebuilds the URL on every key release, which overwrites any hand edit made in the URL
		// field.
		txtHost.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atualizaURL();
			}
		});
		txtHost.setColumns(10);
		txtHost.setText("localhost");

		JLabel lblPorta = new JLabel("Porta");
		lblPorta.setBounds(10, 152, 91, 14);
		formPanel.add(lblPorta);

		txtPorta = new JTextField();
		txtPorta.setBounds(116, 146, 78, 20);
		formPanel.add(txtPorta);
		txtPorta.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The port is copied into the field first because atualizaURL reads porta, not the
				// text box.
				porta = txtPorta.getText();
				atualizaURL();
			}
		});

		txtPorta.setColumns(10);

		JLabel lblUrlDeConexao = new JLabel("URL de Conexão");
		lblUrlDeConexao.setBounds(10, 177, 91, 14);
		formPanel.add(lblUrlDeConexao);

		txtURL = new JTextField();
		txtURL.setBounds(116, 174, 195, 20);
		formPanel.add(txtURL);
		// Stays editable; getConnection and gravarConfiguracao use whatever text it holds, hand
		// edits included.
		txtURL.setColumns(10);

		JButton btnTestarConexao = new JButton("Testar conexão");
		btnTestarConexao.setBounds(332, 35, 114, 23);
		formPanel.add(btnTestarConexao);

		JButton btnCriarEstrutura = new JButton("Criar Estrutura");
		btnCriarEstrutura.setBounds(332, 62, 114, 23);
		formPanel.add(btnCriarEstrutura);

		JButton btnGravarConfig = new JButton("Gravar config.");
		btnGravarConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				gravarConfiguracao();
			}
		});
		btnGravarConfig.setBounds(331, 90, 114, 23);
		formPanel.add(btnGravarConfig);
		
		JButton btnIniciarServico = new JButton("Iniciar Serviço");
		btnIniciarServico.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iniciarServico();
			}
		});
		btnIniciarServico.setBounds(331, 118, 114, 23);
		formPanel.add(btnIniciarServico);
		
		JButton btnPararServico = new JButton("Parar Serviço");
		btnPararServico.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pararServico();
			}
		});
		btnPararServico.setBounds(331, 146, 114, 23);
		formPanel.add(btnPararServico);
		btnCriarEstrutura.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				criarEstrutura();
			}
		});

		btnTestarConexao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				testarConexao();
			}
		});

		setLocationRelativeTo(null);
	}

	public static void main(String[] args) throws Exception {
		// Set before the frame is built so its components take the system look.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		CriarBanco criarBanco = new CriarBanco();
		criarBanco.setVisible(true);
		// Fills driver, URL and port for the entry selected at start, the first one, Oracle.
		criarBanco.selecionarBanco();
	}

	private void selecionarBanco() {
		// Indices follow the model order: 0 Oracle, 1 SQL Server, 2 PostgreSQL, 3 MySQL; any other
		// index keeps the previous values.
		switch (cmbBanco.getSelectedIndex()) {
		case 0:
			driver = "oracle.jdbc.driver.OracleDriver";
			dialect = "org.hibernate.dialect.Oracle10gDialect";
			// The Oracle thin form joins host, port and SID with colons, e.g.
			// jdbc:oracle:thin:@localhost:1521:nfse, while the other three put a slash before the
			// database name.
			baseURL = "jdbc:oracle:thin:@%s:%s:%s";
			script = "criacao_Oracle.sql";
			porta = "1521";
			break;
		case 1:
			driver = "net.sourceforge.jtds.jdbc.Driver";
			dialect = "org.hibernate.dialect.SQLServerDialect";
			baseURL = "jdbc:jtds:sqlserver://%s:%s/%s";
			script = "criacao_SQLServer.sql";
			porta = "1433";
			break;
		case 2:
			driver = "org.postgresql.Driver";
			dialect = "org.hibernate.dialect.PostgreSQLDialect";
			baseURL = "jdbc:postgresql://%s:%s/%s";
			porta = "5432";
			script = "criacao_PostgreSQL.sql";
			break;
		case 3:
			driver = "com.mysql.jdbc.Driver";
			dialect = "org.hibernate.dialect.MySQLDialect";
			porta = "3306";
			script = "criacao_MySQL.sql";
			baseURL = "jdbc:mysql://%s:%s/%s";
			break;

		default:
			break;
		}
		// Both the URL and the port field take porta, so choosing a database discards any port
		// typed before.
		atualizaURL();
		atualizarCampos();
	}

	private void atualizarCampos() {
		txtPorta.setText(porta);
	}

	private void atualizaURL() {
		String host = txtHost.getText();
		String url = String.format(baseURL, host, porta, instancia);
		txtURL.setText(url);
	}

	/**
	 * Opens and closes a connection only to prove it works; success shows as getConnection's two
	 * log lines, a driver failure as a dialog and an SQL failure in the log area.
	 */
	private void testarConexao() {
		try {
			Connection connection = getConnection();
			connection.close();
		} catch (ClassNotFoundException e) {
			JOptionPane.showMessageDialog(this,
					"Não é possível carregar o driver do banco de dados");
			LOGGER.error(e.getMessage(), e);
		} catch (SQLException e) {
			log("Erro ao testar conexão: " + e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	private Connection getConnection() throws ClassNotFoundException,
			SQLException {
		// Loading the class by name lets the driver register with DriverManager before the
		// connection is asked for.
		Class.forName(driver);
		log("Driver carregado com sucesso");

		String url = txtURL.getText();
		String user = txtUsuario.getText();
		String password = txtSenha.getText();

		// The caller owns the returned connection and must close it.
		Connection c = DriverManager.getConnection(url, user, password);
		log("Conexão estabelecida com sucesso");
		return c;
	}

	private void log(String message) {
		// Each message ends with CRLF so the log area shows one message per line.
		txtLog.append(message + "\r\n");
	}

	private void criarEstrutura() {
		try {
			InputStream resourceAsStream = Thread.currentThread()
					.getContextClassLoader()
					.getResourceAsStream("criacao/" + script);
			
			// getResourceAsStream gives null for a missing resource; the exception here is caught
			// below and reported in the log area.
			if(resourceAsStream == null){
				throw new IllegalStateException("Arquivo de script não encontrado");
			}

			BufferedReader buffer = new BufferedReader(
					new InputStreamReader(resourceAsStream,Charset.forName("ISO-8859-1")));
			StringBuilder builder = new StringBuilder();
			String line = buffer.readLine();
			// Each line is joined with a newline so the SQL Server GO pattern below can match a
			// line start.
			do {
				builder.append(line).append("\n");
			} while ((line = buffer.readLine()) != null);

			String script = builder.toString();
			String[] scripts = null;

			// SQL Server scripts separate batches with GO
			if (cmbBanco.getSelectedIndex() == 1) {
				// Example: ")\nGO\nCREATE" becomes ");\nCREATE"; the next replace turns "x\n\nGO"
				// (now "x\n;") into "x;", keeping the newline out of the statement end.
				script = script.replaceAll("[\n][Gg][Oo]", ";");
				script = script.replaceAll("\n;", ";");
			}
			// Splits on every semicolon, so the scripts must use semicolons only to end
			// statements.
			scripts = script.split(";");

			Connection c = getConnection();
			try {
				Statement st = c.createStatement();

				// Each statement runs on its own; a failure is logged and the loop goes on, so the
				// rest of the script still runs.
				for (String comando : scripts) {
					try {
						log("Executando: " + comando);
						st.execute(comando);
					} catch (Exception e) {
						log(e.getMessage());
						LOGGER.error(e.getMessage(), e);
					}
				}
				st.close();
			} finally {
				// Runs even when creating or running statements throws, so the connection is
				// closed on every path once opened.
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			log("Erro: " + e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	private void gravarConfiguracao() {
		try {
			// The path is relative to the working directory, not the class path, so the tool must
			// be started from the folder holding META-INF.
			InputStream is = new FileInputStream("META-INF/persistence.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities are neither loaded nor expanded while the file is parsed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc = builder.parse(is);
			is.close();

			// Each query returns the value attribute of the first property with that name; item(0)
			// gives null when the property is absent, so the file must hold all five properties.
			Node url = XPathAPI.selectNodeList(doc,
					"*//persistence-unit/properties/property[@name='hibernate.connection.url']/@value").item(0);
			Node user = XPathAPI.selectNodeList(doc,
					"*//persistence-unit/properties/property[@name='hibernate.connection.username']/@value").item(0);
			Node password = XPathAPI.selectNodeList(doc,
					"*//persistence-unit/properties/property[@name='hibernate.connection.password']/@value").item(0);
			Node driver = XPathAPI.selectNodeList(doc,
					"*//persistence-unit/properties/property[@name='hibernate.connection.driver_class']/@value").item(0);
			Node dialect = XPathAPI.selectNodeList(doc,
					"*//persistence-unit/properties/property[@name='hibernate.dialect']/@value").item(0);

			// setTextContent on an attribute node replaces the attribute's value.
			url.setTextContent(txtURL.getText());
			user.setTextContent(txtUsuario.getText());
			password.setTextContent(txtSenha.getText());
			driver.setTextContent(this.driver);
			dialect.setTextContent(this.dialect);

			File file = new File("META-INF/persistence.xml");
			System.out.println(file.getAbsolutePath());
			// The whole file is rewritten in place from the edited document.
			FileOutputStream fos = new FileOutputStream(file);
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(fos);
			transformer.transform(source, result);
			fos.close();
			
			int resposta = JOptionPane.showConfirmDialog(this, "Configuração gravada com sucesso, deseja iniciar o serviço?","Confirmação",JOptionPane.YES_NO_OPTION);
			if(resposta == JOptionPane.YES_OPTION){
				// Stopping first, and waiting for it, lets the start pick up the new
				// configuration.
				pararServico();
				iniciarServico();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "Erro ao gravar configuração: "
					+ e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void iniciarServico(){
		try {
			// exec does not wait, and the command's output and exit code are not read, so the user
			// sees no result of the start.
			Runtime.getRuntime().exec("net start \"G2KA NFSe Server\"");
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void pararServico(){
		try {
			// Waits for the service to stop, so that a start right after it finds it stopped.
			Runtime.getRuntime().exec("net stop \"G2KA NFSe Server\"").waitFor();
		} catch (IOException | InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
