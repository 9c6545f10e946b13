/*
 * Input-message kinds coded 1 to 8: issue and cancel messages in three variants each, plus a
 * status return and a reprint.
 */
package com.evbenix.sped.model.status;

/**
 * Kind of message of an input queue record, stored by its code.
 */
public enum QueueMessageType {

	MSG_TYPE_NFSE(1), MSG_TYPE_NFSE_CANCEL(2), MSG_TYPE_NFSE_STATUS_RETURN(3), MSG_TYPE_REPRINT(4),
	MSG_TYPE_NFSE_TELNOLIA(5), MSG_TYPE_NFSE_CANCEL_TELNOLIA(6), MSG_TYPE_NFSE_TOTVS(7), MSG_TYPE_NFSE_CANCEL_TOTVS(8);

	private final Integer code;

	private QueueMessageType(int code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}

	/**
	 * The type of the given code, or null for an unknown one.
	 */
	public static QueueMessageType get(Integer code) {
		for (QueueMessageType type : values()) {
			// Compares through equals on the boxed code, so a null argument matches nothing and
			// get returns null; for example get(4) returns MSG_TYPE_REPRINT, and get(9) returns
			// null.
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}
}
