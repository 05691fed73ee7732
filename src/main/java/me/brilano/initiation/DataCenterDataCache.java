/*
 * Keeps static in-memory lookup tables for a data center's topology and alarms, fills them from
 * the repositories once the application has started, and lets callers keep them current through
 * the add, remove, update and init methods. initCache rebuilds, in order, the rack and HRU id
 * lists per row, the alarm metadata maps, the active-alarm table and the rack-name-to-HRU map.
 * Rack, HRU and data center data objects are only put in by callers and are read back by topology
 * id or by row. The alarm table is a Guava HashBasedTable keyed by metadata id and topology id and
 * guarded by a read-write lock, while the other maps are ConcurrentHashMaps. All this state is
 * static, so every instance shares it.
 */
package me.brilano.initiation;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.alarms.AlarmMetaData;
import me.brilano.dto.baseentities.BaseEntityTopology;
import me.brilano.dto.constants.AlarmStatus;
import me.brilano.dto.data.DataCenterData;
import me.brilano.dto.data.HRUData;
import me.brilano.dto.data.RackData;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.repositories.alarms.AlarmsMetaDataRepository;
import me.brilano.repositories.alarms.AlarmsRepository;
import me.brilano.repositories.topology.HruTopologyRepository;
import me.brilano.repositories.topology.RackTopologyRepository;
import me.brilano.repositories.topology.RowTopologyRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * The listed beans are created before this one, so the data source and repositories exist when the
 * constructor and the startup listener run.
 */
@Component
@DependsOn({"dataSourceInitializer" , "alarmsRepository","alarmsMetaDataRepository","rowTopologyRepository", "hruTopologyRepository" , "rackTopologyRepository"})
public class DataCenterDataCache {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final AlarmsRepository alarmsRepository;
	private final AlarmsMetaDataRepository alarmsMetaDataRepository;
	private final RowTopologyRepository rowTopologyRepository;
	private final HruTopologyRepository hruTopologyRepository;
	private final RackTopologyRepository rackTopologyRepository;

	// Guards only alarmByMetaDataIdAndTopologyId, because HashBasedTable is not thread-safe on its
	// own. The lock is reentrant, so a thread holding the write lock can take it again or also
	// take the read lock, as initAlarmsCache and updateAlarm do.
	private final ReadWriteLock alarmByMetaDataIdAndTopologyIdReadWriteLock = new ReentrantReadWriteLock();
	private final Lock alarmByMetaDataIdAndTopologyIdReadLock = alarmByMetaDataIdAndTopologyIdReadWriteLock.readLock();
	private final Lock alarmByMetaDataIdAndTopologyIdWriteLock = alarmByMetaDataIdAndTopologyIdReadWriteLock.writeLock();

	// RowTopologyId -> Racks topology id that belong to the row
	private static ConcurrentHashMap<Long, List<Long>> racksTopologyIdByRowId = new ConcurrentHashMap<>();
	// RowTopologyId -> HRUs topology id that belong to the row
	private static ConcurrentHashMap<Long, List<Long>> hrusTopologyIdByRowId = new ConcurrentHashMap<>();
	// RackTopologyId -> Servers topology id that belong to the rack
	private static ConcurrentHashMap<Long, List<Long>> serverTopologyIdByRackId = new ConcurrentHashMap<>();
	// DataCenterTopologyId -> DataCenterData for the dataCenter
	private static ConcurrentHashMap<Long, DataCenterData> dataCentersDataByTopologyId = new ConcurrentHashMap<>();
	// RackTopologyId -> RackData for rack
	private static ConcurrentHashMap<Long, RackData> racksDataByTopologyId = new ConcurrentHashMap<>();
	// MetaDataId -> TopologyId -> List of Alarms with the given value of metaDatId and topologyId
	private static Table<Long, Long, List<Alarm>> alarmByMetaDataIdAndTopologyId = HashBasedTable.create();
	// AlarmMetaDataName -> AlarmMetaData
	private static ConcurrentHashMap<String, AlarmMetaData> alarmMetaDataByName = new ConcurrentHashMap<>();
	// AlarmMetaDataId -> AlarmMetaData
	private static ConcurrentHashMap<Long, AlarmMetaData> alarmMetaDataById = new ConcurrentHashMap<>();

	// hruTopologyId -> HruData
	private static ConcurrentHashMap<Long, HRUData> hrusDataByTopologyId = new ConcurrentHashMap<>();
	// Rack name -> topology id of the HRU tied to that rack, rebuilt in full by
	// initRackToHruCache.
	private static ConcurrentHashMap<String, Long> rackNameToHruTopologyId = new ConcurrentHashMap<>();

	// numberOfRacks and numberOfHrus are recomputed from zero by initRacksCache and initHrusCache;
	// for example, rows holding 3 and 2 racks give numberOfRacks 5.
	private static int numberOfRacks;
	private static int numberOfHrus;
	private static int numberOfServers;


	@Autowired
	public DataCenterDataCache(AlarmsRepository alarmsRepository, AlarmsMetaDataRepository alarmsMetaDataRepository,
							   RowTopologyRepository rowTopologyRepository,
							   HruTopologyRepository hruTopologyRepository,
							   RackTopologyRepository rackTopologyRepository) {
		this.alarmsRepository = alarmsRepository;
		this.alarmsMetaDataRepository = alarmsMetaDataRepository;
		this.rowTopologyRepository = rowTopologyRepository;
		this.hruTopologyRepository = hruTopologyRepository;
		this.rackTopologyRepository = rackTopologyRepository;
	}

	// Runs on ApplicationStartedEvent, and Order(30) places it among the other listeners of that
	// event.
	@EventListener(ApplicationStartedEvent.class)
	@Order(30)
	private void initCache() throws ZutaResourceNotFoundException {
		logger.info("Starting Data-Center cache initialization");
		final long start = System.currentTimeMillis();

		// initRacksCache and initHrusCache each rebuild the rack-name map too, and it is rebuilt
		// once more at the end, so it reflects the repository as of the last call.
		initRacksCache();
		initHrusCache();
		initAlarmsMetaData();		// init alarms meta-data prior to init alarms cache
		initAlarmsCache();

		initRackToHruCache();

		logger.info(String.format("Data-Center cache initialization completed successfully within %d Milliseconds", (System.currentTimeMillis() - start)));
	}

	// Column 0 holds the HRU topology id and column 1 the rack name. The map is cleared first, so
	// a renamed or removed rack leaves no entry behind.
	private void initRackToHruCache() {
		List<Object[]> hruTopologies = hruTopologyRepository.getTopologyIdByRackName();
		rackNameToHruTopologyId.clear();
		for (Object[] results : hruTopologies) {
			// If two rows share a rack name, the later row overwrites the earlier one. A null or
			// non-numeric id column makes toString or parseLong throw, which stops the rebuild
			// with the map only partly filled.
			rackNameToHruTopologyId.put(String.valueOf(results[1]), Long.parseLong(results[0].toString()));
		}
	}

	public void initAlarmsMetaData() {
		// First clear both alarms meta-data caches
		alarmMetaDataByName.clear();
		alarmMetaDataById.clear();
		// Both maps stay empty between the clears and these puts, so lookups by name or id return
		// null during a rebuild. A repeated name keeps the last metadata read.
		List<AlarmMetaData> alarmsMetaData = alarmsMetaDataRepository.findAll();
		for (AlarmMetaData alarmMetaData : alarmsMetaData) {
			alarmMetaDataByName.put(alarmMetaData.getName(), alarmMetaData);
			alarmMetaDataById.put(alarmMetaData.getId(), alarmMetaData);
		}
	}

	public void initAlarmsCache() {
		try {
			// Holding the write lock for the whole rebuild keeps readers from seeing a half-filled
			// table. addAlarm takes the same lock again, which the reentrant lock allows.
			alarmByMetaDataIdAndTopologyIdWriteLock.lock();
			alarmByMetaDataIdAndTopologyId.clear();

			logger.info("Initiating Alarms cache");

			// Only alarms whose admin status is ON are loaded.
			List<Alarm> activeAlarms = alarmsRepository.findAllByAdminStatus(AlarmStatus.ON);
			logger.info(String.format("Total of %d active Alarms will be cached", activeAlarms.size()));

			for (Alarm alarm : activeAlarms) {
				// Gives null when the alarm's metadata id is not in alarmMetaDataById, and that
				// null is then set on the alarm; this is why metadata must be loaded first.
				AlarmMetaData alarmMetaData = alarmMetaDataById.get(alarm.getAlarmMetaDataId());
				alarm.setAlarmMetaData(alarmMetaData);
				addAlarm(alarm);
			}
		} finally {
			alarmByMetaDataIdAndTopologyIdWriteLock.unlock();
		}
	}

	// After removal, getHruData returns null for this id and getHruDataByRowId skips it, while the
	// id stays listed under its row.
	public void clearHrusDataByTopologyId(long id) {
		hrusDataByTopologyId.remove(id);
	}

	public void initHrusCache() {
		// The counter and the row map are reset so a repeated call rebuilds from scratch. Each
		// row, even one with no HRUs, maps to a list, which may be empty.
		numberOfHrus = 0;
		hrusTopologyIdByRowId.clear();

		logger.info("Initiating HRUs cache");

		// Rows are read from the repository on each call, then one HRU query runs per row.
		List<Long> rowsId = rowTopologyRepository.findAll().stream().map(BaseEntityTopology::getId).collect(Collectors.toList());
		for (Long rowId : rowsId) {
			List<Long> hrusId = hruTopologyRepository.findAllByRowId(rowId).stream().map(BaseEntityTopology::getId).collect(Collectors.toList());
			hrusTopologyIdByRowId.put(rowId, hrusId);
			numberOfHrus = numberOfHrus + hrusId.size();
		}
		logger.info(String.format("HRUs cache initiated successfully with %d HRUs", numberOfHrus));
		initRackToHruCache();
	}

	public void initRacksCache() throws ZutaResourceNotFoundException {
		// Same reset-and-rebuild as initHrusCache, here over racks; a row with no racks maps to an
		// empty list.
		numberOfRacks = 0;
		racksTopologyIdByRowId.clear();

		logger.info("Initiating Racks cache");

		List<Long> rowsId = rowTopologyRepository.findAll().stream().map(BaseEntityTopology::getId).collect(Collectors.toList());
		for (Long rowId : rowsId) {
			List<Long> racksId = rackTopologyRepository.findAllByRowId(rowId).stream().map(BaseEntityTopology::getId).collect(Collectors.toList());
			racksTopologyIdByRowId.put(rowId, racksId);
			numberOfRacks = numberOfRacks + racksId.size();
		}
		logger.info(String.format("Racks cache initiated successfully with %d Racks", numberOfRacks));
		initRackToHruCache();
	}

	// Overwrites any earlier data stored under the same topology id.
	public void addRackData(Long topologyId, RackData rackData) {
		racksDataByTopologyId.put(topologyId , rackData);
	}

	public RackData getRackData(Long topologyId) {
		return racksDataByTopologyId.get(topologyId);
	}

	public List<RackData> getRackDataByRowId(Long rowId) {
		List<Long> racksId = racksTopologyIdByRowId.get(rowId);
		List<RackData> racksDataToReturn = new ArrayList<>();
		// An unknown row, or a row with no racks, gives an empty list. A rack id with no RackData
		// put yet adds a null element, unlike getHruDataByRowId, which skips such ids.
		if(racksId != null && !racksId.isEmpty()){
			for(Long rackId : racksId) {
				racksDataToReturn.add(racksDataByTopologyId.get(rackId));
			}
		}
		return racksDataToReturn;
	}

	public void addHruData(Long topologyId, HRUData hruData) {
		hrusDataByTopologyId.put(topologyId , hruData);
	}

	public HRUData getHruData(Long topologyId) {
		return hrusDataByTopologyId.get(topologyId);
	}

	public List<HRUData> getAllHruData(){
		// Copies the current values into a new list, so later puts and removes do not change it.
		return  new ArrayList<>(hrusDataByTopologyId.values());
	}
	public List<HRUData> getHruDataByRowId(Long rowId) {
		List<Long> hrusId = hrusTopologyIdByRowId.get(rowId);
		List<HRUData> hrusDataToReturn = new ArrayList<>();
		if(hrusId != null && !hrusId.isEmpty()){
			for(Long hruId : hrusId) {
				if(hrusDataByTopologyId.containsKey(hruId))
				hrusDataToReturn.add(hrusDataByTopologyId.get(hruId));
			}
		}
		return hrusDataToReturn;
	}

	public void addDataCenterData(Long topologyId, DataCenterData dataCenterData){
		dataCentersDataByTopologyId.put(topologyId , dataCenterData);
	}

	public DataCenterData getDataCenterData(Long topologyId) {
		return dataCentersDataByTopologyId.get(topologyId);
	}

	// Each call builds and returns its own map. Each row id of the data center, including rows
	// without racks, maps to a list from getRackDataByRowId.
	public Map getOverview(Long datacenterId){
		Map<Long, List<RackData>> overview = new HashMap<>();
		// Row ids come from the repository on each call, while the rack data comes from the cache.
		List<Long> rowsId = rowTopologyRepository.findAllByDatacenterId(datacenterId).stream().map(BaseEntityTopology::getId).collect(Collectors.toList());
		for (Long rowId : rowsId) {
			List<RackData> rackDataList = getRackDataByRowId(rowId);
			overview.put(rowId , rackDataList);
		}
		return overview;
	}

	public List<Alarm> getActiveAlarmByMetaDataNameAndTopologyId(String metadataName, long topologyId) {
		try {
			alarmByMetaDataIdAndTopologyIdReadLock.lock();
			// Returns null both for an unknown metadata name and for a known name that has no
			// active alarm on this topology. The returned list is the table's own list, which the
			// cache replaces rather than changes, so later adds and removes do not alter it.
			AlarmMetaData alarmMetaData = alarmMetaDataByName.get(metadataName);
			if(alarmMetaData == null)
				return null;
			return alarmByMetaDataIdAndTopologyId.get(alarmMetaData.getId() , topologyId);
		} finally {
			alarmByMetaDataIdAndTopologyIdReadLock.unlock();
		}
	}

	public List<Alarm> getAllActiveAlarms(){
		try {
			alarmByMetaDataIdAndTopologyIdReadLock.lock();
			// Builds a fresh list under the read lock, so callers can walk it after the lock is
			// released.
			List<Alarm> allAlarms = new ArrayList<>();
			for (List<Alarm> alarms : alarmByMetaDataIdAndTopologyId.values()) {
				allAlarms.addAll(alarms);
			}
			return allAlarms;
		}
		finally {
			alarmByMetaDataIdAndTopologyIdReadLock.unlock();
		}
	}

	public void addAlarm(Alarm alarm) {
		try {
			alarmByMetaDataIdAndTopologyIdWriteLock.lock();
			// Fetch alarms from table that have the same alarmMetaDataId and TopologyId
			List<Alarm> existingAlarms = alarmByMetaDataIdAndTopologyId.get(alarm.getAlarmMetaDataId() , alarm.getTopologyId());
			// A new cell gets an immutable singleton list, while an existing cell's list is
			// copied, extended and put back, so a list already handed to a reader never changes.
			// Adding the same alarm twice stores it twice.
			if(existingAlarms == null || existingAlarms.isEmpty()) {
				List<Alarm> alarms = Collections.singletonList(alarm);
				alarmByMetaDataIdAndTopologyId.put(alarm.getAlarmMetaDataId() , alarm.getTopologyId() , alarms);
			} else {
				List<Alarm> alarms = new ArrayList<>(existingAlarms);
				alarms.add(alarm);
				alarmByMetaDataIdAndTopologyId.put(alarm.getAlarmMetaDataId() , alarm.getTopologyId() , alarms);
			}
		} finally {
			alarmByMetaDataIdAndTopologyIdWriteLock.unlock();
		}
	}

	public void removeAlarm(Alarm alarm) {
		try {
			alarmByMetaDataIdAndTopologyIdWriteLock.lock();
			// Fetch alarms from table that have the same alarmMetaDataId and TopologyId
			List<Alarm> existingAlarms = alarmByMetaDataIdAndTopologyId.get(alarm.getAlarmMetaDataId(), alarm.getTopologyId());
			// Nothing is stored for this metadata id and topology id, so there is nothing to
			// remove.
			if (existingAlarms == null) {
				return;
			} else {
				// Working on a copy keeps lists already returned to readers unchanged. Example: if
				// a cell holds alarms with ids 7 and 9, removing 7 stores [9]; removing 9 next
				// empties the copy and drops the cell.
				List<Alarm> alarms = new ArrayList<>(existingAlarms);
				// If the same alarm exist - remove it
				alarms.removeIf(alarmToCheck -> alarmToCheck.getId().equals(alarm.getId()));
				// If the alarms list is empty - remove key-value from table, o/w update the existing key-value with updated alarms list
				if (alarms.isEmpty()) {
					alarmByMetaDataIdAndTopologyId.remove(alarm.getAlarmMetaDataId(), alarm.getTopologyId());
				} else {
					alarmByMetaDataIdAndTopologyId.put(alarm.getAlarmMetaDataId(), alarm.getTopologyId(), alarms);
				}
			}
		} finally {
			alarmByMetaDataIdAndTopologyIdWriteLock.unlock();
		}
	}

	public AlarmMetaData getAlarmMetaDataByName(String metaDataName) {
		return alarmMetaDataByName.get(metaDataName);
	}


	public AlarmMetaData getAlarmMetaDataById(long metaDataId) {
		return alarmMetaDataById.get(metaDataId);
	}


	// Returns null for a rack name not in the map, including before initRackToHruCache has run.
	public Long getHruTopologyIdByRackName(String rackName) {
		return rackNameToHruTopologyId.get(rackName);
	}

	public Alarm getActiveAlarmById(long alarmId) {
		// Scans a snapshot of all active alarms, so the cost grows with the cache size; returns
		// null when no alarm has this id.
		return getAllActiveAlarms().stream().filter(alarm -> alarm.getId().equals(alarmId)).findAny().orElse(null);
	}

	// This changes the shared cached Alarm objects in place, under the write lock. The
	// metadata id and topology id are not copied, so the table key stays valid. An alarm whose
	// admin status changes stays in the table until removeAlarm is called.
	public void updateAlarm(Alarm alarmToUpdate) {
		try {
			alarmByMetaDataIdAndTopologyIdWriteLock.lock();
			// Taking the read lock inside getAllActiveAlarms while already holding the write lock
			// works, because a ReentrantReadWriteLock lets the write-lock holder also acquire the
			// read lock.
			List<Alarm> alarmsInCache = this.getAllActiveAlarms();
			for (Alarm alarmInCache : alarmsInCache) {
				// Every cached entry with this id is updated, including duplicates stored by
				// repeated addAlarm calls; if none matches, nothing changes.
				if (alarmInCache.getId().equals(alarmToUpdate.getId())) {
					alarmInCache.setUpdatedOn(alarmToUpdate.getUpdatedOn());
					alarmInCache.setClosedOn(alarmToUpdate.getClosedOn());
					alarmInCache.setValue(alarmToUpdate.getValue());
					alarmInCache.setAdminStatus(alarmToUpdate.getAdminStatus());
					alarmInCache.setOperationalStatus(alarmToUpdate.getOperationalStatus());
					alarmInCache.setClosedBy(alarmToUpdate.getClosedBy());
				}
			}
		} finally {
			alarmByMetaDataIdAndTopologyIdWriteLock.unlock();
		}
	}
}
