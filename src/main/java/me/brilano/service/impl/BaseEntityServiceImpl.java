/*
 * Abstract base for entity services, typed by a topology class and a data class, declaring hooks
 * for loading topology and data with a transaction flag and for validating topology.
 */
package me.brilano.service.impl;

import me.brilano.dto.baseentities.BaseEntityData;
import me.brilano.dto.baseentities.BaseEntityTopology;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;

public abstract class BaseEntityServiceImpl<T extends BaseEntityTopology, D extends BaseEntityData> {
	
	/**
	 * Being static, this flag is shared by every subclass and instance.
	 */
	protected static boolean isTransaction = false;
	
	abstract T onLoadTopology(T topology, boolean loadFromTransaction) throws ZutaException;
	
	abstract D onLoadData(D data, boolean loadFromTransaction) throws ZutaException;
	
	abstract void dataValidation(T topology) throws ZutaDataValidationException;
}
