/*
 * Replaces Spring's default MessageSource with a JsonMessageSource built from the configured
 * basename and the includeCapitalTesting flag. Both properties must be defined.
 */
package me.brilano.configurations;

import java.io.IOException;

import me.brilano.util.JsonMessageSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MessageSourceConfig {
    @Value("${spring.messages.basename}")
    private String baseName;

    @Value("${spring.messages.includeCapitalTesting}")
    private boolean includeCapital;

    @Bean
    public MessageSource messageSource() throws IOException {
        // The IOException from the constructor is passed on, so a failure here stops context
        // startup.
        return new JsonMessageSource(baseName, includeCapital);
    }
}
