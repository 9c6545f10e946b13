/*
 * Embeddable group of per-emitter settings: the environment, schema package, HTTP method, one
 * return script and one return URL per outcome (authorized, rejected, denied, cancelled, and
 * errors generating the sending or the cancellation file), EDI identifiers, the two return modes
 * and the ERP database connection. Every property starts null and is mapped through its getter to
 * its own column.
 */
package com.evbenix.sped.model;

import com.evbenix.sped.model.status.TipoAmbiente;
import com.evbenix.sped.model.status.TipoRetornoCancelamento;
import com.evbenix.sped.model.status.TipoRetornoDocumento;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Settings of an emitter: its environment, its schema package and how results are returned to its ERP.
 * Kept in the emitter's own row.
 */
@Embeddable
public class ParametroEmitente implements Serializable {

	/**
	 * Fixed at 1L, so Java serialization will not notice field changes on its own; keep it in mind
	 * when adding or removing fields.
	 */
	private static final long serialVersionUID = 1L;

	private TipoAmbiente tipoAmbiente;
	private String schemaPackage;
	private String metodoRequisicaoHttp;
	/**
	 * One script per outcome, in the same order as the six URL fields below, so a new outcome
	 * needs a field, a getter and setter pair and a column in both groups.
	 */
	private String scriptRetornoAutorizada;
	private String scriptRetornoRejeitada;
	private String scriptRetornoDenegada;
	private String scriptRetornoCancelada;
	private String scriptErroGeracaoArquivoEnvio;
	private String scriptErroGeracaoArquivoCancelamento;
	/**
	 * URL counterparts of the six scripts above, outcome for outcome.
	 */
	private String urlRetornoAutorizada;
	private String urlRetornoRejeitada;
	private String urlRetornoDenegada;
	private String urlRetornoCancelada;
	private String urlErroGeracaoArquivoEnvio;
	private String urlErroGeracaoArquivoCancelamento;
	/**
	 * EDI identifiers kept as text; cnpjEdi is a String while Emitente gives its CNPJ as a Long,
	 * so comparing the two needs a conversion.
	 */
	private String cnpjEdi;
	private String tipoDocumentoEmissaoEdi;
	private String tipoDocumentoCancelamentoEdi;
	private TipoRetornoDocumento tipoRetornoDocumento;
	private TipoRetornoCancelamento tipoRetornoCancelamento;
	/**
	 * Connection settings for the ERP database: URL, user and password, each a plain String
	 * column.
	 */
	private String urlErp;
	private String usuarioErp;
	private String senhaErp;

	/**
	 * The column holds the constant name, not the numeric code, so PRODUCAO is stored as the text
	 * PRODUCAO rather than 1; renaming a TipoAmbiente constant leaves existing rows unreadable,
	 * while reordering constants or changing their codes does not.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TPAMB")
	public TipoAmbiente getTipoAmbiente() {
		return tipoAmbiente;
	}

	public void setTipoAmbiente(TipoAmbiente tipoAmbiente) {
		this.tipoAmbiente = tipoAmbiente;
	}

	/**
	 * Free text; nothing in this class checks that the package exists.
	 */
	@Column(name = "SCHEMAPKG")
	public String getSchemaPackage() {
		return schemaPackage;
	}

	public void setSchemaPackage(String schemaPackage) {
		this.schemaPackage = schemaPackage;
	}

	/**
	 * Stored as free text rather than an enum, so no spelling or case is enforced and whatever is
	 * written reaches readers unchanged.
	 */
	@Column(name = "METODOHTTP")
	public String getMetodoRequisicaoHttp() {
		return metodoRequisicaoHttp;
	}

	public void setMetodoRequisicaoHttp(String metodoRequisicaoHttp) {
		this.metodoRequisicaoHttp = metodoRequisicaoHttp;
	}

	@Column(name = "SCRAUTORIZADA")
	public String getScriptRetornoAutorizada() {
		return scriptRetornoAutorizada;
	}

	public void setScriptRetornoAutorizada(String scriptRetornoAutorizada) {
		this.scriptRetornoAutorizada = scriptRetornoAutorizada;
	}

	@Column(name = "SCRREJEITADA")
	public String getScriptRetornoRejeitada() {
		return scriptRetornoRejeitada;
	}

	public void setScriptRetornoRejeitada(String scriptRetornoRejeitada) {
		this.scriptRetornoRejeitada = scriptRetornoRejeitada;
	}

	@Column(name = "SCRDENEGADA")
	public String getScriptRetornoDenegada() {
		return scriptRetornoDenegada;
	}

	public void setScriptRetornoDenegada(String scriptRetornoDenegada) {
		this.scriptRetornoDenegada = scriptRetornoDenegada;
	}

	@Column(name = "SCRCANCELADA")
	public String getScriptRetornoCancelada() {
		return scriptRetornoCancelada;
	}

	public void setScriptRetornoCancelada(String scriptRetornoCancelada) {
		this.scriptRetornoCancelada = scriptRetornoCancelada;
	}

	/**
	 * The two error scripts cover failures generating the sending file and the cancellation file,
	 * apart from the four outcome scripts above.
	 */
	@Column(name = "SCRERROENVIO")
	public String getScriptErroGeracaoArquivoEnvio() {
		return scriptErroGeracaoArquivoEnvio;
	}

	public void setScriptErroGeracaoArquivoEnvio(String scriptErroGeracaoArquivoEnvio) {
		this.scriptErroGeracaoArquivoEnvio = scriptErroGeracaoArquivoEnvio;
	}

	@Column(name = "SCRERROCANC")
	public String getScriptErroGeracaoArquivoCancelamento() {
		return scriptErroGeracaoArquivoCancelamento;
	}

	public void setScriptErroGeracaoArquivoCancelamento(String scriptErroGeracaoArquivoCancelamento) {
		this.scriptErroGeracaoArquivoCancelamento = scriptErroGeracaoArquivoCancelamento;
	}

	@Column(name = "URLAUTORIZADA")
	public String getUrlRetornoAutorizada() {
		return urlRetornoAutorizada;
	}

	public void setUrlRetornoAutorizada(String urlRetornoAutorizada) {
		this.urlRetornoAutorizada = urlRetornoAutorizada;
	}

	@Column(name = "URLREJEITADA")
	public String getUrlRetornoRejeitada() {
		return urlRetornoRejeitada;
	}

	public void setUrlRetornoRejeitada(String urlRetornoRejeitada) {
		this.urlRetornoRejeitada = urlRetornoRejeitada;
	}

	@Column(name = "URLDENEGADA")
	public String getUrlRetornoDenegada() {
		return urlRetornoDenegada;
	}

	public void setUrlRetornoDenegada(String urlRetornoDenegada) {
		this.urlRetornoDenegada = urlRetornoDenegada;
	}

	@Column(name = "URLCANCELADA")
	public String getUrlRetornoCancelada() {
		return urlRetornoCancelada;
	}

	public void setUrlRetornoCancelada(String urlRetornoCancelada) {
		this.urlRetornoCancelada = urlRetornoCancelada;
	}

	@Column(name = "URLERROENVIO")
	public String getUrlErroGeracaoArquivoEnvio() {
		return urlErroGeracaoArquivoEnvio;
	}

	public void setUrlErroGeracaoArquivoEnvio(String urlErroGeracaoArquivoEnvio) {
		this.urlErroGeracaoArquivoEnvio = urlErroGeracaoArquivoEnvio;
	}

	@Column(name = "URLERROCANC")
	public String getUrlErroGeracaoArquivoCancelamento() {
		return urlErroGeracaoArquivoCancelamento;
	}

	public void setUrlErroGeracaoArquivoCancelamento(String urlErroGeracaoArquivoCancelamento) {
		this.urlErroGeracaoArquivoCancelamento = urlErroGeracaoArquivoCancelamento;
	}

	@Column(name = "CNPJEDI")
	public String getCnpjEdi() {
		return cnpjEdi;
	}

	public void setCnpjEdi(String cnpjEdi) {
		this.cnpjEdi = cnpjEdi;
	}

	/**
	 * Document-type codes for EDI, one for issuance and one for cancellation, both kept as text.
	 */
	@Column(name = "TPDOCEMISSAOEDI")
	public String getTipoDocumentoEmissaoEdi() {
		return tipoDocumentoEmissaoEdi;
	}

	public void setTipoDocumentoEmissaoEdi(String tipoDocumentoEmissaoEdi) {
		this.tipoDocumentoEmissaoEdi = tipoDocumentoEmissaoEdi;
	}

	@Column(name = "TPDOCCANCEDI")
	public String getTipoDocumentoCancelamentoEdi() {
		return tipoDocumentoCancelamentoEdi;
	}

	public void setTipoDocumentoCancelamentoEdi(String tipoDocumentoCancelamentoEdi) {
		this.tipoDocumentoCancelamentoEdi = tipoDocumentoCancelamentoEdi;
	}

	/**
	 * How the results of the RPS go back to the ERP; none is an XML file.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TPRETDOC")
	public TipoRetornoDocumento getTipoRetornoDocumento() {
		// Stored by constant name, for example SCRIPT, so the mode survives reordering of
		// TipoRetornoDocumento but not renaming.
		return tipoRetornoDocumento;
	}

	public void setTipoRetornoDocumento(TipoRetornoDocumento tipoRetornoDocumento) {
		this.tipoRetornoDocumento = tipoRetornoDocumento;
	}

	/**
	 * How the results of the cancellations go back to the ERP; none is an XML file.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TPRETCANC")
	public TipoRetornoCancelamento getTipoRetornoCancelamento() {
		// Cancellations have their own mode, set apart from the document mode, and they may also
		// use TEXTO and TEXTO_DB, which the document mode lacks.
		return tipoRetornoCancelamento;
	}

	public void setTipoRetornoCancelamento(TipoRetornoCancelamento tipoRetornoCancelamento) {
		this.tipoRetornoCancelamento = tipoRetornoCancelamento;
	}

	/**
	 * JDBC URL of the ERP's database, where the return scripts run.
	 */
	@Column(name = "URLERP")
	public String getUrlErp() {
		return urlErp;
	}

	public void setUrlErp(String urlErp) {
		this.urlErp = urlErp;
	}

	@Column(name = "USUARIOERP")
	public String getUsuarioErp() {
		return usuarioErp;
	}

	public void setUsuarioErp(String usuarioErp) {
		this.usuarioErp = usuarioErp;
	}

	@Column(name = "SENHAERP")
	public String getSenhaErp() {
		return senhaErp;
	}

	public void setSenhaErp(String senhaErp) {
		this.senhaErp = senhaErp;
	}
}
