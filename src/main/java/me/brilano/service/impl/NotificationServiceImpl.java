/*
 * Turns Spring application events into alarm notifications. An AlarmEvent whose alarm has admin
 * status ON goes to notifyAlarmOn, which handles each action type listed in the alarm's metadata.
 * SEND_EMAIL mails every user who has an address and has opted in, and SEND_SMS builds a text
 * message and logs it. Twilio is initialised once in the constructor, and email failures are
 * logged rather than propagated to the caller.
 */
package me.brilano.service.impl;

import com.twilio.Twilio;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.brilano.ApplicationConstants;
import me.brilano.dto.alarms.Alarm;
import me.brilano.dto.constants.AlarmActionType;
import me.brilano.dto.constants.AlarmStatus;
import me.brilano.dto.users.User;
import me.brilano.events.AlarmEvent;
import me.brilano.events.GeneralConfigurationsChangeEvent;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.service.ConfigurationService;
import me.brilano.service.NotificationService;
import me.brilano.service.UserService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.event.EventListener;
import org.springframework.mail.MailException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

@Service
@DependsOn("emailConfiguration")
public class NotificationServiceImpl implements NotificationService {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * These two constants are the credentials passed to Twilio.init in the constructor.
	 */
	public static final String ACCOUNT_SID = "YOUR_TWILIO_ACCOUNT_SID";
	public static final String AUTH_TOKEN = "YOUR_TWILIO_AUTH_TOKEN";

	private final JavaMailSender emailSender;

	private final ConfigurationService configurationService;

	private final UserService userService;

	@Autowired
	public NotificationServiceImpl(ConfigurationService configurationService, JavaMailSender emailSender,
			UserService userService) {
		this.emailSender = emailSender;
		this.configurationService = configurationService;
		this.userService = userService;

		// Twilio is initialised once, when Spring builds this bean.
		Twilio.init(ACCOUNT_SID, AUTH_TOKEN);
	}

	@EventListener(GeneralConfigurationsChangeEvent.class)
	private void logConfigurationChange(GeneralConfigurationsChangeEvent event) {
		logger.info("Received GeneralParamsChangeEvent event - " + event.getParams());
	}

	@EventListener(AlarmEvent.class)
	private void sendAlarmEvent(AlarmEvent event) {
		// Events for alarms whose admin status is not ON are ignored here.
		if (event.getAlarm().getAdminStatus() == AlarmStatus.ON) {
			logger.info("sendAlarmEvent: " + event);
			notifyAlarmOn(event.getAlarm());
		}
	}

	@Override
	public void notifyAlarmOn(Alarm alarm) {
		// Each listed action is handled in turn, so an action type listed twice sends twice; types
		// other than email and SMS are skipped.
		for (AlarmActionType actionType : alarm.getAlarmMetaData().getActions()) {
			if (AlarmActionType.SEND_EMAIL.equals(actionType)) {
				sendEmail(alarm);
			} else if (AlarmActionType.SEND_SMS.equals(actionType)) {
				sendSms(alarm);
			}
		}
	}

	@Override
	public void notifyAlarmOff(Alarm alarm) {
		for (AlarmActionType actionType : alarm.getAlarmMetaData().getActions()) {
			if (actionType == AlarmActionType.SEND_EMAIL) {
				sendEmail(alarm);
			} else if (actionType == AlarmActionType.SEND_SMS) {
				sendSms(alarm);
			}
		}
	}

	@Override
	public void sendSms(Alarm alarm) {
		// The SMS text is severity name, information and description joined by ", ", and it is
		// only logged.
		String msg = alarm.getAlarmMetaData().getSeverity().getSeverityName() + ", " + alarm.getInformation() + ", "
				+ alarm.getAlarmMetaData().getDescription();
		logger.info("Sending SMS " + msg);
	}

	@Override
	public void sendEmail(Alarm alarm) {
		logger.info("Sending Email for alarm: ".concat(alarm.toString()));
		String msg = alarm.getInformation();
		SimpleMailMessage message = new SimpleMailMessage();
		List<String> emailList = new ArrayList<>();
		// Recipients are users with a non-null email and receiveEmail set.
		for (User user : userService.getAll()) {
			if (user.getEmail() != null) {
				if (user.isReceiveEmail()) {
					emailList.add(user.getEmail());
				}
			}
		}

		try {
			String fromStr = configurationService.initStringValueByKey(ApplicationConstants.MAIL_DISPLAY);
			String userStr = configurationService.initStringValueByKey(ApplicationConstants.MAIL_USER_KEY);
			// The sender reads as display name followed by the mail user in angle brackets, for
			// example "Alerts <ops@host>".
			message.setFrom(fromStr + " <" + userStr + ">");
			// Users sharing an address receive a single copy.
			emailList = emailList.stream().distinct().collect(Collectors.toList());
			String[] emails = new String[emailList.size()];
			emailList.toArray(emails);
			message.setTo(emails);
			message.setSubject(alarm.getAlarmMetaData().getSeverity().getSeverityName() + " Alarm: "
					+ alarm.getAlarmMetaData().getDescription());
			message.setText(msg);
			emailSender.send(message);
		} catch (ZutaResourceNotFoundException e) {
			logger.error("Failed to send email for alarm " + alarm + ", " + e.getMessage(), e);
		} catch (MailException e) {
			logger.error("Failed to send email: ".concat(e.getMessage()));
		}
	}

}
