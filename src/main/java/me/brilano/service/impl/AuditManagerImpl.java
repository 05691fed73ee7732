/*
 * Writes one log line per operation on a data-center component. When the current security context
 * holds an OAuth2 authentication, the line is prefixed with the caller's name and remote address.
 * The three-argument overload passes false to the four-argument one.
 */
package me.brilano.service.impl;

import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.stereotype.Component;

@Component
public final class AuditManagerImpl {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    public AuditManagerImpl() {
    }

    /**
     * Produces "<name> from <address> <operation> <component> <info>" for OAuth2 callers, and
     * "<operation> <component> <info>" for other authentication types or when no authentication is
     * present.
     */
    public void logAndAudit(DataCenterComponent dcComponent, AuditOperation operation, String info, boolean audit) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication instanceof OAuth2Authentication) {
            logger.info(authentication.getName() + " from " + ((OAuth2AuthenticationDetails) authentication.getDetails()).getRemoteAddress() + " " + operation + " " + dcComponent + " " + info);
        } else {
            logger.info(operation + " " + dcComponent + " " + info);
        }
    }

    public void logAndAudit(DataCenterComponent dcComponent, AuditOperation operation, String info) {
        logAndAudit(dcComponent, operation, info, false);
    }
}
