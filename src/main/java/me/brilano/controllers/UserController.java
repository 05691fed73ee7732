/*
 * Serves REST endpoints under /users to read, create, update and delete users, confirm a
 * registration token and list roles. Most handlers delegate to the injected UserService, while the
 * roles handler reads UserRoles directly. The create, update, delete and confirmation handlers
 * write an audit entry through logAndAudit before calling the service, so the entry exists even if
 * the service then throws. The read handlers only trace-log.
 */
package me.brilano.controllers;

import io.swagger.v3.oas.annotations.Operation;

import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import me.brilano.dto.constants.AuditOperation;
import me.brilano.dto.constants.DataCenterComponent;
import me.brilano.dto.users.User;
import me.brilano.dto.users.UserRoles;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.service.UserService;
import me.brilano.service.impl.AuditManagerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/users")
public class UserController {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final UserService userService;
	@Autowired
	AuditManagerImpl auditManager;
	@Autowired
	private ApplicationEventPublisher eventPublisher;
	/**
	 * UserService is constructor-injected and final. The audit manager and event publisher are
	 * field-injected afterwards, so they are still null inside this constructor.
	 */
	@Autowired
	public UserController(UserService userService) {
		this.userService = userService;
	}

	/**
	 * Spring prefers literal paths over path variables, so GET /users/all and /users/roles reach
	 * their own handlers, and a user named all or roles cannot be fetched here.
	 */
	@Operation(summary = "Get user details according to user name")
	@ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/{username}", produces = MediaType.APPLICATION_JSON_VALUE)
	public User getUserByUsername(@PathVariable("username") String username) throws ZutaResourceNotFoundException {
		logger.trace(String.format("GET API: \"users/%s\"", username));
		return userService.getByUsername(username);
	}
	/**
	 * Returns the service's list as a JSON array, with no paging or filtering applied here.
	 */
	@Operation(summary = "Get all users details in the system")
	@ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/all", produces = MediaType.APPLICATION_JSON_VALUE)
	public List< User> getAllUsers() {
		logger.trace("GET API: \"users/all\"");
		return userService.getAll();
	}

	/**
	 * The body enters the audit text through its toString. It is audited before UserService.create
	 * validates it, so rejected input is audited too. The created user comes back with status 201.
	 */
	@Operation(summary = "Create a new User")
	@ResponseStatus(HttpStatus.CREATED)
	@PostMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	public User createUser(@RequestBody User params , HttpServletRequest request) throws ZutaDataValidationException {
		auditManager.logAndAudit(DataCenterComponent.USER, AuditOperation.Create,
		String.format("CREATE API: users with parameters: [%s]", params), true);
		return userService.create(params);
	}

	/**
	 * Both the path username and the body's new values appear in the audit text, which is logged
	 * before UserService.update runs.
	 */
	@Operation(summary = "Update user details according to user name")
	@ResponseStatus(HttpStatus.OK)
	@PutMapping(value = "/{username}", produces = MediaType.APPLICATION_JSON_VALUE)
	public User updateUserByUsername(@PathVariable("username") String username, @RequestBody User params) throws ZutaException {
		auditManager.logAndAudit(DataCenterComponent.USER, AuditOperation.Update,
				String.format("PUT API: \"users/%s\" with parameters:[%s]", username, params), true);
		return userService.update(username, params);
	}

	@Operation(summary = "Delete user according to user name")
	@ResponseStatus(HttpStatus.OK)
	@DeleteMapping(value = "/{username}", produces = MediaType.APPLICATION_JSON_VALUE)
	public void deleteUserByUsername(@PathVariable("username") String username) throws ZutaException {
		auditManager.logAndAudit(DataCenterComponent.USER, AuditOperation.Delete,
				String.format("DELETE API: \"users/%s\"", username), true);
		userService.delete(username);
	}
	
	/**
	 * The token goes to UserService.registrationConfirm but is left out of the audit text. Success
	 * yields a 302 with Location succeeded.html. A ZutaException yields a 302 to failed.html with
	 * the exception message as a plain-text body. Any other exception is not caught here and
	 * leaves the method.
	 */
	@Operation(summary = "Confirm user registration with token")
	@GetMapping("/{username}/registration-confirmation")
	public ResponseEntity<String> userRegistrationConfirmation(@PathVariable("username") String username, @RequestParam("token") String token) {
		auditManager.logAndAudit(DataCenterComponent.USER, AuditOperation.Action,
				String.format("GET API: \"users/%s/registration-confirmation/\"", username), true);
		try {
			// Attempt to confirm registration
			userService.registrationConfirm(username , token);
			HttpHeaders headers = new HttpHeaders();
			headers.setLocation(URI.create("/users/registration-confirmation/succeeded.html")); 
			return new ResponseEntity<>(headers, HttpStatus.FOUND); 
		} catch (ZutaException e) {
			// Redirect to failure page with error message
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.TEXT_PLAIN);
			headers.setLocation(URI.create("/users/registration-confirmation/failed.html")); 
			return new ResponseEntity<>(e.getMessage(), headers, HttpStatus.FOUND); 
		}
	}
	@Operation(summary = "Get all user roles")
	@ResponseStatus(HttpStatus.OK)
	@GetMapping(value = "/roles", produces = MediaType.APPLICATION_JSON_VALUE)
	public String getUserRoles() {
		// The roles come back as one String built by UserRoles, not as a list assembled here.
		logger.trace(String.format("API: \"%s\" ", "/users/roles"));
		return UserRoles.getRoles();
	}
}
