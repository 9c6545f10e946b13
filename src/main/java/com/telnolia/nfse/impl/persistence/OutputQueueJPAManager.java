/*
 * Records a status change on an OutputQueue entry and saves it, logging save failures instead of
 * throwing them.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.OutputQueue;
import com.evbenix.sped.model.status.QueueStatus;
import com.evbenix.sped.model.to.OutputQueueTO;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.OutputQueueManager;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class OutputQueueJPAManager extends AbstractEntityJPAManager<OutputQueue>
                                   implements OutputQueueManager
{
      private static final Logger LOG = Logger.getLogger(OutputQueueJPAManager.class);


      @Override
      protected Class<OutputQueueTO> getDomainType() {
            return OutputQueueTO.class;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public void updateStatus(final OutputQueue outputQueue, final QueueStatus status, final String errorMessage){
            // The status is stored as its code; the last update and processing dates are both set
            // to now.
            outputQueue.setStatus(status.getCode());
            outputQueue.setNgLastUpdate(new Date());
            outputQueue.setProcessingDate(new Date());

            // A null or empty errorMessage leaves any earlier error description in place rather
            // than clearing it.
            if (StringUtils.isNotEmpty(errorMessage)) {
                  outputQueue.setErrorDescription(errorMessage);
            }

            // Failures are only logged, so the caller cannot tell whether the new status was
            // persisted.
            try {
                  this.save(outputQueue);
            }
            catch (final PersistenceException e) {
                  LOG.error(e.getMessage(), e);
            }
      }

}
