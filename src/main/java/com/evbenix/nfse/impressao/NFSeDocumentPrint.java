package com.evbenix.nfse.impressao;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.ConfiguracoesFornecedorXSD;
import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.sped.impressao.DocumentPrint;
import com.evbenix.sped.impressao.PrintMode;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.report.dotmatrix.PrinterType;
import com.evbenix.sped.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NFSeDocumentPrint extends DocumentPrint{
	
	private static final Logger log = Logger.getLogger(NFSeDocumentPrint.class);
	
	private static final String BREAK_LINE = "\r\n";
	
	private static final String CLASSE_IMPRESSAO_UNIFICADO = "com.evbenix.nfse.impressao.NFSeLayoutUnicoDocumentPrint";

	protected Class<? extends DocumentPrint> getDocumentPrintByContext(Map<? extends Object, ? extends Object> contexto) {
		String clazzName = "";
		Emitente emitente = (Emitente) contexto.get("emitente");
		IDocumento documento = (IDocumento)contexto.get("documento");
		Fila filaImpressao = (Fila) contexto.get("filaImpressao");
		Boolean contingencia = (Boolean) contexto.get("contingencia");

		final String printMode = (String) contexto.get("printMode");

		if (emitente != null && documento != null){

			// Se igual a true, o municipio pode imprimir NFSe (padrao IPM ou autorizado no cache)
			Boolean podeImprimirNFSe = verificaImpressaoNFSe(emitente);

			// Verifica se a fila e de contingencia automatica
			// caso seja vai ser imprimido somente RPS
			Boolean filaImprimeSomenteRps = filaImpressao != null && filaImpressao.isContingenciaAutomatica();

			// Define se configuração de integração offline mesmo quando status válidos
			Boolean utilizaIntegracaoOffLine = documento.getEmitente().getParametro().isIntegracaoOffLine();

			// Se verdadeiro, a contigência foi forçada pela tela de imprimir
			Boolean contingenciaForcadaPelaTela = contingencia != null && contingencia;

			// Para este municipio a integracao offline nao e considerada na escolha do layout
			if (String.valueOf(emitente.getCodigoMunicipio()).equals("4205407")) {
				utilizaIntegracaoOffLine = false;
			}

			// Verifica se o municipio utiliza o padrao IPM
			String propIpm = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(), "PADRAO");
			// Surrounding whitespace and letter case are ignored, so " ipm " counts as IPM.
			Boolean isIpm = propIpm != null && !propIpm.trim().isEmpty() && propIpm.trim().equalsIgnoreCase("IPM");

			//Se o useMap for true devemos utilizar o nfseLayoutUnicoDocumentPrint
			Prefeitura prefeitura = AbstractNFSeDAOFactory.getFactory()
					.getPrefeituraDAO().retornaPrefeituraByCodigoIBGE(emitente.getCodigoMunicipio());
			boolean useMap = false;
			if(prefeitura != null){
				useMap = prefeitura.getFornecedorXsd().getUsemap();
			}

			// A useMap provider or the LAYOUT_UNICO print mode selects the unified layout before
			// any status, contingency or IPM rule is checked.
			if(useMap == true || PrintMode.LAYOUT_UNICO.toString().equals(printMode)){
				clazzName = NFSeDocumentPrint.CLASSE_IMPRESSAO_UNIFICADO;

			} else if( (!(documento.getStatus() == DocumentoStatus.AUTORIZADA ||
					documento.getStatus() == DocumentoStatus.CANCELADO) ||

					// Porem verifica se for impresso em lote e o documento está atualmente nesse status entao devemos imprimir RPS.
					(documento.getFila().isImpressaoDocumentoEmLote() &&
							documento.getStatus() == DocumentoStatus.EM_LOTE)
					|| contingenciaForcadaPelaTela || filaImprimeSomenteRps || !podeImprimirNFSe || utilizaIntegracaoOffLine) && !isIpm) {

				// RPS is printed when the document is not authorized or cancelled, is EM_LOTE in a
				// batch-print queue, or when contingency is forced, the queue is automatic
				// contingency, the municipality is not authorized, or offline integration is on.
				// IPM municipalities never reach this branch.
				clazzName = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(),
						"DOCUMENT_RPS_PRINT_CLASS");
				clazzName = modificaDocumentRpsPrintMunicipiosMudaramPadrao(clazzName, documento);

			} else {
				clazzName = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(),
						"DOCUMENT_PRINT_CLASS");
				clazzName = modificaDocumentPrintMunicipiosMudaramPadrao(clazzName, documento);
			}
		} else {
			// With no emitente or documento, the class name comes only from the context map.
			clazzName = (String)contexto.get("DOCUMENT_PRINT_CLASS_NAME");
			log.error("N\u00ef\u00bf\u00bdo foi encontrado o emitente, buscou o DOCUMENT_PRINT_CLASS_NAME : " + clazzName);
		}

		// A null or empty name, or an unknown class, falls back to this class. The cast is
		// unchecked, so a configured name must be a DocumentPrint subclass.
		if (clazzName != null && !clazzName.equals("")) {
            try {
                return  (Class<? extends DocumentPrint>) Class.forName(clazzName);
            } catch (ClassNotFoundException e) {
                log.error(e.getMessage(),e);
                return this.getClass();
            }
        }

        log.debug("DocumentPrint n\u00ef\u00bf\u00bdo encontrada para emitente: " + emitente + ". Ser\u00ef\u00bf\u00bd utilizado o padr\u00ef\u00bf\u00bdo");
        return this.getClass();
	}
	
	/**
	 * Metodo para sinalizar os municipios que mudaram o padrao de layout.
	 * Quando o documento segue o padrao Apucarana (raiz NOTA), a nota sera
	 * representada pelo document print do Assessor Publico.
	 *
	 * @param clazzName
	 * @param documento
	 * @return
	 */
	private String modificaDocumentPrintMunicipiosMudaramPadrao(String clazzName, IDocumento documento) {
		// When the Apucarana rule matches, the configured class name is discarded.
		if(verificaMudancaPadraoApucarana(documento)) {
			clazzName="com.evbenix.nfse.assessor.publico.impressao.NFSeAssessorPublicoDocumentPrint";
		}
		return clazzName;

	}

	/**
	 * Metodo para sinalizar os municipios que mudaram o padrao de layout RPS.
	 * Quando o documento segue o padrao Apucarana (raiz NOTA), o RPS sera
	 * representado pelo document print de RPS do Assessor Publico.
	 *
	 * @param clazzName
	 * @param documento
	 * @return
	 */
	private String modificaDocumentRpsPrintMunicipiosMudaramPadrao(String clazzName, IDocumento documento) {
		if(verificaMudancaPadraoApucarana(documento)) {
			clazzName = "com.evbenix.nfse.assessor.publico.impressao.rps.RPSAssessorPublicoDocumentPrint";
		}
		return clazzName;

	}

	/**
	 * Metodo para verificar se o documento segue o padrao Apucarana.
	 * Verifica se a raiz do XML de envio e NOTA e se o emitente e do municipio de Apucarana.
	 *
	 * @param documento
	 * @return
	 */
	private boolean verificaMudancaPadraoApucarana(IDocumento documento) {
		Emitente emitente = documento.getEmitente();
		Integer codigoMunicipioApucarana = 4101408;

		try {
			// External entities and DTDs are disabled, so parsing dadosEnvio never loads outside
			// resources.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document documentoXmlEnvio = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(documento.getDadosEnvio()));

			// Both conditions must hold: the root element is NOTA and the emitente is 4101408. Any
			// parse failure, including missing dadosEnvio, ends in false through the catch.
			if (!"NOTA".equals(documentoXmlEnvio.getDocumentElement().getNodeName())
					|| !codigoMunicipioApucarana.equals(emitente.getCodigoMunicipio())) {
				return false;
			}

			return true;
		} catch (Exception e) {
			log.error("Erro ao verificar xml do padr\u00ef\u00bf\u00bdo Apucarana", e);
			return false;
		}

	}

	/**
	 * Verifica se o municipio deve imprimir NFSe
	 *
	 * @param emitente
	 * @return
	 */
	private Boolean verificaImpressaoNFSe(Emitente emitente) {
		// Caso a propriedade do municipio seja nula considera-se como nao utilizando NFSe
		String codigoIBGeCidade = String.valueOf(emitente.getCodigoMunicipio());
		// Municipios do padrao IPM sempre imprimem NFSe
		String propIpm = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(), "PADRAO");
		if (propIpm != null && !propIpm.trim().isEmpty() && propIpm.trim().equalsIgnoreCase("IPM")) {
			return true;
		}

		String propriedade = ConfigCache.INSTANCE.getString("AUTORIZA_IMPRESSAO_NFSE_" +
				codigoIBGeCidade);

		// Boolean.valueOf is true only for "true", in any case. A missing or other value denies
		// printing.
		if(propriedade != null && Boolean.valueOf(propriedade)) {
			return true;
		}

		return false;
	}

	/**
	 * Both orientations use the same portrait template.
	 */
	protected String getModeloPaisagem(PrinterType printerType) {
		return "/ModeloDanfseRetratoAbrasf.jasper";
	}

	protected String getModeloRetrato(PrinterType printerType) {
		return "/ModeloDanfseRetratoAbrasf.jasper";
	}

	protected String getRecordPath() {
		return "/CompNfse/Nfse/InfNfse";
	}

	public String getTpImp(Document doc){
		// The value is fixed and does not depend on doc.
		return "2";
	}

	@Override
	public String getTpAmb(Document doc) {
		return "1";
	}

	@Override
	public void generate(Document doc, Map<String, Object> params, DocumentPrint.Orientacao orientation, String reportPath, PrinterType printerType) {
		try {
			// The wildcard matches every direct child of InfNfse that has Contato/Telefone.
			NodeList telefones = XPathAPI.selectNodeList(doc.getDocumentElement(), "/CompNfse/Nfse/InfNfse/*/Contato/Telefone");
			for (int i = 0; i < telefones.getLength(); i++) {
				Node nodo = telefones.item(i);
				String telefone = nodo.getTextContent();
				// Only 10-character values are reformatted, for example "4833334444" becomes "(48)
				// 3333-4444" and "0800123456" becomes "(0800) 1-23456". Other lengths are written
				// back unchanged.
				if (telefone.length() == 10) {
					if (telefone.startsWith("0800") || telefone.startsWith("0300"))
						telefone = "(" + telefone.substring(0, 4) + ") " + telefone.substring(4, 5) + "-"
								+ telefone.substring(5);
					else
						telefone = "(" + telefone.substring(0, 2) + ") " + telefone.substring(2, 6) + "-"
								+ telefone.substring(6);
				}
				nodo.setTextContent(telefone);
			}

			Node outrasInf = XPathAPI.selectSingleNode(doc.getDocumentElement(),
					"/CompNfse/Nfse/InfNfse/OutrasInformacoes");
			if (outrasInf != null) {
				outrasInf.setTextContent(StringUtil.convert(outrasInf.getTextContent()));
			}

			// Break replacement runs after OutrasInformacoes is converted and before the report is
			// filled. The overload with recordPath applies only this step, not the phone
			// formatting.
			adicionarQuebraLinhaImpressao(doc, params);
		} catch (Exception e) {
			// Any XPath or conversion error stops printing here, so super.generate is not called.
			throw new RuntimeException(e);
		}
		super.generate(doc, params, orientation, reportPath, printerType);

	}

	@Override
	public void generate(final Document doc, final Map<String, Object> params, final DocumentPrint.Orientacao orientation, final String reportPath, final PrinterType printerType, String recordPath) {
		adicionarQuebraLinhaImpressao(doc, params);
		super.generate(doc, params, orientation, reportPath, printerType, recordPath);
	}

	/**
	 * Substitui nos nodes configurados as strings de quebra de linha
	 * (do fornecedor do municipio, sua forma sem escape XML e a do ConfigCache)
	 * pela quebra de linha da impressao do DANFSE: "\r\n"
	 *
	 * @param doc
	 * @param params
	 */
	protected void adicionarQuebraLinhaImpressao(Document doc, Map<String, Object> params){
		// CODIGO_MUNICIPIO must be an Integer in params, or the cast fails.
		Integer codigoMunicipio = (Integer) params.get("CODIGO_MUNICIPIO");

		// Quebra de linha que a prefeitura manda segundo o modelo do ws.
		String quebraLinhaPrefeitura = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(codigoMunicipio, "QUEBRA_LINHA");

		// Algumas prefeituras mandam a quebra escapada em XML, ex: &#10;
		String quebraLinhaSemEscape = StringEscapeUtils.unescapeXml(quebraLinhaPrefeitura);

		// Quebra de linha configurada no ConfigCache
		String quebraLinhaG2KA = ConfigCache.INSTANCE.getString("QUEBRA_LINHA_DANFSE");

		for (String nodeName : getNomeDosNodesQuebraLinha()) {
			NodeList listaNodes = doc.getElementsByTagName(nodeName);
			if (listaNodes != null && listaNodes.getLength() > 0) {
				for (int i = 0; i < listaNodes.getLength(); i++) {
					Node node = listaNodes.item(i);
					// Blank separators are skipped, because replacing an empty string would insert
					// a break between every character.
					if(StringUtils.isNotBlank(quebraLinhaPrefeitura)){
						node.setTextContent(node.getTextContent().replace(BREAK_LINE, quebraLinhaPrefeitura).replace(quebraLinhaPrefeitura, BREAK_LINE));
					}
					// The escaped form is replaced first, then its unescaped form, then the cache
					// value. A null provider value stays null after unescaping and is skipped. Each
					// pass first turns the breaks already written back into its separator, so a
					// separator inside "\r\n" is not replaced twice.
					if(StringUtils.isNotBlank(quebraLinhaSemEscape)) {
						node.setTextContent(node.getTextContent().replace(BREAK_LINE, quebraLinhaSemEscape).replace(quebraLinhaSemEscape, BREAK_LINE));
					}
					if(StringUtils.isNotBlank(quebraLinhaG2KA)) {
						node.setTextContent(node.getTextContent().replace(BREAK_LINE, quebraLinhaG2KA).replace(quebraLinhaG2KA, BREAK_LINE));
					}
				}
			}
		}
	}

	// Nomes dos nodes que recebem a quebra de linha; subclasses podem sobrescrever
	protected String[] getNomeDosNodesQuebraLinha() {
		// Only Discriminacao receives line breaks by default.
		return new String[]{"Discriminacao"};
	}

	@Override
	protected String getNameRepor(Orientacao orientation, PrinterType printerType) {
		String filePath = super.getNameRepor(orientation, printerType);

		// A ModeloReport entry in the map replaces the path the superclass chose.
		if(getMap().get("ModeloReport") !=null){
			filePath = (String) getMap().get("ModeloReport");
		}
		return filePath;
	}

}
