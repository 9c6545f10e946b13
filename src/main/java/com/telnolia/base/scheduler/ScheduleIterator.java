/*
 * Supplies a sequence of dates, one per call to next.
 */
package com.telnolia.base.scheduler;

import java.util.Date;

public interface ScheduleIterator {
    public Date next();
}
