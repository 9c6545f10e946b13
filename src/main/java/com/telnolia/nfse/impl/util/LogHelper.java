package com.telnolia.nfse.impl.util;

import org.apache.log4j.Logger;

/**
 * Classe utilitaria para log.
 *
 */
public final class LogHelper {

    /**
     * Construtor.
     */
    private LogHelper() {

    }

    /**
     * Concatena os argumentos e chama o metodo {@link Logger#debug(Object)} do log.
     *
     * @param log
     *            Objeto de log
     * @param messages
     *            Messages
     */
    public static void debug(final Logger log, final String... messages) {
        // Checked first so the text is only built when debug is on. Every message gets a trailing
        // space: ("a", "b") logs "a b ".
        if (log.isDebugEnabled()) {
            final StringBuilder builder = new StringBuilder("");

            for (final String message : messages) {
                builder.append(message);
                builder.append(' ');
            }

            log.debug(builder.toString());
        }
    }
}
