-- Registers the ABRASF 2.02 supplier (FORNECEDORXSD 1) and an example city, Belo Horizonte (IBGE
-- 3106200), whose web-service URLs, production and homologation, all point at the city hall's
-- stand-in (stubs/com/telnolia/stubs/PrefeituraStub, port 8089). Plain SQL for PostgreSQL and
-- MySQL/MariaDB, run after criacao_<engine>.sql:
--   psql -h 127.0.0.1 -U postgres -d nfse -f src/main/resources/criacao/fornecedor_abrasf.sql
--   mariadb -uroot nfse < src/main/resources/criacao/fornecedor_abrasf.sql
-- XSLMAP holds src/main/resources/fornecedor/abrasf/FornecedorXsdConfig.xml as it is, quotes doubled
-- (the document has no backslash, so MySQL reads the literal unchanged too).

insert into FORNECEDORXSD (CODFORNECEDOR, DESCRICAO, USEMAP, XSD, XSLMAP) values (1, 'ABRASF 2.02', true, 'abrasf202', '<?xml version="1.0" encoding="UTF-8"?>
<!--
	Fornecedor ABRASF 2.02 (SOAP 1.1): a configuracao que a coluna XSLMAP da linha de FORNECEDORXSD
	guarda (criacao/fornecedor_abrasf.sql a registra). Cada Mapa e um template FreeMarker que
	TransformerServiceImpl aplica a um XML de entrada (doc, docAsString) com o modelo de dados de
	quem o chama (emitente, nfse, lote, quebraLinhaUtil). Os MapaRetorno reduzem a resposta da
	prefeitura, recortada por XpathRetorno, a Retorno/CodigoRetorno (0 sucesso, 2 rejeicao,
	3 duplicidade, 4 em processamento), MensagemRetorno, MensagemAdicional (mensagens separadas
	por #) e CodigoErroRetornoOriginal.
-->
<FornecedorXsdConfig id="1">
	<Encoding>UTF-8</Encoding>
	<SoapVersion>1.1</SoapVersion>
	<UseCommonsSSL>false</UseCommonsSSL>
	<Timeout>30000</Timeout>
	<!-- RPS do layout unico (Envio/RPS) para o Rps da prefeitura, assinado em InfDeclaracaoPrestacaoServico. -->
	<Rps>
		<TagAssinatura>InfDeclaracaoPrestacaoServico</TagAssinatura>
		<TagAssinaturaIndice>0</TagAssinaturaIndice>
		<TagAssinaturaPai>Rps</TagAssinaturaPai>
		<TipoAssinatura>RSA_SHA1</TipoAssinatura>
		<QuebraLinha>|</QuebraLinha>
		<Mapa><![CDATA[<#escape x as x?xml>
<#function v no padrao=""><#if no?has_content><#return no?string></#if><#return padrao></#function>
<#macro e nome no><#if no?has_content><${nome}>${no}</${nome}></#if></#macro>
<#assign r = doc.Envio.RPS>
<#assign exigibilidade = {"1":"1", "2":"1", "3":"3", "4":"5", "5":"6", "6":"7"}[v(r.D.NaturezaOperacao, "1")]!"1">
<Rps xmlns="http://www.abrasf.org.br/nfse.xsd">
<InfDeclaracaoPrestacaoServico Id="rps${r.B.Numero}">
<Rps>
<IdentificacaoRps><Numero>${r.B.Numero}</Numero><Serie>${r.B.Serie}</Serie><Tipo>${v(r.B.Tipo, "1")}</Tipo></IdentificacaoRps>
<DataEmissao>${r.C.DataEmissao?string[0..9]}</DataEmissao>
<Status>${v(r.H.Status, "1")}</Status>
</Rps>
<Competencia>${r.C.DataEmissao?string[0..9]}</Competencia>
<Servico>
<Valores>
<ValorServicos>${r.K.ValorServicos}</ValorServicos>
<@e "ValorDeducoes" r.K.ValorDeducoes/><@e "ValorPis" r.K.ValorPis/><@e "ValorCofins" r.K.ValorCofins/><@e "ValorInss" r.K.ValorInss/><@e "ValorIr" r.K.ValorIr/><@e "ValorCsll" r.K.ValorCsll/><@e "OutrasRetencoes" r.K.OutrasRetencoes/><@e "ValorIss" r.K.ValorIss/><@e "Aliquota" r.K.Aliquota/><@e "DescontoIncondicionado" r.K.DescontoIncondicionado/><@e "DescontoCondicionado" r.K.DescontoCondicionado/>
</Valores>
<IssRetido>${r.K.IssRetido}</IssRetido>
<ItemListaServico>${r.J.ItemListaServico}</ItemListaServico>
<@e "CodigoCnae" r.J.CodigoCnae/><@e "CodigoTributacaoMunicipio" r.J.CodigoTributacaoMunicipio/>
<Discriminacao>${quebraLinhaUtil.aplicarQuebra(r.J.Discriminacao?string)}</Discriminacao>
<CodigoMunicipio>${r.J.CodigoMunicipio}</CodigoMunicipio>
<ExigibilidadeISS>${exigibilidade}</ExigibilidadeISS>
<#if exigibilidade == "1"><MunicipioIncidencia>${r.J.CodigoMunicipio}</MunicipioIncidencia></#if>
</Servico>
<Prestador><CpfCnpj><Cnpj>${r.L.Cnpj}</Cnpj></CpfCnpj><@e "InscricaoMunicipal" r.L.InscricaoMunicipal/></Prestador>
<#if r.M?has_content>
<Tomador>
<#if r.M.Cpf?has_content || r.M.Cnpj?has_content><IdentificacaoTomador><CpfCnpj><@e "Cpf" r.M.Cpf/><#if !r.M.Cpf?has_content><@e "Cnpj" r.M.Cnpj/></#if></CpfCnpj><@e "InscricaoMunicipal" r.M.InscricaoMunicipal/></IdentificacaoTomador></#if>
<@e "RazaoSocial" r.M.RazaoSocial/>
<#if r.N?has_content><Endereco><@e "Endereco" r.N.Endereco/><@e "Numero" r.N.Numero/><@e "Complemento" r.N.Complemento/><@e "Bairro" r.N.Bairro/><@e "CodigoMunicipio" r.N.CodigoMunicipio/><@e "Uf" r.N.Uf/><@e "Cep" r.N.Cep/></Endereco></#if>
<#if r.O.Telefone?has_content || r.O.Email?has_content><Contato><#if r.O.Telefone?has_content><Telefone>${v(r.O.Ddd)}${r.O.Telefone}</Telefone></#if><@e "Email" r.O.Email/></Contato></#if>
</Tomador>
</#if>
<@e "RegimeEspecialTributacao" r.E.RegimeEspecialTributacao/>
<OptanteSimplesNacional>${v(r.F.OptanteSimplesNacional, "2")}</OptanteSimplesNacional>
<IncentivoFiscal>${v(r.G.IncentivadorCultural, "2")}</IncentivoFiscal>
</InfDeclaracaoPrestacaoServico>
</Rps>
</#escape>]]></Mapa>
	</Rps>
	<!-- Aplicados a resposta que autoriza a NFS-e (consulta de lote ou sincronismo). -->
	<NFSe>
		<XpathNFSe>//*[local-name()=''CompNfse'']</XpathNFSe>
		<XpathNumeroNFSe>//*[local-name()=''InfNfse'']/*[local-name()=''Numero'']</XpathNumeroNFSe>
		<XpathCodigoVerificacao>//*[local-name()=''InfNfse'']/*[local-name()=''CodigoVerificacao'']</XpathCodigoVerificacao>
	</NFSe>
	<!-- Lote de um RPS: entrada o Rps assinado (nfse.dadosEnvio), assinado em LoteRps. -->
	<Lote>
		<TagAssinatura>LoteRps</TagAssinatura>
		<TagAssinaturaIndice>0</TagAssinaturaIndice>
		<TagAssinaturaPai>EnviarLoteRpsEnvio</TagAssinaturaPai>
		<Mapa><![CDATA[<#escape x as x?xml>
<#assign im = doc["//*[local-name()=''Prestador'']/*[local-name()=''InscricaoMunicipal'']"]>
<EnviarLoteRpsEnvio xmlns="http://www.abrasf.org.br/nfse.xsd">
<LoteRps Id="lote${lote.number?c}" versao="2.02">
<NumeroLote>${lote.number?c}</NumeroLote>
<CpfCnpj><Cnpj>${emitente.cnpj?string("00000000000000")}</Cnpj></CpfCnpj>
<#if im?has_content><InscricaoMunicipal>${im}</InscricaoMunicipal></#if>
<QuantidadeRps>1</QuantidadeRps>
<ListaRps><#noescape>${docAsString}</#noescape></ListaRps>
</LoteRps>
</EnviarLoteRpsEnvio>
</#escape>]]></Mapa>
	</Lote>
	<!-- Envelope: entrada o lote assinado (lote.data). -->
	<RecepcaoLote>
		<SoapAction>http://nfse.abrasf.org.br/RecepcionarLoteRps</SoapAction>
		<ParseDuplo>false</ParseDuplo>
		<XpathRetorno>//*[local-name()=''EnviarLoteRpsResposta'']</XpathRetorno>
		<XpathProtocolo>//*[local-name()=''Protocolo'']</XpathProtocolo>
		<WorkflowFinal>false</WorkflowFinal>
		<MapaEnvio><![CDATA[<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><RecepcionarLoteRps xmlns="http://nfse.abrasf.org.br"><nfseCabecMsg><cabecalho xmlns="http://www.abrasf.org.br/nfse.xsd" versao="2.02"><versaoDados>2.02</versaoDados></cabecalho></nfseCabecMsg><nfseDadosMsg>${docAsString}</nfseDadosMsg></RecepcionarLoteRps></soapenv:Body></soapenv:Envelope>]]></MapaEnvio>
		<MapaRetorno><![CDATA[<#escape x as x?xml>
<#function texto m><#return m["*[local-name()=''Codigo'']"]?string + " - " + m["*[local-name()=''Mensagem'']"]?string></#function>
<#assign msgs = doc["//*[local-name()=''MensagemRetorno'']"]>
<#macro retorno codigo mensagem><Retorno><CodigoRetorno>${codigo}</CodigoRetorno><MensagemRetorno>${mensagem}</MensagemRetorno><#if codigo != "0" && msgs?has_content><MensagemAdicional><#list msgs as m><#if m_index gt 0>${texto(m)}<#if m_has_next>#</#if></#if></#list></MensagemAdicional><CodigoErroRetornoOriginal>${msgs[0]["*[local-name()=''Codigo'']"]}</CodigoErroRetornoOriginal></#if></Retorno></#macro>
<#assign protocolo = doc["//*[local-name()=''Protocolo'']"]>
<#if protocolo?has_content><@retorno "0" "Lote recebido com o protocolo ${protocolo}"/><#elseif msgs?has_content><@retorno "2" texto(msgs[0])/><#else><@retorno "1" "Resposta da prefeitura sem resultado nem mensagens"/></#if>
</#escape>]]></MapaRetorno>
	</RecepcaoLote>
	<!-- Consulta pelo protocolo do lote (lote.numeroRecibo). Situacao 1 ou 2: em processamento. -->
	<ConsultaSituacaoLote>
		<SoapAction>http://nfse.abrasf.org.br/ConsultarSituacaoLoteRps</SoapAction>
		<ParseDuplo>false</ParseDuplo>
		<XpathRetorno>//*[local-name()=''ConsultarSituacaoLoteRpsResposta'']</XpathRetorno>
		<WorkflowFinal>false</WorkflowFinal>
		<Mapa><![CDATA[<#escape x as x?xml><ConsultarSituacaoLoteRpsEnvio xmlns="http://www.abrasf.org.br/nfse.xsd"><Prestador><CpfCnpj><Cnpj>${emitente.cnpj?string("00000000000000")}</Cnpj></CpfCnpj><#if emitente.inscricaoEstadual?has_content><InscricaoMunicipal>${emitente.inscricaoEstadual}</InscricaoMunicipal></#if></Prestador><Protocolo>${lote.numeroRecibo}</Protocolo></ConsultarSituacaoLoteRpsEnvio></#escape>]]></Mapa>
		<MapaEnvio><![CDATA[<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><ConsultarSituacaoLoteRps xmlns="http://nfse.abrasf.org.br"><nfseCabecMsg><cabecalho xmlns="http://www.abrasf.org.br/nfse.xsd" versao="2.02"><versaoDados>2.02</versaoDados></cabecalho></nfseCabecMsg><nfseDadosMsg>${docAsString}</nfseDadosMsg></ConsultarSituacaoLoteRps></soapenv:Body></soapenv:Envelope>]]></MapaEnvio>
		<MapaRetorno><![CDATA[<#escape x as x?xml>
<#function texto m><#return m["*[local-name()=''Codigo'']"]?string + " - " + m["*[local-name()=''Mensagem'']"]?string></#function>
<#assign msgs = doc["//*[local-name()=''MensagemRetorno'']"]>
<#macro retorno codigo mensagem><Retorno><CodigoRetorno>${codigo}</CodigoRetorno><MensagemRetorno>${mensagem}</MensagemRetorno><#if codigo != "0" && msgs?has_content><MensagemAdicional><#list msgs as m><#if m_index gt 0>${texto(m)}<#if m_has_next>#</#if></#if></#list></MensagemAdicional><CodigoErroRetornoOriginal>${msgs[0]["*[local-name()=''Codigo'']"]}</CodigoErroRetornoOriginal></#if></Retorno></#macro>
<#assign situacao = doc["//*[local-name()=''Situacao'']"]>
<#if situacao?has_content && (situacao?string == "1" || situacao?string == "2")><@retorno "4" "Lote ainda nao processado (situacao ${situacao})"/>
<#elseif situacao?has_content><@retorno "0" "Lote processado (situacao ${situacao})"/><#elseif msgs?has_content><@retorno "2" texto(msgs[0])/><#else><@retorno "1" "Resposta da prefeitura sem resultado nem mensagens"/></#if>
</#escape>]]></MapaRetorno>
	</ConsultaSituacaoLote>
	<!-- Consulta do lote pelo protocolo: uma CompNfse por RPS, ou as mensagens (E10: RPS ja informado, duplicidade). -->
	<ConsultaLote>
		<SoapAction>http://nfse.abrasf.org.br/ConsultarLoteRps</SoapAction>
		<ParseDuplo>false</ParseDuplo>
		<XpathRetorno>//*[local-name()=''ConsultarLoteRpsResposta'']</XpathRetorno>
		<WorkflowFinal>true</WorkflowFinal>
		<Mapa><![CDATA[<#escape x as x?xml><ConsultarLoteRpsEnvio xmlns="http://www.abrasf.org.br/nfse.xsd"><Prestador><CpfCnpj><Cnpj>${emitente.cnpj?string("00000000000000")}</Cnpj></CpfCnpj><#if emitente.inscricaoEstadual?has_content><InscricaoMunicipal>${emitente.inscricaoEstadual}</InscricaoMunicipal></#if></Prestador><Protocolo>${lote.numeroRecibo}</Protocolo></ConsultarLoteRpsEnvio></#escape>]]></Mapa>
		<MapaEnvio><![CDATA[<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><ConsultarLoteRps xmlns="http://nfse.abrasf.org.br"><nfseCabecMsg><cabecalho xmlns="http://www.abrasf.org.br/nfse.xsd" versao="2.02"><versaoDados>2.02</versaoDados></cabecalho></nfseCabecMsg><nfseDadosMsg>${docAsString}</nfseDadosMsg></ConsultarLoteRps></soapenv:Body></soapenv:Envelope>]]></MapaEnvio>
		<MapaRetorno><![CDATA[<#escape x as x?xml>
<#function texto m><#return m["*[local-name()=''Codigo'']"]?string + " - " + m["*[local-name()=''Mensagem'']"]?string></#function>
<#assign msgs = doc["//*[local-name()=''MensagemRetorno'']"]>
<#macro retorno codigo mensagem><Retorno><CodigoRetorno>${codigo}</CodigoRetorno><MensagemRetorno>${mensagem}</MensagemRetorno><#if codigo != "0" && msgs?has_content><MensagemAdicional><#list msgs as m><#if m_index gt 0>${texto(m)}<#if m_has_next>#</#if></#if></#list></MensagemAdicional><CodigoErroRetornoOriginal>${msgs[0]["*[local-name()=''Codigo'']"]}</CodigoErroRetornoOriginal></#if></Retorno></#macro>
<#assign numero = doc["//*[local-name()=''InfNfse'']/*[local-name()=''Numero'']"]>
<#assign situacao = doc["//*[local-name()=''Situacao'']"]>
<#if numero?has_content><@retorno "0" "NFS-e ${numero[0]} emitida"/>
<#elseif situacao?has_content && (situacao?string == "1" || situacao?string == "2")><@retorno "4" "Lote ainda nao processado (situacao ${situacao})"/>
<#elseif msgs?has_content && msgs[0]["*[local-name()=''Codigo'']"]?string == "E10"><@retorno "3" texto(msgs[0])/><#elseif msgs?has_content><@retorno "2" texto(msgs[0])/><#else><@retorno "1" "Resposta da prefeitura sem resultado nem mensagens"/></#if>
</#escape>]]></MapaRetorno>
	</ConsultaLote>
	<!-- Pedido de cancelamento: entrada o cancelamento do ERP, com nfse e emitente, assinado em InfPedidoCancelamento. -->
	<Cancelamento>
		<SoapAction>http://nfse.abrasf.org.br/CancelarNfse</SoapAction>
		<ParseDuplo>false</ParseDuplo>
		<XpathRetorno>//*[local-name()=''CancelarNfseResposta'']</XpathRetorno>
		<TagAssinatura>InfPedidoCancelamento</TagAssinatura>
		<WorkflowFinal>true</WorkflowFinal>
		<Mapa><![CDATA[<#escape x as x?xml><CancelarNfseEnvio xmlns="http://www.abrasf.org.br/nfse.xsd"><Pedido><InfPedidoCancelamento Id="canc${nfse.numeroNFSe?c}"><IdentificacaoNfse><Numero>${nfse.numeroNFSe?c}</Numero><CpfCnpj><Cnpj>${emitente.cnpj?string("00000000000000")}</Cnpj></CpfCnpj><#if emitente.inscricaoEstadual?has_content><InscricaoMunicipal>${emitente.inscricaoEstadual}</InscricaoMunicipal></#if><CodigoMunicipio>${emitente.codigoMunicipio?c}</CodigoMunicipio></IdentificacaoNfse><CodigoCancelamento>2</CodigoCancelamento></InfPedidoCancelamento></Pedido></CancelarNfseEnvio></#escape>]]></Mapa>
		<MapaEnvio><![CDATA[<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><CancelarNfse xmlns="http://nfse.abrasf.org.br"><nfseCabecMsg><cabecalho xmlns="http://www.abrasf.org.br/nfse.xsd" versao="2.02"><versaoDados>2.02</versaoDados></cabecalho></nfseCabecMsg><nfseDadosMsg>${docAsString}</nfseDadosMsg></CancelarNfse></soapenv:Body></soapenv:Envelope>]]></MapaEnvio>
		<MapaRetorno><![CDATA[<#escape x as x?xml>
<#function texto m><#return m["*[local-name()=''Codigo'']"]?string + " - " + m["*[local-name()=''Mensagem'']"]?string></#function>
<#assign msgs = doc["//*[local-name()=''MensagemRetorno'']"]>
<#macro retorno codigo mensagem><Retorno><CodigoRetorno>${codigo}</CodigoRetorno><MensagemRetorno>${mensagem}</MensagemRetorno><#if codigo != "0" && msgs?has_content><MensagemAdicional><#list msgs as m><#if m_index gt 0>${texto(m)}<#if m_has_next>#</#if></#if></#list></MensagemAdicional><CodigoErroRetornoOriginal>${msgs[0]["*[local-name()=''Codigo'']"]}</CodigoErroRetornoOriginal></#if></Retorno></#macro>
<#assign dataHora = doc["//*[local-name()=''Confirmacao'']/*[local-name()=''DataHora'']"]>
<#if dataHora?has_content><@retorno "0" "NFS-e cancelada em ${dataHora}"/><#elseif msgs?has_content><@retorno "2" texto(msgs[0])/><#else><@retorno "1" "Resposta da prefeitura sem resultado nem mensagens"/></#if>
</#escape>]]></MapaRetorno>
	</Cancelamento>
	<!-- Consulta da NFS-e pelo RPS: entrada o Rps assinado (nfse.dadosEnvio). -->
	<Sincronismo>
		<SoapAction>http://nfse.abrasf.org.br/ConsultarNfsePorRps</SoapAction>
		<ParseDuplo>false</ParseDuplo>
		<XpathRetorno>//*[local-name()=''ConsultarNfseRpsResposta'']</XpathRetorno>
		<WorkflowFinal>true</WorkflowFinal>
		<Mapa><![CDATA[<#escape x as x?xml><#assign id = doc["//*[local-name()=''IdentificacaoRps'']"]><ConsultarNfseRpsEnvio xmlns="http://www.abrasf.org.br/nfse.xsd"><IdentificacaoRps><Numero>${id["*[local-name()=''Numero'']"]}</Numero><Serie>${id["*[local-name()=''Serie'']"]}</Serie><Tipo>${id["*[local-name()=''Tipo'']"]}</Tipo></IdentificacaoRps><Prestador><CpfCnpj><Cnpj>${emitente.cnpj?string("00000000000000")}</Cnpj></CpfCnpj><#if emitente.inscricaoEstadual?has_content><InscricaoMunicipal>${emitente.inscricaoEstadual}</InscricaoMunicipal></#if></Prestador></ConsultarNfseRpsEnvio></#escape>]]></Mapa>
		<MapaEnvio><![CDATA[<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"><soapenv:Body><ConsultarNfsePorRps xmlns="http://nfse.abrasf.org.br"><nfseCabecMsg><cabecalho xmlns="http://www.abrasf.org.br/nfse.xsd" versao="2.02"><versaoDados>2.02</versaoDados></cabecalho></nfseCabecMsg><nfseDadosMsg>${docAsString}</nfseDadosMsg></ConsultarNfsePorRps></soapenv:Body></soapenv:Envelope>]]></MapaEnvio>
		<MapaRetorno><![CDATA[<#escape x as x?xml>
<#function texto m><#return m["*[local-name()=''Codigo'']"]?string + " - " + m["*[local-name()=''Mensagem'']"]?string></#function>
<#assign msgs = doc["//*[local-name()=''MensagemRetorno'']"]>
<#macro retorno codigo mensagem><Retorno><CodigoRetorno>${codigo}</CodigoRetorno><MensagemRetorno>${mensagem}</MensagemRetorno><#if codigo != "0" && msgs?has_content><MensagemAdicional><#list msgs as m><#if m_index gt 0>${texto(m)}<#if m_has_next>#</#if></#if></#list></MensagemAdicional><CodigoErroRetornoOriginal>${msgs[0]["*[local-name()=''Codigo'']"]}</CodigoErroRetornoOriginal></#if></Retorno></#macro>
<#assign numero = doc["//*[local-name()=''InfNfse'']/*[local-name()=''Numero'']"]>
<#if numero?has_content><@retorno "0" "NFS-e ${numero} do RPS"/><#elseif msgs?has_content><@retorno "2" texto(msgs[0])/><#else><@retorno "1" "Resposta da prefeitura sem resultado nem mensagens"/></#if>
</#escape>]]></MapaRetorno>
	</Sincronismo>
</FornecedorXsdConfig>
');

insert into PREFEITURA (CODPREF, CODIBGE, NOME, CODFORNECEDOR, URLPRODRECEPCAO, URLPRODCONSSITLOTE, URLPRODCONSLOTE, URLPRODCANCELAMENTO, URLPRODSINCRONISMO, URLHOMORECEPCAO, URLHOMOCONSSITLOTE, URLHOMOCONSLOTE, URLHOMOCANCELAMENTO, URLHOMOSINCRONISMO)
values (1, 3106200, 'Belo Horizonte', 1, 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse', 'http://127.0.0.1:8089/nfse');
