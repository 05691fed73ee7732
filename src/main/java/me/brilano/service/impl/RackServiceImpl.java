/*
 * Manages rack topology records and rack readings. Topology changes go through the repository, and
 * each write ends by rebuilding the rack part of the in-memory data-center cache through
 * initRacksCache. Readings are kept only in that cache and written to the "Monitor" log. Create
 * and update first run dataValidation, which checks the parent row through RowService and checks
 * the name against the stored racks. Create can also build a nested HRU through HruService, and
 * delete detaches or removes the rack's HRU and its alarms before removing the rack, all in one
 * transaction.
 */
package me.brilano.service.impl;

import com.google.common.base.Strings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import me.brilano.ApplicationConstants;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.data.RackData;
import me.brilano.dto.topology.HRUTopology;
import me.brilano.dto.topology.RackTopology;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.repositories.topology.RackTopologyRepository;
import me.brilano.service.AlarmService;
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

/**
 * DependsOn makes Spring create the dataCenterDataCache bean before this service, since most
 * writes here end by refreshing that cache.
 */
@Service
@DependsOn("dataCenterDataCache")
public class RackServiceImpl extends BaseEntityServiceImpl<RackTopology, RackData> implements RackService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Named logger that gets one line per incoming RackData reading, kept apart from the class
     * logger used for lifecycle and error messages.
     */
    private final Logger monitor = LoggerFactory.getLogger("Monitor");

    private final RackTopologyRepository rackTopologyRepository;

    @Autowired
    public RackServiceImpl(RackTopologyRepository rackTopologyRepository) {
        this.rackTopologyRepository = rackTopologyRepository;
    }

    @Autowired
    private DataCenterDataCache dataCenterDataCache;

    @Autowired
    private HruService hruService;

    @Autowired
    private RowService rowService;

    @Autowired
    private AlarmService alarmService;

    @Autowired
    private JsonMessageSource messageSource;


    /**
     * The transaction rolls back on any exception, so a failure while creating the nested HRU, or
     * on the second save, also undoes the first rack insert.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public RackTopology createTopology(RackTopology params) throws ZutaException {
        // Validation can change params in place, replacing a zero or negative row count with the
        // default before it is read below.
        dataValidation(params);
        String name = params.getName();
        Long rowId = params.getRowId();
        int numOfRows = params.getNumOfRows();

        RackTopology rack = new RackTopology(rowId, name, numOfRows);
        // The rack is saved before the HRU is built so that it has a generated id to hand to that
        // HRU.
        rackTopologyRepository.save(rack);

        try {
            if (params.getHru() != null) {
                // The inherited isTransaction flag is raised only around the nested HRU call and
                // is cleared again on both the failure path and the success path.
                isTransaction = true;
                // The new HRU is linked to exactly this one rack, and any racks list sent with the
                // request is overwritten.
                params.getHru().setRacksId(Collections.singletonList(rack.getId()));
                HRUTopology hru = hruService.createTopology(params.getHru());
                rack.setHru(hru);
            }
        } catch (ZutaException e) {
            isTransaction = false;
            throw e;
        }

        isTransaction = false;
        // This second save stores the HRU link set above; when no HRU was given, it writes the
        // same values again.
        rackTopologyRepository.save(rack);
        // The cache is rebuilt only after the rack is fully stored, so cached lookups include the
        // new rack.
        dataCenterDataCache.initRacksCache();
        return rack;
    }

    @Override
    public RackTopology getTopologyById(Long id, boolean withNested) throws ZutaResourceNotFoundException {
        Optional<RackTopology> specificRackSearch = rackTopologyRepository.findById(id);
        if (specificRackSearch.isPresent()){
            // onLoadTopology in this class returns the entity unchanged, so withNested does not
            // change the result.
            return onLoadTopology(specificRackSearch.get(), withNested);
        } else {
            throw new ZutaResourceNotFoundException(String.format(messageSource.getMessage("validation.rack.rack.with.id.s.does.not.exists", null, null), id));
        }
    }

    @Override
    public List<RackTopology> getAllRacksByRowId(Long rowId, boolean withNested) {
        List<RackTopology> racks = rackTopologyRepository.findAllByRowId(rowId);
        List<RackTopology> racksToReturn = new ArrayList<>();

        // The null check turns a null repository result into an empty list instead of a
        // NullPointerException.
        if (racks != null && !racks.isEmpty()) {
            for (RackTopology rack : racks) {
                racksToReturn.add(onLoadTopology(rack, withNested));
            }   
        }

        return racksToReturn;
    }

    @Override
    public List<RackTopology> getAllRacks(boolean withNested) {
        List<RackTopology> racks = rackTopologyRepository.findAll();
        List<RackTopology> racksToReturn = new ArrayList<>();
        if (!racks.isEmpty()) {
            for (RackTopology rack : racks) {
                racksToReturn.add(onLoadTopology(rack, withNested));
            }
        }
        return racksToReturn;
    }

    /**
     * Only the row count falls back to the stored value. Name and row id are copied from params as
     * given, so validation rejects an update that leaves them out.
     */
    @Override
    public RackTopology update(Long id, RackTopology params) throws ZutaException {
        RackTopology rackToUpdate = getTopologyById(id, true);
        // Putting the path id on params makes the name check skip this rack, so keeping the same
        // name passes.
        params.setId(id);
        // A row count below one keeps the stored value. For example, with 42 stored and 0 in
        // params, 42 is kept, so dataValidation's default does not replace an existing count.
        if (params.getNumOfRows() < 1) {
            params.setNumOfRows(rackToUpdate.getNumOfRows());
        }
        dataValidation(params);

        rackToUpdate.setName(params.getName());
        rackToUpdate.setRowId(params.getRowId());
        rackToUpdate.setNumOfRows(params.getNumOfRows());
        rackToUpdate.setUpdatedOn(LocalDateTime.now());
        rackTopologyRepository.save(rackToUpdate);
        // The cache is rebuilt so that its rack entries match the renamed or moved rack.
        dataCenterDataCache.initRacksCache();
        return rackToUpdate;
    }

    /**
     * One transaction covers the HRU changes, the alarm removal and the rack removal, so they roll
     * back together if a later step throws.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(Long id) throws ZutaException {
        // Throws ZutaResourceNotFoundException before anything is changed when the rack does not
        // exist.
        RackTopology rackToDelete = getTopologyById(id, true);
        logger.info(String.format("Starting to delete Rack with id:%d", id));

        // The HRU is found through the cache by rack name, not by id, so this relies on the cache
        // holding the rack's current name.
        Long hruTopologyId = dataCenterDataCache.getHruTopologyIdByRackName(rackToDelete.getName());

        if (hruTopologyId != null) {
            try {
                HRUTopology hruToUpdate = hruService.getTopologyById(hruTopologyId, false);
                if (hruToUpdate != null) {
                    // A rack that is the HRU's only member takes the HRU with it. With several
                    // members, only this rack's id is removed: deleting 5 from racks [5, 7] leaves
                    // [7], and the HRU is updated. An empty list leaves the HRU untouched.
                    if (hruToUpdate.getRacksId().size() == 1) {
                        hruService.delete(hruToUpdate.getId());
                    } else if (hruToUpdate.getRacksId().size() > 1) {
                        hruToUpdate.getRacksId().removeIf(rackId -> rackId.equals(id));
                        hruService.update(hruToUpdate.getId(), hruToUpdate);
                    }
                }
            } catch (ZutaResourceNotFoundException ignored) {
                // the HRU is already gone, so there is nothing to detach
            }

        }

        // This rack's alarms are removed before the rack record itself.
        alarmService.deleteAlarmsByDataCenterComponentAndTopologyId(DataCenterComponent.RACK, id);
        rackTopologyRepository.deleteById(id);
        logger.info(String.format("Rack with id:%d was successfully deleted", id));
        // The cache is rebuilt last so that it no longer lists the removed rack.
        dataCenterDataCache.initRacksCache();
    }

    /**
     * The reading is stored only in the cache, keyed by its topology id, and logged to the Monitor
     * logger. Nothing goes to the repository, and the argument is returned as received.
     */
    @Override
    public RackData createData(RackData rackData) {
        dataCenterDataCache.addRackData(rackData.getTopologyId(), rackData);
        monitor.info(rackData.toMonitor());

        return rackData;
    }

    @Override
    public List<RackData> getAllLatestDataByParentTopologyId(Long rowId, boolean withNested) {
        // Readings come from the cache, not the database.
        List<RackData> racksData = dataCenterDataCache.getRackDataByRowId(rowId);
        if (withNested){
            for (RackData rackData : racksData) {
                // An error on one reading is logged and the loop goes on, so one bad entry does
                // not fail the whole list.
                try {
                    onLoadData(rackData, true);
                } catch (ZutaException e) {
                    logger.error("Error fetching Rack Data: {}", e.getMessage());
                }
            }
        }
        return racksData;
    }

    @Override
    public RackData getLatestDataByTopologyId(Long topologyId, boolean withNested) throws ZutaException {
        RackData rackData = dataCenterDataCache.getRackData(topologyId);
        if (rackData != null) {
            return onLoadData(rackData, withNested);
        } else {
            // When the cache has no reading for the id, the method returns null rather than
            // throwing.
            return null;
        }
    }

    /**
     * Collects every failure into one message and throws once at the end. Input that passes may
     * still be changed in place, since the row count can be defaulted.
     */
    @Override
    public void dataValidation(RackTopology objectToVerify) throws ZutaDataValidationException {
        boolean isInvalid = false;
        StringBuilder stringBuilder = new StringBuilder();
        // Header text that begins the error message; each specific failure is appended after it.
        stringBuilder.append(messageSource.getMessage("validation.rack.invalid.input.data.for.rack.creation", null, null));

        if (objectToVerify.getRowId() == null) {
            stringBuilder.append(String.format(messageSource.getMessage("validation.rack.row.id.is.a.mandatory.field", null, null)));
            isInvalid = true;
        } else {
            try {
                // Called only for its not-found exception; the loaded row is discarded.
                rowService.getTopologyById(objectToVerify.getRowId(), false);
            } catch (ZutaResourceNotFoundException e) {
                stringBuilder.append(String.format(messageSource.getMessage("validation.rack.row.with.id.s.does.not.exists", null, null), objectToVerify.getRowId()));
                isInvalid = true;
            }
        }

        if (Strings.isNullOrEmpty(objectToVerify.getName())) {
            stringBuilder.append(" ").append(messageSource.getMessage("validation.rack.name.is.a.mandatory.field", null, null));
            isInvalid = true;
        } else if (!isInvalid && isNameExists(objectToVerify)){
            stringBuilder.append(" ").append(messageSource.getMessage("validation.rack.name.must.be.unique", null, null));
            isInvalid = true;
        }

        // Defaulting happens only when every other check passed. For example, 0 rows on otherwise
        // valid input becomes DEFAULT_NUMBER_OF_ROWS_IN_RACK.
        if (!isInvalid && objectToVerify.getNumOfRows() <= 0) {
            logger.warn(String.format("Number of rows wasn't inserted, using default value:%d", ApplicationConstants.DEFAULT_NUMBER_OF_ROWS_IN_RACK));
            objectToVerify.setNumOfRows(ApplicationConstants.DEFAULT_NUMBER_OF_ROWS_IN_RACK);
        }

        if (isInvalid) {
            String error = stringBuilder.toString();
            logger.error(error);
            throw new ZutaDataValidationException(error);
        }
    }

    /**
     * No children are loaded for a rack, so both values of withNested give back the same entity.
     */
    @Override
    RackTopology onLoadTopology(RackTopology object, boolean withNested) {
        return object;
    }

    @Override
    RackData onLoadData(RackData object, boolean withNested) throws ZutaException {
        return object;
    }

    /**
     * With an id, as on update, this rack is left out of the search; without one, as on create,
     * any rack with that name counts.
     */
    private boolean isNameExists(RackTopology params) {
        Optional<RackTopology> rackWithSameName;
        if (params.getId() != null) {
            rackWithSameName = rackTopologyRepository.findOneByNameAndIdNot(params.getName(), params.getId());
        } else {
            rackWithSameName = rackTopologyRepository.findOneByName(params.getName());
        }
        return rackWithSameName.isPresent();
    }
}
