package me.brilano.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import me.brilano.ApiTest;
import me.brilano.dto.alarms.Alarm;
import me.brilano.repositories.configuration.ConfigurationRepository;
import me.brilano.schedulers.SDCRestartNotification;
import me.brilano.security.CryptoConverter;
import me.brilano.service.AlarmService;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Alarm notifications through a real SMTP server (GreenMail) that knows the sender's login.
 */
@ExtendWith(OutputCaptureExtension.class)
class NotificationTest extends ApiTest {

    /**
     * The port from this setup is also written into mail_smtp_port, so the application and the
     * server agree on it.
     */
    private static final ServerSetup SMTP = new ServerSetup(13025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);

    /**
     * The account's login and address are the same value, and its password is the one stored as
     * mail_pass, so the application's SMTP login matches this user.
     */
    @RegisterExtension
    static GreenMailExtension smtp = new GreenMailExtension(SMTP)
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("sdc@site-a.example", "sdc@site-a.example", "s3cret"));

    @Autowired
    AlarmService alarmService;

    @Autowired
    ConfigurationRepository configurationRepository;

    @Autowired
    CryptoConverter cryptoConverter;

    @Autowired
    ConfigurableApplicationContext context;

    private String token;

    @BeforeEach
    void mailSettingsAndUsers() throws Exception {
        token = adminToken();
        // These five keys are exactly the ones reset in defaults().
        call(token, put("/datacenters/configuration/update"), List.of(
                Map.of("key", "mail_smtp_host", "value", "127.0.0.1"),
                Map.of("key", "mail_smtp_port", "value", String.valueOf(SMTP.getPort())),
                Map.of("key", "mail_display", "value", "SDC Site A"),
                Map.of("key", "mail_user", "value", "sdc@site-a.example"),
                Map.of("key", "mail_pass", "value", "s3cret")));
        // Posted again before every test with the result unchecked. Only the first user has
        // receiveEmail, and the mail test expects exactly one message, addressed to that user.
        for (String name : List.of("erin", "frank")) {
            mvc.perform(as(token, post("/users"), Map.of("userName", name, "fullName", name, "email", name + "@example.com",
                    "password", "Secret#42", "role", "ROLE_USER", "receiveEmail", name.equals("erin"))));
        }
    }

    @AfterEach
    void defaults() throws Exception {
        call(token, put("/datacenters/configuration/reset"), List.of("mail_smtp_host", "mail_smtp_port", "mail_display", "mail_user", "mail_pass"));
    }

    @Test
    void anAlarmTurningOnIsMailedAndTextedPerItsActions(CapturedOutput output) throws Exception {
        // mail_pass is kept encrypted: the stored value differs from the plain password, and
        // CryptoConverter's convertToEntityAttribute gives it back.
        String stored = configurationRepository.findById("mail_pass").orElseThrow().getValue();
        assertThat(stored).isNotEqualTo("s3cret");
        assertEquals("s3cret", cryptoConverter.convertToEntityAttribute(stored));
        // The assertions below rely on metadata 5 covering highPressureAlarm; both e-mail and SMS
        // actions are switched on for it at CRITICAL.
        call(token, put("/datacenters/alarms/metadata/5"), Map.of("severity", "CRITICAL", "enabled", true, "actions", List.of("SEND_EMAIL", "SEND_SMS")));

        // Topology id 999 has no HRU created in this test, and the information text passed here is
        // what the SMS log line carries.
        Alarm alarm = alarmService.activateAlarm("highPressureAlarm", 999L, "", "Rack:Mail rack");

        // A single message arrives, so the user without receiveEmail gets none. The subject reads
        // "<Severity> Alarm: <description>", and the sender is mail_display with mail_user in
        // angle brackets.
        MimeMessage[] messages = smtp.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("erin@example.com", messages[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("SDC Site A <sdc@site-a.example>", messages[0].getFrom()[0].toString());
        assertEquals("Critical Alarm: HRU refrigerant pressure is too high", messages[0].getSubject());
        // The SMS is checked only through its log line, which joins the severity, the information
        // text and the description with commas.
        assertThat(output).contains("Sending SMS Critical, Rack:Mail rack, HRU refrigerant pressure is too high");

        // Clears the actions again and closes the alarm so that the other tests start without
        // them.
        call(token, put("/datacenters/alarms/metadata/5"), Map.of("severity", "CRITICAL", "enabled", true, "actions", List.of()));
        call(token, put("/datacenters/alarms/" + alarm.getId() + "/clear"));
    }

    @Test
    void aRestartMailsTheSummaryOfTheActiveAlarms() throws Exception {
        // The assertions expect the restart mail to carry this WARNING severity and to be sent by
        // e-mail.
        call(token, put("/datacenters/alarms/metadata/2"), Map.of("severity", "WARNING", "enabled", true, "actions", List.of("SEND_EMAIL")));
        Alarm alarm = alarmService.activateAlarm("LEAK_DETECTED", 998L, null, "Rack:Summary rack");
        // Created with new and then autowired from the running context, so this instance gets the
        // application's beans while the test calls its handler itself.
        SDCRestartNotification restartNotification = new SDCRestartNotification();
        context.getAutowireCapableBeanFactory().autowireBean(restartNotification);

        // The handler is called directly with an ApplicationReadyEvent built on the test's
        // context, no arguments and zero time taken.
        restartNotification.sendSDCRestartNotification(new ApplicationReadyEvent(new SpringApplication(), new String[0], context, Duration.ZERO));

        // Exactly one message arrives: raising LEAK_DETECTED above mailed nothing, and the restart
        // mail is sent once. Its body starts with the summary heading and lists each active alarm
        // as ". Rack:<info> <Severity> alarm: <description>", here the leak alarm at Major.
        MimeMessage[] messages = smtp.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals("Warning Alarm: SDC service was restarted", messages[0].getSubject());
        assertThat((String) messages[0].getContent()).startsWith("SDC active alarms summary:")
                .contains(". Rack:Summary rack Major alarm: HRU detected a leak");

        call(token, put("/datacenters/alarms/metadata/2"), Map.of("severity", "WARNING", "enabled", true, "actions", List.of()));
        call(token, put("/datacenters/alarms/" + alarm.getId() + "/clear"));
    }
}
