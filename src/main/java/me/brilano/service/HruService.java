/*
 * HRU topology and data service, adding lookups by row, rack and IP, and per-field updates by IP.
 * It also covers communication status, network settings, and type-specific controller metadata and
 * setter maps.
 */
package me.brilano.service;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import me.brilano.dto.constants.CommunicationStatus;
import me.brilano.dto.constants.HruType;
import me.brilano.dto.data.HRUData;
import me.brilano.dto.data.HruControllerMetaData;
import me.brilano.dto.topology.HRUTopology;
import me.brilano.exceptions.ZutaResourceNotFoundException;

public interface HruService extends BaseEntityService<HRUTopology, HRUData> {

  List<HRUTopology> getAllHrusByRowId(Long rowTopologyId, boolean withLatestData);

  List<HRUTopology> getAllHrusByRackId(Long rackId);

  void updateHruField(String ip, String key, float value) throws ZutaResourceNotFoundException;

  HRUTopology getHruByIp(String ip) throws ZutaResourceNotFoundException;

  List<HRUTopology> getAllHrus();

  List<HRUTopology> getAllConnectedHrus();

  void updateCommunicationStatus(Long id, CommunicationStatus communicationStatus);

  HruControllerMetaData getHruMetaDataByType(HruType hruType);

  /**
   * Maps field names to reflective setter methods for the given HRU type, and pairs naturally with
   * updateHruField's key and value.
   */
  Map<String, Method> getHruFieldToSetterMapByType(HruType hruType);

  Map<HruType, HruControllerMetaData> getHrusMetadata();

  void createDisconnectedData(HRUTopology hruTopology);

  void updateNetworkSettings(long topologyId, String ip, String subNet, String gateWay, boolean dhcp);

  List<HRUData> getAllHRULatestData();
}
