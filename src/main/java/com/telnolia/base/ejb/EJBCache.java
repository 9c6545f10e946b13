package com.telnolia.base.ejb;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Pattern Queue Cache (limited size).
 */
public class EJBCache {

	private Object[] keys;
	private Object[] values;
	private int capacity;
	private int pointer;

	/**
	 * Construtor do cache. Realiza a busca da classe pelo System Property
	 * (sendo traduzida da notação com ponto '.' para separador do System
	 * Property como subporpriedades ou palavra com sublinhado, e a quantidade
	 * de elementos da queue. Se o System Property  existir o valor não
	 * será usado como tamanho máximo.
	 *
	 * @param name		Classe do qual esse cache representa.
	 * @param capacity  Tamanho máximo do cache.
	 */
	public EJBCache(String name, int capacity) {

		StringBuffer sb = new StringBuffer();
		// Each dotted prefix of "ejbcache." + name is read in turn, general to specific; for name
		// "a.b" the keys are "ejbcache", "ejbcache.a" and "ejbcache.a.b". A later parseable value
		// overrides an earlier one, so the most specific wins.
		StringTokenizer st = new StringTokenizer("ejbcache." + name, ".");

		this.capacity = capacity;

		while (st.hasMoreTokens()) {
			sb.append("." + st.nextToken());

			// substring(1) drops the leading dot added by the append above.
			String s = System.getProperty(sb.toString().substring(1));

			if (s != null)
				try {
					// Non-numeric values are ignored and keep the previous capacity.
					this.capacity = Integer.parseInt(s);
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Armazena um par de valores (chave e valor) no cache.
	 * @param key Chave a ser adicionada ou substituida.
	 * @param value Valor a ser adicionado ou substituido.
	 */
	public synchronized void put(Object key, Object value) {
		// A capacity of 0 disables caching entirely.
		if (capacity == 0)
			return;

		if (keys == null) {
			keys = new Object[capacity];
			values = new Object[capacity];
		}

		// Removing first keeps each key in at most one slot; the old slot is left empty.
		remove(key);

		// The pointer is advanced before writing, so the first entry lands in slot 1; with
		// capacity 3 the slots go 1, 2, 0, 1, and the slot reached is overwritten whatever it
		// holds.
		pointer++;

		if (pointer == capacity)
			pointer = 0;

		keys[pointer] = key;
		values[pointer] = value;
	}

	/**
	 * Recupera o objeto associada associado com a chave passada.
	 * @param key Chave do objeto a ser encontrado.
	 * @return Objeto encontrado ou <code>null</code>.
	 */
	public synchronized Object get(Object key) {
		if (capacity == 0 || keys == null)
			return null;

		int i = indexOf(key);

		return (i > -1) ? values[i] : null;
	}

	/**
	 * Remove o objeto associada com a chave passada.
	 * @param key Chave do objeto a ser removido.
	 */
	public synchronized void remove(Object key) {
		if (capacity == 0 || keys == null)
			return;

		int i = indexOf(key);

		if (i > -1) {
			keys[i] = null;
			values[i] = null;
		}

	}

	/**
	 * Busca a chave no cache através do hashcode e {@link Object#equals(Object)}.
	 * @param key Chave a ser procurada no cache.
	 * @return Índice no cache ou -1 caso não seja encontrada.
	 * @see java.lang.Object#equals(Object)
	 * @see java.lang.Object#hashCode()
	 */
	private int indexOf(Object key) {
		if (key != null) {
			// The hash is compared before equals as a cheap filter during the linear scan.
			int h = key.hashCode();

			for (int i = 0; i < capacity; i++)
				if (keys[i] != null && keys[i].hashCode() == h && keys[i].equals(key))
					return i;
		}

		return -1;
	}

	/**
	 * Remove todos os elementos do cache.
	 */
	public synchronized void clear() {
		if (keys != null)
			Arrays.fill(keys, null);
		if (values != null)
			Arrays.fill(values, null);
		// Dropping the arrays makes the next put reallocate them.
		keys = null;
		values = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void finalize() throws Throwable {
		clear();
	}
}
