/*
 * Answers requests refused by Spring Security access checks with HTTP 401. When an authentication
 * is present, it logs a warning naming the user, authorities, URI and method, and sends that same
 * text as the error message. Without an authentication, it sends the exception's message and logs
 * nothing.
 */
package me.brilano.security;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.access.AccessDeniedHandler;

public class CustomAccessDeniedHandler implements AccessDeniedHandler {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  @Override
  public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException exception) throws IOException {
    final Authentication auth = SecurityContextHolder.getContext().getAuthentication();
    if (auth != null) {
      final String errorMessage = String.format("User: [%s] with authorities: %s attempted to access URL: %s with method: [%s]", auth.getName(), auth.getAuthorities(), request.getRequestURI(), request.getMethod());
      logger.warn(errorMessage);
      response.sendError(HttpStatus.UNAUTHORIZED.value(), errorMessage);
    } else {
      response.sendError(HttpStatus.UNAUTHORIZED.value(), exception.getMessage());
    }
  }
}
