/*
 * Sends SMS and email for alarms and notifies when alarms go on or off.
 */
package me.brilano.service;

import me.brilano.dto.alarms.Alarm;

public interface NotificationService {

  void sendSms(Alarm alarm);

  void sendEmail(Alarm alarm);

  void notifyAlarmOn(Alarm alarm);

  void notifyAlarmOff(Alarm alarm);
}
