package com.evbenix.nfse.input.text.cancelamento;

import com.evbenix.sped.model.status.QueueMessageType;

public class CancelamentoNFSeTelnoliaTypeFactory extends CancelamentoNFSeTypeFactory {

	/**
	 * Tags queued entries as Telnolia cancellations; the rest is inherited.
	 */
	@Override
	public QueueMessageType getEntryType() {
		return QueueMessageType.MSG_TYPE_NFSE_CANCEL_TELNOLIA;
	}
}
