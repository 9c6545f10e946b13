package com.evbenix.nfse.monitor.fila;

import com.evbenix.cache.ConfigCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum EntryProcessorThreadPool {

	INSTANCE;
	
	/**
	 * Pool size is read once, when the enum is first used; it defaults to 10 threads if the key is
	 * absent. The input scanner submits its entries here (the output scanner has its own pool,
	 * OutputQueueProcessorThreadPool).
	 */
	private final int pool_size = ConfigCache.INSTANCE.getInteger("INPUT_QUEUE_THREAD_POOL_SIZE", 10);
	private final ExecutorService executor = Executors.newFixedThreadPool(pool_size);
	
	/**
	 * Fixed pool: jobs beyond the pool size wait in an unbounded queue.
	 */
	public void execute(Runnable worker){
		this.executor.execute(worker);
	}

}
