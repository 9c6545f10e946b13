# TelnoLia layout, NFS-e 2.01 (DocumentConverterUtil reads it from the installation folder): its TXT
# records are those of the ERP layout, so this is txt_to_xml.tcl.
# Layout of the ERP's TXT RPS (records split on |) to the unified XML layout, version 1
# (schema/G2KA/v1/layoutUnicoXml_v1.xsd). Not a Tcl script: a table that TCLProcessor reads.
#   @raiz|<root element>          @documento|<record that opens a document>|<its element>
#   <record>|<group, or path of groups>|<tag of field 1>|<tag of field 2>|...
# An empty tag skips its field, "." puts the field in the group's text, an empty group drops
# the record (ERP, B2B and e-mail records are not part of the unified layout).
@raiz|Envio
@documento|A|RPS
A|A|Identificador
B|B|Numero|Serie|Tipo
C|C|DataEmissao
D|D|NaturezaOperacao
E|E|RegimeEspecialTributacao
F|F|OptanteSimplesNacional
G|G|IncentivadorCultural
H|H|Status
I|I|Numero|Serie|Tipo
J|J|ItemListaServico|CodigoCnae|CodigoTributacaoMunicipio|Discriminacao|CodigoMunicipio
K|K|ValorServicos|ValorDeducoes|ValorPis|ValorCofins|ValorInss|ValorIr|ValorCsll|IssRetido|ValorIss|ValorIssRetido|OutrasRetencoes|BaseCalculo|Aliquota|ValorLiquidoNfse|DescontoIncondicionado|DescontoCondicionado
L|L|Cnpj|InscricaoMunicipal
M|M|Cpf|Cnpj|InscricaoMunicipal|RazaoSocial|||||TomadorEstrangeiro|TomadorNaoIdentificado
N|N|Endereco|Numero|Complemento|Bairro|CodigoMunicipio|Uf|Cep|CodigoPais
O|O|Ddd|Telefone|Email
P|P|RazaoSocial|Cpf|Cnpj|InscricaoMunicipal
Q|Q|CodigoObra|Art
X1|X1|MunicipioTomador|MunicipioPrestacao
Z|Z|OutrasInformacoes
ERP|
B2B|
EMAIL|
DA|extendedInfo/documentoAuxiliar
BL|extendedInfo/documentoAuxiliar/boleto|febraban|modelo|vias|ordem
BL5|extendedInfo/documentoAuxiliar/boleto/titulo|numeroDocumento|nossoNumero|dataDocumento|dataVencimento|valor
BL23|extendedInfo/documentoAuxiliar/boleto/moeda|especie|quantidade|valor
BL27|extendedInfo/documentoAuxiliar/boleto/instrucao
BL28|extendedInfo/documentoAuxiliar/boleto/instrucao/linha|.
BL29|extendedInfo/documentoAuxiliar/boleto/cedente|nome|cpfCnpj|agencia|codigoCedente|carteira
BL291|extendedInfo/documentoAuxiliar/boleto/cedente/endereco|logradouro|numero|complemento|bairro|municipio|uf|cep
BL35|extendedInfo/documentoAuxiliar/boleto/sacado|nome|cpfCnpj|logradouro|numero|complemento|bairro|municipio|uf|cep
BL44|extendedInfo/documentoAuxiliar/boleto/marketing
BL46|extendedInfo/documentoAuxiliar/boleto/marketing/linha|.
