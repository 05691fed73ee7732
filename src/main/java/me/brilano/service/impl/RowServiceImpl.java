/*
 * Manages row topology records through the repository, checking each create and update against the
 * parent data center through DataCenterService and against the names of other rows. Reads can fill
 * in a row's HRUs and racks through HruService and RackService when nested loading is asked for.
 * Deleting a row first deletes each of its racks through RackService, all within one transaction.
 * Row readings are not kept, and the data methods return null. No call here refreshes the
 * data-center cache.
 */
package me.brilano.service.impl;

import com.google.common.base.Strings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.brilano.dto.data.RowData;
import me.brilano.dto.topology.HRUTopology;
import me.brilano.dto.topology.RackTopology;
import me.brilano.dto.topology.RowTopology;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.repositories.topology.RowTopologyRepository;
import me.brilano.service.DataCenterService;
import me.brilano.service.HruService;
import me.brilano.service.RackService;
import me.brilano.service.RowService;
import me.brilano.util.JsonMessageSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@DependsOn("dataCenterDataCache")
public class RowServiceImpl extends BaseEntityServiceImpl<RowTopology, RowData> implements RowService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final RowTopologyRepository rowTopologyRepository;

    @Autowired
    public RowServiceImpl(RowTopologyRepository rowTopologyRepository) {
        this.rowTopologyRepository = rowTopologyRepository;
    }

    @Autowired
    private RackService rackService;

    @Autowired
    private HruService hruService;

    @Autowired
    private DataCenterService dataCenterService;

    @Autowired
    private JsonMessageSource messageSource;


    /**
     * There is no transaction and no cache refresh: validate, then save once a new entity built
     * from only the name and data-center id; other fields on params are not copied.
     */
    @Override
    public RowTopology createTopology(RowTopology params) throws ZutaException {
        dataValidation(params);
        String name = params.getName();
        Long datacenterId = params.getDatacenterId();

        RowTopology row = new RowTopology(datacenterId, name);
        rowTopologyRepository.save(row);

        return row;
    }

    @Override
    public RowTopology getTopologyById(Long id, boolean withNested) throws ZutaResourceNotFoundException {
        Optional<RowTopology> specificRowToFind = rowTopologyRepository.findById(id);
        if (specificRowToFind.isPresent()) {
            return onLoadTopology(specificRowToFind.get(), withNested);
        } else {
            throw new ZutaResourceNotFoundException(String.format(messageSource.getMessage("validation.row.row.with.id.s.does.not.exists",
                    null, null), id));
        }
    }

    @Override
    public List<RowTopology> getAllRowsTopology(boolean withNested) {
        List<RowTopology> rows = rowTopologyRepository.findAll();
        List<RowTopology> rowsToReturn = new ArrayList<>();

        // Each row passes through onLoadTopology, so withNested true adds two service queries per
        // row.
        for (RowTopology row : rows) {
            rowsToReturn.add(onLoadTopology(row, withNested));
        }

        return rowsToReturn;
    }

    @Override
    public List<RowTopology> getAllRowsTopologyByDataCenterId(Long topologyId, boolean withNested) {
        List<RowTopology> rows = rowTopologyRepository.findAllByDatacenterId(topologyId);
        List<RowTopology> rowsToReturn = new ArrayList<>();

        if (!rows.isEmpty()) {
            for (RowTopology row : rows) {
                rowsToReturn.add(onLoadTopology(row, withNested));
            }
        }
        return rowsToReturn;
    }

    @Override
    public RowTopology update(Long id, RowTopology params) throws ZutaException {
        // Loaded without nesting, so onLoadTopology has set hrus and racks to null on this object
        // before it is saved below.
        RowTopology rowToUpdate = getTopologyById(id, false);
        // The id is taken from the path, so the name-uniqueness check leaves out this row.
        params.setId(id);
        dataValidation(params);

        rowToUpdate.setName(params.getName());
        rowToUpdate.setDatacenterId(params.getDatacenterId());
        rowToUpdate.setUpdatedOn(LocalDateTime.now());
        rowTopologyRepository.save(rowToUpdate);
        return rowToUpdate;
    }

    /**
     * One transaction covers every rack deletion and the row removal, so an exception from any
     * rack rolls all of them back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long id) throws ZutaException {
        // withNested true is what fills the racks list that the loop below walks; with false it
        // would be null and no rack would be deleted.
        RowTopology rowToDelete = getTopologyById(id, true);
        logger.info(String.format("Starting to delete Row with id:%d", id));
        List<RackTopology> racksForDeletion = rowToDelete.getRacks();
        if (racksForDeletion != null && !racksForDeletion.isEmpty()) {
            for (RackTopology rack : racksForDeletion) {
                // Each rack goes through RackService.delete, so its HRU link, alarms and cache
                // entry are handled exactly as in a single rack delete.
                rackService.delete(rack.getId());
            }
        }
        rowTopologyRepository.deleteById(id);
        logger.info(String.format("Row with id:%d was successfully deleted", id));
    }

    /**
     * Row readings are not stored, so this returns null.
     */
    @Override
    public RowData createData(RowData creationParams) {
        return null;
    }

    @Override
    public List<RowData> getAllLatestDataByParentTopologyId(Long dataCenterId, boolean withNested) {
        return null;
    }

    @Override
    public RowData getLatestDataByTopologyId(Long topologyId, boolean withNested) {
        return null;
    }

    /**
     * Unlike rack validation, the name is checked for uniqueness even when the data-center check
     * has failed, so both errors can appear in one message.
     */
    @Override
    public void dataValidation(RowTopology objectToVerify) throws ZutaDataValidationException {
        boolean isInvalid = false;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(messageSource.getMessage("validation.row.invalid.input.data.for.row.creation", null, null));

        if (objectToVerify.getDatacenterId() == null) {
            stringBuilder.append(String.format(messageSource.getMessage("validation.row.data.center.id.is.a.mandatory.field", null, null)));
            isInvalid = true;
        } else {
            try {
                // Called only for its not-found exception; the loaded data center is discarded.
                dataCenterService.getTopologyById(objectToVerify.getDatacenterId(), false);
            } catch (ZutaResourceNotFoundException e) {
                stringBuilder.append(String.format(messageSource.getMessage("validation.row.data.center.with.id.s.does.not.exists", null, null), objectToVerify.getDatacenterId()));
                isInvalid = true;
            }
        }

        if (Strings.isNullOrEmpty(objectToVerify.getName())) {
            stringBuilder.append(messageSource.getMessage("validation.row.name.is.a.mandatory.field", null, null));
            isInvalid = true;
        } else {
            if (isNameExists(objectToVerify.getName(), objectToVerify.getId())) {
                stringBuilder.append(messageSource.getMessage("validation.row.name.must.be.unique", null, null));
                isInvalid = true;
            }
        }

        if (isInvalid) {
            String error = stringBuilder.toString();
            logger.error(error);
            throw new ZutaDataValidationException(error);
        }
    }

    /**
     * With nesting, HRUs and racks are loaded one level deep, with their own nested flag false.
     * Without nesting, both lists are set to null, overwriting whatever the entity held.
     */
    @Override
    RowTopology onLoadTopology(RowTopology object, boolean withNested) {
        if (withNested) {
            List<HRUTopology> hrus = hruService.getAllHrusByRowId(object.getId(), false);
            object.setHrus(hrus);

            List<RackTopology> racks = rackService.getAllRacksByRowId(object.getId(), false);
            object.setRacks(racks);
        } else {
            object.setHrus(null);
            object.setRacks(null);
        }
        return object;
    }

    @Override
    RowData onLoadData(RowData object, boolean withNested) throws ZutaException {
        return null;
    }

    /**
     * Matches the name against every row but the one with the given id (null on create).
     */
    private boolean isNameExists(String name, Long id) {
        // Updating row 3 and finding row 3 under that name is not a clash, while finding row 4 is.
        // On create the id is null, so any stored row with the name is a clash.
        Optional<RowTopology> rowWithSameName = rowTopologyRepository.findByName(name);
        return rowWithSameName.isPresent() && !rowWithSameName.get().getId().equals(id);
    }
}
