/*
 * Manages user accounts held by UserRepository and the email verification tokens that enable them,
 * alongside a built-in "admin" user that exists only in memory. Lookups of "admin" return the
 * static entry, and update and delete refuse it. create and update first run dataValidation, which
 * collects every problem into one localized message before throwing. Plain-text passwords are then
 * encoded with Spring's delegating encoder, which produces "{bcrypt}"-prefixed hashes.
 * registrationConfirm enables a user only after checking that the token belongs to that user and
 * has not expired. All messages are looked up by key from JsonMessageSource.
 */
package me.brilano.service.impl;

import com.google.common.base.Strings;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.transaction.Transactional;

import me.brilano.dto.users.User;
import me.brilano.dto.users.UserRoles;
import me.brilano.dto.users.VerificationToken;
import me.brilano.exceptions.ZutaDataValidationException;
import me.brilano.exceptions.ZutaException;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.exceptions.ZutaSecurityValidationException;
import me.brilano.repositories.users.UserRepository;
import me.brilano.repositories.users.VerificationTokenRepository;
import me.brilano.service.UserService;
import me.brilano.util.JsonMessageSource;

import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private final UserRepository userRepository;
    private final VerificationTokenRepository tokenRepository;
    @Autowired
    private JsonMessageSource messageSource;

    /**
     * One shared instance is returned to every caller of getByUsername("admin") and appended by
     * getAll; it never passes through the repository, so changes a caller makes to it are seen by
     * all callers.
     */
    private static final User ADMIN_USER = new User("admin", "System Admin", "admin@admin.com", "", true, UserRoles.ROLE_ADMIN, "en");

    @Autowired
    public UserServiceImpl(UserRepository userRepository, VerificationTokenRepository tokenRepository) {
        this.userRepository = userRepository;
        this.tokenRepository = tokenRepository;
    }


    @Override
    public User getByUsername(String userName) throws ZutaResourceNotFoundException {
        // The admin check runs before the repository lookup, so a stored row named "admin" would
        // never be returned. A null userName throws NullPointerException here.
        if(userName.equals("admin")){
            return ADMIN_USER;
        }
        Optional<User> userOptional = userRepository.findById(userName);
        if(userOptional.isPresent()){
            return userOptional.get();
        }
        // The message is used as a format string, with userName filling its placeholder.
        throw new ZutaResourceNotFoundException(String.format(messageSource.getMessage("validation.user.didn.t.find.user.with.username.s", null, null), userName));
    }

    @Override
    public List<User> getAll() {
        List<User> users = userRepository.findAll();
        // The list from findAll is modified in place and always ends with the admin entry.
        users.add(ADMIN_USER);
        return users;
    }

    @Override
    public User create(User params) throws ZutaDataValidationException {
        // Validation runs before anything is changed. New users are enabled at once, so
        // registrationConfirm would later report them as already activated.
        dataValidation(params, false);
        params.setEnabled(true);
        // The delegating encoder prefixes the hash with "{bcrypt}", which is the marker that
        // update and dataValidation check for.
        String password = PasswordEncoderFactories.createDelegatingPasswordEncoder().encode(params.getPassword());
        params.setPassword(password);
        userRepository.save(params);
        return params;
    }

    @Override
    public User update(String userName, User params) throws ZutaException {
        if(userName.equals("admin")){
            throw new ZutaException(messageSource.getMessage("validation.user.not.allow.to.update.admin.user", null, null));
        }
        User userToUpdate = getByUsername(userName);
        // The path name overrides any name in the body, so dataValidation's email-ownership check
        // compares against the user being updated.
        params.setUserName(userName);
        dataValidation(params, true);
        userToUpdate.setEmail(params.getEmail());
        userToUpdate.setMobile(params.getMobile());
        userToUpdate.setReceiveEmail(params.isReceiveEmail());
        userToUpdate.setReceiveSms(params.isReceiveSms());
        userToUpdate.setFullName(params.getFullName());
        userToUpdate.setRole(params.getRole());
        // A value starting with "{bcrypt}" is taken as the stored hash sent back unchanged and is
        // left as is; any other value is encoded as a new password.
        if(!Strings.isNullOrEmpty(params.getPassword()) && !params.getPassword().startsWith("{bcrypt}")){
            String password = PasswordEncoderFactories.createDelegatingPasswordEncoder().encode(params.getPassword());
            userToUpdate.setPassword(password);
        }
        userToUpdate.setPreferredLanguage(params.getPreferredLanguage());
        userRepository.save(userToUpdate);
        return userToUpdate;
    }

    @Override
    @Transactional
    public void delete(String userName) throws ZutaException {
        if(userName.equals("admin")){
            throw new ZutaException(messageSource.getMessage("validation.user.not.allow.to.delete.admin.user", null, null));
        }
        User userToDelete = getByUsername(userName);
        tokenRepository.deleteByUsername(userName);
        userRepository.delete(userToDelete);
    }

    @Override
    public VerificationToken getVerificationToken(String verificationToken) throws ZutaResourceNotFoundException {
        // Looks the token up by its exact string value.
        Optional<VerificationToken> verificationTokenOptional = tokenRepository.findByToken(verificationToken);
        if(verificationTokenOptional.isPresent()){
            return verificationTokenOptional.get();
        }
        throw new ZutaResourceNotFoundException(String.format(messageSource.getMessage("validation.user.verification.token.was.not.found.s", null, null) , verificationToken));
    }

    @Override
    public void createVerificationToken(String username, String token) {
        // The token is saved without checking that the user exists.
        VerificationToken myToken = new VerificationToken(token, username);
        tokenRepository.save(myToken);
    }

    @Override
    public void registrationConfirm(String username, String token) throws ZutaException {
        // Checks run in this order: unknown user or unknown token (not found), already enabled,
        // token owned by someone else, expired. For example, a token stored for "bob" but
        // confirmed for "alice" fails with "not allowed".
        User user = getByUsername(username);
        VerificationToken verificationToken = getVerificationToken(token);
        if(user.isEnabled()){
            logger.info("User is already activated");
            throw new ZutaSecurityValidationException(messageSource.getMessage("validation.user.user.is.already.activated", null, null));
        }

        if(verificationToken.getUsername().equals(user.getUserName())){
            LocalDateTime now =  LocalDateTime.now();
            // isBefore is strict, so confirming exactly at the expiry instant is rejected as
            // expired.
            if(now.isBefore(verificationToken.getExpiryDate())){
                user.setEnabled(true);
                userRepository.save(user);
            } else {
                logger.info("Token is expired");
                throw new ZutaSecurityValidationException(messageSource.getMessage("validation.user.token.is.expired", null, null));
            }
        } else {
            logger.info("Token is not allowed for this user");
            throw new ZutaSecurityValidationException(messageSource.getMessage("validation.user.token.is.not.allowed.for.this.user", null, null));
        }
    }

    /**
     * Checks every field before failing, so a single exception reports all problems at once.
     * isUpdate skips the username uniqueness check and lets a stored "{bcrypt}" hash skip the
     * strength rules.
     */
    public void dataValidation(User objectToVerify, boolean isUpdate) throws ZutaDataValidationException {
        boolean isInvalid = false;

        StringBuilder stringBuilder = new StringBuilder();
        // The header text is always appended first; it becomes part of the thrown message only if
        // at least one check fails.
        stringBuilder.append(messageSource.getMessage("validation.user.invalid.input.data.for.user.creation", null, null));
        if(Strings.isNullOrEmpty(objectToVerify.getUserName())){
            stringBuilder.append(messageSource.getMessage("validation.user.user.name.is.a.mandatory.field", null, null));
            isInvalid = true;
        } else {
            // matches() must cover the whole name, so "john" passes while "John" or "john2" fail.
            Pattern patternForSmallLetters = Pattern.compile("[a-z]+");
            if(!patternForSmallLetters.matcher(objectToVerify.getUserName()).matches()){
                stringBuilder.append(messageSource.getMessage("validation.user.user.name.allows.only.lower.case.letters", null, null));
                isInvalid = true;
            }

            if(!isUpdate) {
                try {
                    // If a user is found, the name is already taken; the ignored exception means
                    // the name is free. Because getByUsername always finds "admin", a new user can
                    // never take that name.
                    this.getByUsername(objectToVerify.getUserName());
                    stringBuilder.append(messageSource.getMessage("validation.user.user.name.is.already.exists.in.the.system", null, null));
                    isInvalid = true;
                } catch (ZutaResourceNotFoundException ignored) {
                }
            }
        }
        // An empty password is rejected even on update, so a client must send the stored hash back
        // to keep the current password.
        if(Strings.isNullOrEmpty(objectToVerify.getPassword())){
            stringBuilder.append(messageSource.getMessage("validation.user.password.is.a.mandatory.field", null, null));
            isInvalid = true;
        } else if(!isUpdate || !objectToVerify.getPassword().startsWith("{bcrypt}")){
            // Only an update may send the stored "{bcrypt}" hash back unchanged; on create the
            // password is always plain text and must be strong.
            boolean isPasswordStrong = isPasswordStrong(objectToVerify.getPassword(), stringBuilder);
            if (!isPasswordStrong) {
                isInvalid = true;
            }
        }
        if(Strings.isNullOrEmpty(objectToVerify.getFullName())){
            stringBuilder.append(messageSource.getMessage("validation.user.full.name.is.a.mandatory.field", null, null));
            isInvalid = true;
        }
        if(objectToVerify.getRole() == null){
            stringBuilder.append(messageSource.getMessage("validation.user.role.is.a.mandatory.field", null, null));
            isInvalid = true;
        }
        if(Strings.isNullOrEmpty(objectToVerify.getEmail())){
            stringBuilder.append(messageSource.getMessage("validation.user.email.is.a.mandatory.field", null, null));
            isInvalid = true;
        } else {
            // Format check using Apache Commons Validator; the uniqueness lookup below runs only
            // for well-formed addresses.
            EmailValidator validator = EmailValidator.getInstance();
            boolean validEmailAddress = validator.isValid(objectToVerify.getEmail());
            if (!validEmailAddress) {
                stringBuilder.append(messageSource.getMessage("validation.user.email.address.is.invalid", null, null));
                isInvalid = true;
            } else {
                //verify that a user does not exist with this email
                Optional<User> user = userRepository.findByEmail(objectToVerify.getEmail());
                if (user.isPresent()) {
                    User userWithEmail = user.get();
                    // On create, any existing holder of the email fails the check. On update, it
                    // fails only when the holder is a different user, so "alice" keeping her own
                    // email passes.
                    if(!isUpdate || !userWithEmail.getUserName().equals(objectToVerify.getUserName())) {
                        stringBuilder.append(messageSource.getMessage("validation.user.email.address.already.exists.in.the.system", null, null));
                        isInvalid = true;
                    }
                }
            }
        }

        // Throws once with every collected message concatenated after the header.
        if (isInvalid) {
            String error = stringBuilder.toString();
            logger.error(error);
            throw new ZutaDataValidationException(error);
        }
    }

    /**
     * Runs all five rules and appends a message for each one that fails. For example, "Passw0rd!"
     * passes (9 characters, 0, a, P, !), while "password" appends three messages: digit, upper
     * case and special character.
     */
    private boolean isPasswordStrong(String password, StringBuilder stringBuilder){
        boolean returnValue = true;
        if(password.length() < 8) {
            returnValue = false;
            stringBuilder.append(messageSource.getMessage("validation.user.password.must.contain.at.least.8.characters", null, null));
        }
        // The lookahead pattern, combined with matches(), is true exactly when at least one digit
        // appears anywhere in the password.
        if( !password.matches("(?=.*[0-9]).*") ) {
            returnValue = false;
            stringBuilder.append(messageSource.getMessage("validation.user.password.must.contain.at.least.1.digit", null, null));
        }
        // Check for at least 1 lowercase letter
        if( !password.matches("(?=.*[a-z]).*") ) {
            returnValue = false;
            stringBuilder.append(messageSource.getMessage("validation.user.password.must.contain.at.least.1.lower.case.letter", null, null));
        }
        if( !password.matches("(?=.*[A-Z]).*") ) {
            returnValue = false;
            stringBuilder.append(messageSource.getMessage("validation.user.password.must.contain.at.least.1.upper.case.letter", null, null));
        }
        // Check for at least 1 special character
        if( !password.matches("(?=.*[~!@#$%^&*()_-]).*") ) {
            returnValue = false;
            stringBuilder.append(messageSource.getMessage("validation.user.password.must.contain.at.least.1.special.character", null, null));
        }
        return returnValue;

    }
}
