/*
 * Queue record states coded 0 to 3 along the normal path (new, scheduled, in processing,
 * processed), with 9 set apart for error.
 */
package com.evbenix.sped.model.status;

/**
 * Status of a record of the input or output queue, stored by its code.
 */
public enum QueueStatus {

	MSG_STATUS_NEW(0), MSG_STATUS_SCHEDULED(1), MSG_STATUS_IN_PROCESSING(2), MSG_STATUS_PROCESSED(3), MSG_STATUS_ERROR(9);

	private final Integer code;

	private QueueStatus(int code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
