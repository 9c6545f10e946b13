package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.model.Entry;

/**
 * Processes one record of the input queue, in a thread of EntryProcessorThreadPool.
 */
public abstract class EntryProcessor implements Runnable {

	private final Entry entry;

	protected EntryProcessor(final Entry entry) {
		this.entry = entry;
	}

	public Entry getEntry() {
		return entry;
	}

	/**
	 * Reads the record and does its work.
	 */
	public abstract void read();

	@Override
	public void run() {
		read();
	}
}
