/*
 * Holds a single fixed-size pool, created on first use of INSTANCE, that runs output queue
 * processors.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.cache.ConfigCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum OutputQueueProcessorThreadPool {

	INSTANCE;
	
	/**
	 * Defaults to 4 threads when the key is absent; a non-numeric value throws
	 * NumberFormatException while the enum initialises.
	 */
	private final int pool_size = ConfigCache.INSTANCE.getString("OUTPUT_QUEUE_THREAD_POOL_SIZE") == null?4: Integer.valueOf(ConfigCache.INSTANCE.getString("OUTPUT_QUEUE_THREAD_POOL_SIZE"));
	private final ExecutorService executor = Executors.newFixedThreadPool(pool_size);
	
	public void execute(Runnable worker){
		this.executor.execute(worker);
	}

}
