/*
 * Carries one alarm through Spring's application event system. Listeners read the alarm with
 * getAlarm, and the source is the object that published the event.
 */
package me.brilano.events;

import me.brilano.dto.alarms.Alarm;

import org.springframework.context.ApplicationEvent;

/**
 * Event published when an alarm is raised, or when its admin status changes.
 */
public class AlarmEvent extends ApplicationEvent {

    private final Alarm alarm;

    public AlarmEvent(Object source, Alarm alarm) {
        super(source);
        this.alarm = alarm;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    @Override
    public String toString() {
        return "AlarmEvent[alarm=" + alarm + "]";
    }
}
