/*
 * Builds one tracking record for a document number and saves it through the factory's tracking
 * DAO. The record is typed as an update when the DAO already reports tracking for the same owner
 * CNPJ, key, series, number and entry type, and as a creation otherwise.
 */
package com.evbenix.nfse.service.tracking;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.ProcessingType;
import com.evbenix.sped.model.status.TrackingStatus;
import com.evbenix.sped.model.to.TrackingTO;

import java.util.Calendar;
import java.util.Date;

public class TrackingService {

	/**
	 * Adiciona um registro de tracking do documento, como criacao ou atualizacao
	 * conforme ja exista tracking para ele.
	 */
	public void addTracking(Emitente emitente, String chave, String serie, Long nIni, Integer entryType, String login) {

		TrackingTO trackingTO = new TrackingTO();
		trackingTO.setCreationDate(new Date());
		trackingTO.setDocIdentifier(chave);
		trackingTO.setDocumentNumber(nIni);
		trackingTO.setStatus(TrackingStatus.BILHETAR.getStatus());
		// A null login is stored as an empty string, so the record always carries a login value.
		String loginString = "";
		if (login != null) {
			loginString = login;
		}
		trackingTO.setLogin(loginString);
		trackingTO.setOwnerIdentifier(emitente.getCnpj());
		trackingTO.setProcessingDate(new Date());

		// The existence check runs before the insert at the end, so the record being added never
		// counts toward its own create-or-update choice.
		boolean isUpdate = AbstractDAOFactory.getFactory().getTrackingDAO()
				.hasTracking(emitente.getCnpj(), chave, serie, nIni, entryType, "");

		if (isUpdate) {
			trackingTO.setProcessingType(ProcessingType.UPDATE.getCode());
		} else {
			trackingTO.setProcessingType(ProcessingType.CREATE.getCode());
		}

		trackingTO.setSerialNumber(serie);
		trackingTO.setType(entryType);

		// The register date is today's date at local midnight, while the creation and processing
		// dates keep the current time of day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		trackingTO.setRegisterDate(cal.getTime());

		AbstractDAOFactory.getFactory().getTrackingDAO().add(trackingTO);
	}
}
