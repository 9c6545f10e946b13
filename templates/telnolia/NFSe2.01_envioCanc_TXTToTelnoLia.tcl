# TelnoLia layout of the cancellation, NFS-e 2.01 (DocumentConverterUtil reads it from the
# installation folder): the ERP's CANCELAMENTO record, so this is txtCancel_to_xmlCancel.tcl.
# Layout of the ERP's TXT cancellation (CANCELAMENTO record, version 1: LayoutCancelamentoV1) to
# the cancellation XML (Envio/CANCELAMENTO). Not a Tcl script: a table that TCLProcessor reads
# (see txt_to_xml.tcl for its form).
@raiz|Envio
CANCELAMENTO|CANCELAMENTO|Cnpj|ChaveRPS|NumeroNFSE|Protocolo|Motivo|CodigoCancelamento
