package com.telnolia.base.xml.xslpool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Esta classe implementa uma fila circular para o cache de objetos.
 * A fila circular tem um tamanho maximo fixo de itens a ser colocados.
 * Quando este tamanho e alcancado, o item mais antigo eh descartado.
 * 
 *
 */
public class CircularQueue extends LinkedHashMap {

	private int MAX_ENTRIES = 0;
	private boolean putAlwaysInLastPos = false;

    /**
     * Construtor. Cria uma fila que tem o tamanho informado no parametro.
     * 
     * @param maxSize tamanho da fila desejado
     */
    public CircularQueue(int maxSize) {
    	// The superclass argument is only the initial capacity; the limit is enforced by
    	// removeEldestEntry.
    	super(maxSize);
		this.MAX_ENTRIES = maxSize;
    }

    /**
     * Construtor. Cria uma fila que tem o tamanho informado no parametro.
     * Permite posicionar o objeto no final da fila toda vez que ele for colocado.
     * 
     * @param maxSize tamanho da fila desejado
     */
    public CircularQueue(int maxSize, boolean putAlwaysInLastPos) {
    	super(maxSize);
		this.MAX_ENTRIES = maxSize;
		this.putAlwaysInLastPos = putAlwaysInLastPos;
    }

    /*
     * (non-Javadoc)
     * @see java.util.LinkedHashMap#removeEldestEntry(Map.Entry)
     */
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // LinkedHashMap calls this after every insertion. Without access order the eldest entry is
        // the one inserted first, so at most MAX_ENTRIES entries stay, and a maxSize of 0 drops
        // every entry as soon as it is put.
        if ( size() > MAX_ENTRIES ) {
        	return true;
        } else {
        	return false;
        }
    }
    
    /* (non-Javadoc)
     * Metodo sobrescrito para suportar colocar o objeto sempre na ultima posicao da fila.
     * So executa o comportamento aqui definido se a variavel putAlwaysInLastPos for true
     */
    public Object put(Object key, Object value){
    	if (putAlwaysInLastPos){
    		// Re-putting an existing key keeps its original insertion slot, so removing it first
    		// makes it the newest entry and the last to be evicted.
    		remove(key);
    	}
    	return super.put(key, value);
    }
    
}
