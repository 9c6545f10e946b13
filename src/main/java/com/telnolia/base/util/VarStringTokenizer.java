package com.telnolia.base.util;

import java.util.List;
import java.util.Vector;

/**
 * Tokenizer for strings.
 *
 */
public class VarStringTokenizer {
    public static final String NG_VERSION = "$PRODUCTVERSION$2.00$COMPONENTVERSION$0017$";
    private String source;
    private String delim;
    private boolean returnTokens;
    private boolean includeEmpty;
    /**
     * Filled once by process in the constructor. Later reads only walk this list.
     */
    private List tokens = new Vector();
    /**
     * Index of the last token returned. It starts at -1 so the first nextToken reads index 0.
     */
    private int count = -1;
    
    /**
     * Constructor.
     * @param source the string to be tokenized.
     */
    public VarStringTokenizer(String source) {
        this(source, " ", false, true);
    }

    /**
     * Constructor.
     * @param source the string to be tokenized.
     * @param delim the delimiters to be used.
     */
    public VarStringTokenizer(String source, String delim) {
        this(source, delim, false, true);
    }

    /**
     * Constructor.
     * @param source the string to be tokenized.
     * @param delim the delimiters to be used.
     * @param returnTokens if true, the delimiters are returned.
     */
    public VarStringTokenizer(String source, String delim, boolean returnTokens) {
        this(source, delim, returnTokens, true);
    }

    /**
     * Constructor.
     * @param source the string to be tokenized.
     * @param delim the delimiters to be used.
     * @param returnTokens if true, the delimiters are returned.
     * @param includeEmpty if true, includes empty tokens.
     */
    public VarStringTokenizer(String source, String delim, boolean returnTokens, boolean includeEmpty) {
        this.source = source;
        this.delim = delim;
        this.returnTokens = returnTokens;
        this.includeEmpty = includeEmpty;
        process();
    }
    
    /**
     * Example: "a,,b" with delim "," and includeEmpty gives a, "", b. Adding returnTokens gives a,
     * ",", "", ",", b. An empty source with includeEmpty yields one empty token.
     */
    private void process() {
        StringBuffer token = new StringBuffer();
        char strChars[] = source.toCharArray();
        for (int i = 0; i < strChars.length; i++) {
            char c = strChars[i];
            // Each character of delim is a separate delimiter, and multi-character delimiters are
            // not supported.
            if (delim.indexOf(c) > -1) {
                if (token.length() > 0 || includeEmpty) { // token ended by a delimiter
                    tokens.add(token.toString());
                }
                token.delete(0, token.length());
                if (returnTokens) {
                    tokens.add(String.valueOf(c));
                }
            } else {
                token.append(c);
            }
        }
        if (token.length() > 0 || includeEmpty) { // trailing token
            tokens.add(token.toString());
        }
    }
    
    /**
     * Returns the number of tokens created.
     * @return the number of tokens.
     */
    public int countTokens() {
        return tokens.size();
    }
    
    /**
     * Returns if there are still tokens to be read.
     * @return true if there are more tokens to be read.
     */
    public boolean hasMoreTokens() {
        if (count < tokens.size() - 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the next token in sequence.
     * @return the next token. Do not call this method more times than <code>countTokens</code>
     *  otherwise an exception will be thrown.
     */
    public String nextToken() {
        // Reading past the last token throws from the list get.
        return (String)tokens.get(++count);
    }
    
    /**
     * Tells if <code>token</code> is one of the delimiters specified in the constructor.
     * @param token the token to be tested.
     * @return true if the token is one of the delimiters specified.
     */
    public boolean isDelimiter(String token) {
        // indexOf matches substrings of delim, so any single delimiter character matches. The
        // empty string is excluded because indexOf("") is always 0.
        if (!token.equals("") && delim.indexOf(token) > -1) {
            return true;
        } else {
            return false;
        }
    }
}
