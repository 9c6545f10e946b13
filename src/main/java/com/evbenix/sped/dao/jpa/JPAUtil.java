/*
 * Static JPA access shared by every DAO. Every helper goes through executarEmTransacao, which
 * begins a transaction, runs the work and commits it. It rolls back when the commit was not
 * reached and always clears the EntityManager afterwards. As a result, no loaded state is carried
 * from one helper call to the next.
 */
package com.evbenix.sped.dao.jpa;

import java.util.List;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.ProjectionList;

/**
 * JPA access of the DAOs, on the persistence unit jpa_hibernate. Each thread has its own
 * EntityManager; a closed one is replaced on the next call. The objects the helpers below return
 * are detached, so each call reads the database anew.
 */
public final class JPAUtil {

	/**
	 * A named parameter of a query.
	 */
	public static class Parametro {

		private final String nome;
		private final Object valor;

		public Parametro(String nome, Object valor) {
			this.nome = nome;
			this.valor = valor;
		}

		public String getNome() {
			return nome;
		}

		public Object getValor() {
			return valor;
		}
	}

	private static EntityManagerFactory entityManagerFactory;
	private static final ThreadLocal<EntityManager> ENTITY_MANAGER = new ThreadLocal<EntityManager>();

	private JPAUtil() {
	}

	private static synchronized EntityManagerFactory getEntityManagerFactory() {
		if (entityManagerFactory == null) {
			entityManagerFactory = Persistence.createEntityManagerFactory("jpa_hibernate");
		}
		return entityManagerFactory;
	}

	public static EntityManager getEntityManager() {
		EntityManager entityManager = ENTITY_MANAGER.get();
		// A closed manager is replaced rather than reused, since using a closed EntityManager
		// throws IllegalStateException.
		if (entityManager == null || !entityManager.isOpen()) {
			entityManager = getEntityManagerFactory().createEntityManager();
			ENTITY_MANAGER.set(entityManager);
		}
		return entityManager;
	}

	/**
	 * Runs the work in a transaction of its own, then detaches what it loaded.
	 */
	private static <R> R executarEmTransacao(Function<EntityManager, R> trabalho) {
		EntityManager entityManager = getEntityManager();
		EntityTransaction transaction = entityManager.getTransaction();
		// Every helper begins its own transaction. Calling a helper from inside another helper's
		// work would begin a second transaction on the same EntityManager, which JPA rejects with
		// IllegalStateException.
		transaction.begin();
		try {
			R resultado = trabalho.apply(entityManager);
			transaction.commit();
			return resultado;
		} finally {
			// Reached when the work or the commit threw. The still-active transaction is rolled
			// back and the exception propagates to the caller.
			if (transaction.isActive()) {
				transaction.rollback();
			}
			// Clearing detaches every entity that was loaded, so later reads go back to the
			// database. Changes to a returned object are saved only by a later atualizar.
			entityManager.clear();
		}
	}

	private static Query criarQuery(EntityManager entityManager, String query, Parametro... parametros) {
		Query q = entityManager.createQuery(query);
		for (Parametro parametro : parametros) {
			// Each name must appear in the query as :name. A name the query lacks makes
			// setParameter throw IllegalArgumentException.
			q.setParameter(parametro.getNome(), parametro.getValor());
		}
		return q;
	}

	public static void inserir(Object objeto) {
		executarEmTransacao(entityManager -> {
			entityManager.persist(objeto);
			return null;
		});
	}

	public static <T> T atualizar(T objeto) {
		// merge returns a managed copy, which clear then detaches. That returned copy, not the
		// argument, carries the merged state.
		return executarEmTransacao(entityManager -> entityManager.merge(objeto));
	}

	public static <T> T buscar(Class<T> classe, Object id) {
		return executarEmTransacao(entityManager -> entityManager.find(classe, id));
	}

	@SuppressWarnings("rawtypes")
	public static List retornarObjetos(String query, Parametro... parametros) {
		return executarEmTransacao(entityManager -> criarQuery(entityManager, query, parametros).getResultList());
	}

	/**
	 * The first result of the query, or null.
	 */
	public static Object retornarObjeto(String query, Parametro... parametros) {
		// Limiting the query to one row keeps the rest from being loaded. An empty list gives
		// null.
		List<?> resultado = executarEmTransacao(entityManager -> criarQuery(entityManager, query, parametros).setMaxResults(1).getResultList());
		return resultado.isEmpty() ? null : resultado.get(0);
	}

	/**
	 * The projection (e.g. a count) of the entities that meet the criteria.
	 */
	@SuppressWarnings("deprecation")
	public static Object retornarObjeto(Class<?> classe, ProjectionList projection, Criterion... criterios) {
		return executarEmTransacao(entityManager -> {
			Criteria criteria = entityManager.unwrap(Session.class).createCriteria(classe);
			for (Criterion criterio : criterios) {
				criteria.add(criterio);
			}
			// uniqueResult throws when more than one row comes back, so the projection must yield
			// a single value, such as a count.
			return criteria.setProjection(projection).uniqueResult();
		});
	}

	public static int executeUpdate(String query, Parametro... parametros) {
		return executarEmTransacao(entityManager -> criarQuery(entityManager, query, parametros).executeUpdate());
	}

	public static void executar(String query, Parametro... parametros) {
		executeUpdate(query, parametros);
	}
}
