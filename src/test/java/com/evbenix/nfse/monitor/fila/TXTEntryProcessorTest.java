/*
 * Drives TXTEntryProcessor directly on entries inserted through JPAUtil and checks what each route
 * leaves behind. With USEMAP on, the text becomes unified-layout XML, re-queued as new xml entries
 * sharing the original appMsgId. With it off, the type factory stores NFS-e or a signed
 * cancellation with its workflow directly. The TELNOLIA message type converts and re-queues even
 * with USEMAP off. All tests share one database, its setup rows and one Spring context. processar
 * rewrites USEMAP before every run, so no test depends on the setting another left. Error cases
 * check the exact status and error text saved on the entry.
 */
package com.evbenix.nfse.monitor.fila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbenix.nfse.model.to.CancelamentoNFSeTO;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.nfse.InstalacaoDeTeste;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.QueueMessageType;
import com.evbenix.sped.model.status.QueueStatus;
import com.evbenix.sped.model.to.EntryDocTO;
import com.evbenix.sped.model.to.EntryTO;
import com.telnolia.nfse.impl.config.SpringConfiguration;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.to.WorkflowTO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The TXT intake as InputQueueScanner runs it (TXTEntryProcessor.read), on a database of its own
 * made from criacao_PostgreSQL.sql, with the server's Spring context; the supplier's USEMAP chooses
 * the route.
 */
public class TXTEntryProcessorTest {

	private static final String BANCO = "nfse_txt_test";
	/**
	 * Falls back to the current folder when the build does not set basedir.
	 */
	private static final File BASE = new File(System.getProperty("basedir", "."));
	/**
	 * Unified-layout schema under the project folder; layoutUnico skips validation when it is
	 * absent.
	 */
	private static final File SCHEMA = new File(BASE, "schema/G2KA/v1/layoutUnicoXml_v1.xsd");

	private static String banco;
	private static AnnotationConfigApplicationContext contexto;
	/**
	 * Numbers the queued messages MSG-1, MSG-2 and so on, so reenviadas finds only the XML
	 * re-queued from one entry and not from earlier tests.
	 */
	private static int mensagens;

	@BeforeClass
	public static void instalacao() throws Exception {
		// preparar also writes the persistence.xml for this database, so it must run before the
		// first JPAUtil call and before the context is built.
		banco = InstalacaoDeTeste.preparar(BANCO);
		FileUtils.copyDirectory(new File(BASE, "templates"), new File("templates"));
		// Rows shared by every test: the emitter moves to HOMOLOGACAO. Rule 1 gives
		// NaturezaOperacao the default 1 in group D, and rule 2 masks Complemento in group N. An
		// authorized NFS-e with key CHAVE-RPS-77, RPS and note 77 and series A1 is there for the
		// cancellation tests.
		executar(banco, "update EMITENTE set TPAMB = 'HOMOLOGACAO' where CODEMI = 1",
				"insert into REGRAINTEGRACAO (CODREGRA, GRUPO, TAG, VALORPADRAO, REMOVER, CODEMI) values (1, 'D', 'NaturezaOperacao', '1', false, 1)",
				"insert into REGRAINTEGRACAO (CODREGRA, GRUPO, TAG, MASCARA, REMOVER, CODEMI) values (2, 'N', 'Complemento', '####', false, 1)",
				"insert into NFSE (CHAVE, CODEMI, NUMRPS, SERIE, NUMNFSE, STATUS, QTDIMPRESSOES, TENTEMAIL, RETORNOENVIADO) values ('CHAVE-RPS-77', 1, 77, 'A1', 77, 'AUTORIZADA', 0, 0, false)");
		// Built only after the rows above exist, so configuration the context reads from the
		// database at startup is already in place.
		contexto = new AnnotationConfigApplicationContext(SpringConfiguration.class);
	}

	@AfterClass
	public static void parar() {
		contexto.close();
	}

	private static void executar(String url, String... comandos) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "postgres", ""); Statement st = c.createStatement()) {
			for (String comando : comandos) {
				// Blank commands are skipped instead of being sent to the server.
				if (!comando.trim().isEmpty()) {
					st.execute(comando);
				}
			}
		}
	}

	/**
	 * Puts the text in the input queue as the ERP does, runs it and gives the record back.
	 */
	private static EntryTO processar(String texto, QueueMessageType tipo, boolean mapa) throws Exception {
		return processar(texto, tipo, mapa, "ERP");
	}

	private static EntryTO processar(String texto, QueueMessageType tipo, boolean mapa, String nome) throws Exception {
		// The update has no WHERE, so every supplier row takes the flag, whatever city the text
		// names.
		executar(banco, "update FORNECEDORXSD set USEMAP = " + mapa);
		EntryDocTO doc = new EntryDocTO();
		doc.setMessage(texto.getBytes());
		EntryTO entry = new EntryTO();
		entry.setAppMsgId("MSG-" + (++mensagens));
		entry.setExtension("txt");
		entry.setAppName(nome);
		entry.setType(tipo.getCode());
		// The processor is then run synchronously with run() on this thread, so the entry is final
		// by the time it is reloaded.
		entry.setStatus(QueueStatus.MSG_STATUS_SCHEDULED.getCode());
		entry.setEntryDoc(doc);
		JPAUtil.inserir(entry);
		new TXTEntryProcessor(entry).run();
		// Reloaded by id to see the status, owner, document identifier and error the processor
		// saved, not the in-memory copy.
		return JPAUtil.buscar(EntryTO.class, entry.getId());
	}

	@SuppressWarnings("unchecked")
	private static List<EntryTO> reenviadas(EntryTO entry) {
		// Re-queued entries are recognized by the same appMsgId and the xml extension; ordering by
		// id gives them in creation order, which the tests expect to follow the RPS order in the
		// text.
		return JPAUtil.retornarObjetos("select e from EntryTO e join fetch e.entryDoc where e.appMsgId = :id and e.extension = 'xml' order by e.id",
				new JPAUtil.Parametro("id", entry.getAppMsgId()));
	}

	private static String recurso(String nome) throws Exception {
		return IOUtils.toString(TXTEntryProcessorTest.class.getClassLoader().getResourceAsStream(nome), StandardCharsets.UTF_8);
	}

	/**
	 * The XML the XML intake takes: one RPS of the unified layout, valid against its schema when the
	 * schema is in the tree.
	 */
	private static String layoutUnico(EntryTO xml) throws Exception {
		// Decoded before validation, and returned for content checks whether or not the schema was
		// applied.
		String texto = new String(xml.getEntryDoc().getMessage(), StandardCharsets.UTF_8);
		if (SCHEMA.exists()) {
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(SCHEMA).newValidator()
					.validate(new StreamSource(new ByteArrayInputStream(xml.getEntryDoc().getMessage())));
		}
		return texto;
	}

	@Test
	public void rotaDoMapaConverteOsDoisRpsEReenfileiraNoLayoutUnico() throws Exception {
		EntryTO entry = processar(recurso("txt/dois_rps.txt"), QueueMessageType.MSG_TYPE_NFSE, true);
		assertEquals(QueueStatus.MSG_STATUS_PROCESSED.getCode(), entry.getStatus());
		List<EntryTO> xml = reenviadas(entry);
		assertEquals(2, xml.size());
		String primeiro = layoutUnico(xml.get(0));
		// The first RPS must carry number 101, its CPF taker and phone, and no <E> element may
		// reach the XML.
		assertTrue(primeiro, primeiro.contains("<Numero>101</Numero>") && primeiro.contains("<Cpf>52998224725</Cpf>")
				&& primeiro.contains("<Telefone>987654321</Telefone>") && !primeiro.contains("<E>"));
		String segundo = layoutUnico(xml.get(1));
		assertTrue(segundo, segundo.contains("<Numero>102</Numero>") && segundo.contains("<Cnpj>11444777000161</Cnpj>"));
		// Re-queued entries keep the message type of the original entry.
		assertEquals(QueueMessageType.MSG_TYPE_NFSE.getCode(), xml.get(1).getType());
	}

	@Test
	public void caminhoDaFabricaDeTiposRecebeDuasNFSe() throws Exception {
		EntryTO entry = processar(recurso("txt/dois_rps.txt"), QueueMessageType.MSG_TYPE_NFSE, false);
		assertEquals(entry.getErrorDescription(), QueueStatus.MSG_STATUS_PROCESSED.getCode(), entry.getStatus());
		// The owner is the emitter's CNPJ, the same value InstalacaoDeTeste.CNPJ_EMITENTE inserts.
		assertEquals("11222333000181", entry.getOwnerIdentifier());
		@SuppressWarnings("unchecked")
		List<NFSeTO> nfse = JPAUtil.retornarObjetos("select n from NFSeTO n where n.fila is null and n.numeroDocumento in (101, 102) order by n.numeroDocumento");
		assertEquals(2, nfse.size());
		for (NFSeTO n : nfse) {
			assertEquals("A1", n.getSerie());
		}
		String porCpf = new String(nfse.get(0).getDadosEnvio(), StandardCharsets.UTF_8);
		assertTrue(porCpf, porCpf.startsWith("<?xml") && porCpf.contains("<Rps><InfRps><IdentificacaoRps><Numero>101</Numero>")
				&& porCpf.contains("<CpfCnpj><Cpf>52998224725</Cpf></CpfCnpj>") && porCpf.contains("<Email>maria@cliente.example</Email>"));
		// The mask rule (group N, tag Complemento) leaves the blank field of this RPS empty.
		assertTrue(porCpf, !porCpf.contains("VAZIO"));
		// The taker's e-mail addresses are kept joined by a semicolon, in the order the text gives
		// them.
		assertEquals("maria@cliente.example;contas@cliente.example", nfse.get(0).getEmails());
		// The rule of the emitter (group D, tag NaturezaOperacao, default 1) filled the RPS that had no D record.
		String porCnpj = new String(nfse.get(1).getDadosEnvio(), StandardCharsets.UTF_8);
		assertTrue(porCnpj, porCnpj.contains("<NaturezaOperacao>1</NaturezaOperacao>") && porCnpj.contains("<CpfCnpj><Cnpj>11444777000161</Cnpj></CpfCnpj>")
				&& porCnpj.contains("<Valores><ValorServicos>800.00</ValorServicos>"));
		// The entry's document identifier is the key of the last NFS-e stored, RPS 102, since the
		// list is ordered by number.
		assertEquals(nfse.get(1).getChave(), entry.getDocIdentifier());
	}

	@Test
	public void codigoSiafiComZeroAEsquerdaEscolheOFornecedor() throws Exception {
		// Adds a second city served by supplier 1; the run below succeeds only if the four-digit
		// code with a leading zero resolves to this row and its supplier.
		executar(banco, "insert into PREFEITURA (CODPREF, CODIBGE, NOME, CODFORNECEDOR) values (2, 1302603, 'Manaus', 1)");
		EntryTO entry = processar(recurso("txt/dois_rps.txt").replace("A|3106200", "A|0255"), QueueMessageType.MSG_TYPE_NFSE, true);
		assertEquals(entry.getErrorDescription(), QueueStatus.MSG_STATUS_PROCESSED.getCode(), entry.getStatus());
	}

	@Test
	public void layoutTelnoliaEConvertidoEReenfileirado() throws Exception {
		// USEMAP is off, yet this message type still converts and re-queues, so the route depends
		// on the type as well as on the flag.
		EntryTO entry = processar(recurso("txt/dois_rps.txt"), QueueMessageType.MSG_TYPE_NFSE_TELNOLIA, false);
		assertEquals(QueueStatus.MSG_STATUS_PROCESSED.getCode(), entry.getStatus());
		List<EntryTO> xml = reenviadas(entry);
		assertEquals(2, xml.size());
		assertEquals(QueueMessageType.MSG_TYPE_NFSE_TELNOLIA.getCode(), xml.get(0).getType());
		// The city code from the A record must reach the re-queued XML as its identifier.
		assertTrue(layoutUnico(xml.get(0)).contains("<Identificador>3106200</Identificador>"));
	}

	@Test
	public void cancelamentoTxtNasDuasRotas() throws Exception {
		// The map route re-queues it as an XML cancellation.
		EntryTO entry = processar(recurso("txt/cancelamento.txt"), QueueMessageType.MSG_TYPE_NFSE_CANCEL, true);
		assertEquals(entry.getErrorDescription(), QueueStatus.MSG_STATUS_PROCESSED.getCode(), entry.getStatus());
		// Only the first re-queued entry is read; the cancellation text is expected to yield one.
		String xml = new String(reenviadas(entry).get(0).getEntryDoc().getMessage(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<NumeroNFSE>77</NumeroNFSE>"));

		// The type factory receives it signed, with the workflow that takes it to the city.
		entry = processar(recurso("txt/cancelamento.txt"), QueueMessageType.MSG_TYPE_NFSE_CANCEL, false);
		assertEquals(entry.getErrorDescription(), QueueStatus.MSG_STATUS_PROCESSED.getCode(), entry.getStatus());
		// Looked up by the key of the NFS-e inserted in setup; a run against a database that
		// already holds this cancellation would see the earlier row.
		CancelamentoNFSeTO cancelamento = JPAUtil.buscar(CancelamentoNFSeTO.class, "CHAVE-RPS-77");
		assertEquals(CancelamentoStatus.RECEIVED, cancelamento.getStatus());
		xml = new String(cancelamento.getXmlEnvio(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<Numero>77</Numero>") && xml.contains("Signature"));
		WorkflowTO workflow = (WorkflowTO) JPAUtil.retornarObjeto("select w from WorkflowTO w where w.properties = :chave",
				new JPAUtil.Parametro("chave", "CHAVE-RPS-77"));
		assertEquals(WorkflowProcess.DOCUMENT_CANCEL, workflow.getProcess());

		// Changing the key and numbers to 78 points at an NFS-e that doesn't exist, which must end
		// in error with this exact message.
		entry = processar(recurso("txt/cancelamento.txt").replace("|CHAVE-RPS-77|77|", "|CHAVE-RPS-78|78|"), QueueMessageType.MSG_TYPE_NFSE_CANCEL, false);
		assertEquals(QueueStatus.MSG_STATUS_ERROR.getCode(), entry.getStatus());
		assertEquals("NFS-e nao encontrada para cancelamento.", entry.getErrorDescription());
	}

	@Test
	public void retornoDeSituacaoReconhecidoTerminaProcessadoEODesconhecidoEmErro() throws Exception {
		String xml = "<Envio><Cnpj>11222333000181</Cnpj><InscricaoMunicipal>1234567</InscricaoMunicipal><NumeroNFSE>77</NumeroNFSE></Envio>";
		// The appName, a file name here, decides the outcome: the same XML succeeds as CAN77.xml
		// and is rejected as RET77.xml, with the name in the message.
		EntryTO entry = processar(xml, QueueMessageType.MSG_TYPE_NFSE_STATUS_RETURN, false, "CAN77.xml");
		assertEquals(entry.getErrorDescription(), QueueStatus.MSG_STATUS_PROCESSED.getCode(), entry.getStatus());
		entry = processar(xml, QueueMessageType.MSG_TYPE_NFSE_STATUS_RETURN, false, "RET77.xml");
		assertEquals(QueueStatus.MSG_STATUS_ERROR.getCode(), entry.getStatus());
		assertEquals("Retorno de situacao nao reconhecido: RET77.xml", entry.getErrorDescription());
	}

	@Test
	public void cnpjInvalidoNoTomadorTerminaEmErro() throws Exception {
		// Appending 99 turns the taker's 14-digit CNPJ into 16 digits, which fails the identifier
		// check before anything is stored.
		String texto = recurso("txt/dois_rps.txt").replace("M||11444777000161|", "M||1144477700016199|");
		EntryTO entry = processar(texto, QueueMessageType.MSG_TYPE_NFSE, false);
		assertEquals(QueueStatus.MSG_STATUS_ERROR.getCode(), entry.getStatus());
		assertEquals("Identificador invalido: 1144477700016199", entry.getErrorDescription());
	}

	@Test
	public void registroDesconhecidoTerminaEmErro() throws Exception {
		EntryTO entry = processar(recurso("txt/dois_rps.txt").replace("H|1", "W|1"), QueueMessageType.MSG_TYPE_NFSE, false);
		assertEquals(QueueStatus.MSG_STATUS_ERROR.getCode(), entry.getStatus());
		assertTrue(entry.getErrorDescription(), entry.getErrorDescription().contains("Registro desconhecido na linha 13: W"));
	}

	@Test
	public void reimpressaoTerminaEmErro() throws Exception {
		EntryTO entry = processar(recurso("txt/dois_rps.txt"), QueueMessageType.MSG_TYPE_REPRINT, false);
		assertEquals(QueueStatus.MSG_STATUS_ERROR.getCode(), entry.getStatus());
		// The error text keeps the exception's class name ahead of its message, so the check
		// matches on the full prefix.
		assertTrue(entry.getErrorDescription(), entry.getErrorDescription().startsWith("java.lang.UnsupportedOperationException: Recurso nao implementado"));
	}
}
