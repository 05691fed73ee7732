/*
 * User account management by username, plus verification tokens for confirming registration. The
 * token stored by createVerificationToken is the one that registrationConfirm later checks against
 * the username.
 */
package me.brilano.service;

import java.util.List;

import me.brilano.dto.users.User;
import me.brilano.dto.users.VerificationToken;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;

public interface UserService {

  User getByUsername(String username) throws ZutaResourceNotFoundException;

  List<User> getAll();

  User create(User body) throws ZutaDataValidationException;

  User update(String username, User body) throws ZutaException;

  void delete(String username) throws ZutaException;

  /**
   * Stores a token for the username. registrationConfirm later takes the username together with
   * that token.
   */
  void createVerificationToken(String username, String token);

  /**
   * Looks a token up by its string value and declares ZutaResourceNotFoundException when none is
   * found.
   */
  VerificationToken getVerificationToken(String verificationToken) throws ZutaResourceNotFoundException;

  void registrationConfirm(String username, String token) throws ZutaException;

}
