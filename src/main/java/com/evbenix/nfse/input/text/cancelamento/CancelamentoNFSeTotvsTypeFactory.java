/*
 * Inherits all cancellation handling and only changes the queue entry type to
 * MSG_TYPE_NFSE_CANCEL_TOTVS.
 */
package com.evbenix.nfse.input.text.cancelamento;

import com.evbenix.sped.model.status.QueueMessageType;

public class CancelamentoNFSeTotvsTypeFactory extends CancelamentoNFSeTypeFactory {

	@Override
	public QueueMessageType getEntryType() {
		return QueueMessageType.MSG_TYPE_NFSE_CANCEL_TOTVS;
	}
}
