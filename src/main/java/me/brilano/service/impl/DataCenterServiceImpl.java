/*
 * Manages data center topology and its latest live data. Topology entities are created, renamed,
 * read and deleted through DataCenterTopologyRepository, with rows attached or removed through
 * RowService. Live data and overview maps are held in DataCenterDataCache, which @DependsOn makes
 * Spring create before this bean. Reads pass through onLoadTopology and onLoadData, where
 * withNested decides whether rows are attached, and writes call dataValidation first.
 */
package me.brilano.service.impl;

import com.google.common.base.Strings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.brilano.dto.data.DataCenterData;
import me.brilano.dto.topology.DataCenterTopology;
import me.brilano.dto.topology.RowTopology;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.initiation.DataCenterDataCache;
import me.brilano.repositories.topology.DataCenterTopologyRepository;
import me.brilano.service.DataCenterService;
import me.brilano.service.RowService;
import me.brilano.util.JsonMessageSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service
@DependsOn("dataCenterDataCache")
public class DataCenterServiceImpl extends BaseEntityServiceImpl<DataCenterTopology, DataCenterData> implements DataCenterService {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final DataCenterTopologyRepository dataCenterTopologyRepository;

    @Autowired
    private DataCenterDataCache dataCenterDataCache;

    @Autowired
    private RowService rowService;

    @Autowired
    private JsonMessageSource messageSource;


    @Autowired
    public DataCenterServiceImpl(
            DataCenterTopologyRepository dataCenterTopologyRepository
    ) {
        this.dataCenterTopologyRepository = dataCenterTopologyRepository;
    }


    @Override
    public DataCenterTopology createTopology(DataCenterTopology params) throws ZutaException {
        // Validation runs before anything is built. Only the name from params is passed to the new
        // entity, which is the instance handed to save and returned.
        dataValidation(params);

        String name = params.getName();
        DataCenterTopology dataCenter = new DataCenterTopology(name);

        dataCenterTopologyRepository.save(dataCenter);

        return dataCenter;
    }

    @Override
    public DataCenterTopology getTopologyById(Long id, boolean withNested) throws ZutaResourceNotFoundException {
        Optional<DataCenterTopology> dataCenterSearch = dataCenterTopologyRepository.findById(id);

        if (dataCenterSearch.isPresent()) {
            // With withNested set, the data center's rows are attached before it is returned.
            return onLoadTopology(dataCenterSearch.get(), withNested);
        }
        throw new ZutaResourceNotFoundException(
                String.format(
                        messageSource.getMessage(
                                "validation.data_center.data.center.with.id.s.is.not.exists",
                                null,
                                null
                        ),
                        id
                )
        );
    }

    @Override
    public DataCenterTopology update(Long id, DataCenterTopology params) throws ZutaException {
        DataCenterTopology datacenterToUpdate = getTopologyById(id, false); // this will also throw a ZutaResourceNotFoundException if the data center does not exists
        // The lookup comes before validation, so an unknown id is reported as not found even when
        // params are also invalid.
        dataValidation(params);

        // Only the name and updatedOn change; other fields of params are not copied.
        datacenterToUpdate.setName(params.getName());
        datacenterToUpdate.setUpdatedOn(LocalDateTime.now());
        dataCenterTopologyRepository.save(datacenterToUpdate);


        return datacenterToUpdate;
    }

    @Override
    public void delete(Long id) throws ZutaException {

        DataCenterTopology datacenterToDelete = getTopologyById(id, true); // this will also throw a ZutaResourceNotFoundException if the data center does not exists

        logger.info(String.format("Starting to delete Data Center with id:%d", id));

        // Delete the nested entities
        List<RowTopology> rowsForDeletion = datacenterToDelete.getRows();
        // Loading with nested rows fills getRows. Each row is deleted through rowService.delete
        // before the data center itself is removed, so rows are removed by their own service
        // first.
        if (rowsForDeletion != null && !rowsForDeletion.isEmpty()) {
            for (RowTopology row : rowsForDeletion) {
                rowService.delete(row.getId());
            }
        }


        dataCenterTopologyRepository.deleteById(id);

        logger.info(String.format("Data Center with id:%d was successfully deleted", id));

    }

    @Override
    public DataCenterData createData(DataCenterData dataCenterData) {

        // Live data goes only to the cache, keyed by topologyId, not to the repository. The same
        // object is returned to the caller.
        dataCenterDataCache.addDataCenterData(dataCenterData.getTopologyId(), dataCenterData);

        return dataCenterData;
    }

    @Override
    public List<DataCenterData> getAllLatestDataByParentTopologyId(Long parentTopologyId, boolean withNested) {
        return null;
    }

    @Override
    public DataCenterData getLatestDataByTopologyId(Long topologyId, boolean withNested) {

        DataCenterData dataCenterDataToSearch = dataCenterDataCache.getDataCenterData(topologyId);

        // A topology with no cached data yields null rather than an exception.
        if (dataCenterDataToSearch != null) {
            return onLoadData(dataCenterDataToSearch, withNested);
        }

        return null;
    }


    /**
     * Verifies that the data center has got valid data.
     *
     * @param objectToVerify - data center to verify.
     * @throws ZutaDataValidationException in case the data of the data center is invalid.
     */
    @Override
    public void dataValidation(DataCenterTopology objectToVerify) throws ZutaDataValidationException {
        boolean isInvalid = false;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(
                messageSource.getMessage(
                        "validation.data_center.invalid.input.data.for.data.center.creation",
                        null,
                        null
                )
        );

        // Only a null or empty name fails. A name made of spaces passes because isNullOrEmpty does
        // not trim.
        if (Strings.isNullOrEmpty(objectToVerify.getName())) {
            stringBuilder.append(
                    messageSource.getMessage(
                            "validation.data_center.name.is.a.mandatory.field",
                            null,
                            null
                    )
            );
            isInvalid = true;
        }

        if (isInvalid) {
            String error = stringBuilder.toString();
            logger.error(error);
            throw new ZutaDataValidationException(error);
        }
    }

    @Override
    DataCenterTopology onLoadTopology(DataCenterTopology object, boolean withNested) {
        if (withNested) {
            // Rows are requested with withNested false, so the data center gets its rows but the
            // rows are fetched without their own nested content.
            List<RowTopology> rows = rowService.getAllRowsTopologyByDataCenterId(object.getId(), false);
            object.setRows(rows);
        }
        return object;
    }

    @Override
    DataCenterData onLoadData(DataCenterData object, boolean withNested) {

        // withNested changes nothing here; the cached object is returned as it is.
        return object;
    }

    @Override
    public List<DataCenterTopology> getAllDataCentersTopology(boolean withNested) {
        List<DataCenterTopology> dataCenterTopologiesToReturn = new ArrayList<>();

        List<DataCenterTopology> datacenters = dataCenterTopologyRepository.findAll();

        // With nesting, each data center passes through onLoadTopology and the same instances are
        // collected into a new list. Without nesting, or when there are no data centers, the
        // repository's list is returned directly.
        if (!datacenters.isEmpty() && withNested) {
            for (DataCenterTopology dataCenterTopology : datacenters) {
                dataCenterTopologiesToReturn.add(onLoadTopology(dataCenterTopology, true));
            }
            return dataCenterTopologiesToReturn;
        }

        return datacenters;
    }

    @Override
    public Map getOverview(Long datacenterId) {

        // The overview map comes straight from the cache, which defines its keys and contents.
        return dataCenterDataCache.getOverview(datacenterId);
    }
}
