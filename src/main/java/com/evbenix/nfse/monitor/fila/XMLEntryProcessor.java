/*
 * Sends an XML record of the input queue to the cancellation or the issue consumer, chosen by its
 * message type, and ends the record in error on any exception the consumer lets escape.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.status.QueueMessageType;
import com.telnolia.fw.impl.util.Spring;
import com.telnolia.nfse.api.consumer.CancelInvoiceConsumer;
import com.telnolia.nfse.api.consumer.IssueInvoiceConsumer;

import java.util.EnumSet;

import org.apache.log4j.Logger;

/**
 * Hands an XML record of the input queue to the consumer of its message type: a cancellation to
 * CancelInvoiceConsumer, any other to IssueInvoiceConsumer.
 */
public class XMLEntryProcessor extends EntryProcessor {

	private static final Logger LOG = Logger.getLogger(XMLEntryProcessor.class);

	/**
	 * The three cancellation types; EnumSet.contains is false for null, so an unmatched type also
	 * goes to issuing.
	 */
	private static final EnumSet<QueueMessageType> CANCELAMENTOS = EnumSet.of(QueueMessageType.MSG_TYPE_NFSE_CANCEL,
			QueueMessageType.MSG_TYPE_NFSE_CANCEL_TELNOLIA, QueueMessageType.MSG_TYPE_NFSE_CANCEL_TOTVS);

	public XMLEntryProcessor(final Entry entry) {
		super(entry);
	}

	/**
	 * A failure the consumer does not handle itself ends the record in error, with its reason.
	 */
	@Override
	public void read() {
		try {
			if (CANCELAMENTOS.contains(QueueMessageType.get(getEntry().getType()))) {
				// Each consumer is fetched from Spring on every call.
				Spring.getService(CancelInvoiceConsumer.class).process(getEntry());
			} else {
				Spring.getService(IssueInvoiceConsumer.class).process(getEntry());
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			rejectToSource(e.getMessage());
		}
	}
}
