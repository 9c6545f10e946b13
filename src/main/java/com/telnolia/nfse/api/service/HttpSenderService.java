package com.telnolia.nfse.api.service;

/**
 * Interface para envio de mensagens via HTTP.
 */
public interface HttpSenderService {

}
