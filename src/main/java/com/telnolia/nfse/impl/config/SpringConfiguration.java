/*
 * Spring configuration that scans com.telnolia for components, turns on annotation-driven
 * transactions and scheduling, and defines the JPA and thread pool beans. The EntityManagerFactory
 * built from the jpa_hibernate persistence unit feeds the JpaTransactionManager, which backs the
 * @Transactional methods of the consumers. Two executors, one for lot workflows and one for
 * document workflows, take their size from the same rule in getMaxPoolSize.
 */
package com.telnolia.nfse.impl.config;

import com.evbenix.cache.ConfigCache;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * Configuração principal do framework de acesso ao banco de dados
 */
@Configuration
@ComponentScan("com.telnolia")
@EnableTransactionManagement
@EnableScheduling
public class SpringConfiguration {

	/**
	 * The least pool size. A pool's queue is unbounded, so it never grows past its core: the core
	 * is the configured ceiling.
	 */
	private static final int CORE_POOL_SIZE = 4;
	/**
	 * Read once when this configuration object is built, from the WORKFLOW_THREAD_POOL_SIZE
	 * setting, with 24 passed to the lookup as the default.
	 */
	private final int maxPoolSize = ConfigCache.INSTANCE.getInteger("WORKFLOW_THREAD_POOL_SIZE", 24);

	@Bean
	public EntityManagerFactory entityManagerFactory() {
		// The name must match a persistence unit declared for JPA, or creating this bean fails at
		// startup.
		return Persistence.createEntityManagerFactory("jpa_hibernate");
	}

	@Bean
	public JpaTransactionManager transactionManager(EntityManagerFactory emf) {
		JpaTransactionManager transactionManager = new JpaTransactionManager();
		// Binds the transaction manager to the same factory the entity managers come from, so
		// @Transactional methods and repository access share one transaction.
		transactionManager.setEntityManagerFactory(emf);
		return transactionManager;
	}

	@Bean
	public ThreadPoolTaskExecutor workflowLotWorkerThreadPool() {
		ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
		// Core and max take the same value, so each pool runs a fixed number of threads.
		pool.setCorePoolSize(getMaxPoolSize());
		pool.setMaxPoolSize(getMaxPoolSize());
		pool.setThreadGroupName("workflow-lot");
		pool.setThreadNamePrefix("worker-lot-");
		// On context shutdown the executor lets queued and running workflow tasks finish rather
		// than interrupting them.
		pool.setWaitForTasksToCompleteOnShutdown(true);
		return pool;
	}

	@Bean
	public ThreadPoolTaskExecutor workflowDocWorkerThreadPool() {
		ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();
		pool.setCorePoolSize(getMaxPoolSize());
		pool.setMaxPoolSize(getMaxPoolSize());
		pool.setThreadGroupName("workflow-doc");
		pool.setThreadNamePrefix("worker-doc-");
		pool.setWaitForTasksToCompleteOnShutdown(true);
		return pool;
	}

	public int getMaxPoolSize() {
		// Returns the larger of the configured size and CORE_POOL_SIZE: a setting of 2 yields 4,
		// while the default 24 yields 24.
		int returnMaxPoolSize = CORE_POOL_SIZE;
		if (maxPoolSize > CORE_POOL_SIZE) {
			returnMaxPoolSize = maxPoolSize;
		}
		return returnMaxPoolSize;
	}

}
