# Layout of the ERP's TXT cancellation (CANCELAMENTO record, version 1: LayoutCancelamentoV1) to
# the cancellation XML (Envio/CANCELAMENTO). Not a Tcl script: a table that TCLProcessor reads
# (see txt_to_xml.tcl for its form). A|<city code> heads the file, as in the RPS file; it gives no
# tags.
@raiz|Envio
A|
CANCELAMENTO|CANCELAMENTO|Cnpj|ChaveRPS|NumeroNFSE|Protocolo|Motivo|CodigoCancelamento
