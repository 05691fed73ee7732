/*
 * Loads a user by name through UserService for Spring Security and turns it into Spring's own
 * UserDetails. A not-found exception from the service becomes UsernameNotFoundException. The
 * admin.password setting is hashed once at construction and is used for any user whose stored
 * password is null or empty.
 */
package me.brilano.security;

import com.google.common.base.Strings;

import me.brilano.dto.users.User;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.service.UserService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * The users who may log in: those of UserService, with their role's dbValue as the authority. The
 * built-in admin has no password of its own and logs in with the one of the setting admin.password.
 */
@Component
public class UserDetailsServiceImpl implements UserDetailsService {

    private final UserService userService;
    private final String adminPasswordHash;

    public UserDetailsServiceImpl(UserService userService, @Value("${admin.password}") String adminPassword) {
        this.userService = userService;
        // Encoded only here, so a changed admin.password takes effect after a restart; the
        // encoder's salt makes the hash differ on each start, but it still matches the same
        // password.
        this.adminPasswordHash = SecurityConfiguration.PASSWORD_ENCODER.encode(adminPassword);
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        User user;
        try {
            user = userService.getByUsername(username);
        } catch (ZutaResourceNotFoundException e) {
            // Spring Security expects this exception for unknown names and reports it as a failed
            // login with bad credentials.
            throw new UsernameNotFoundException(e.getMessage());
        }
        // The role's dbValue is the only authority, so path rules such as hasRole("ADMIN") are
        // matched against it.
        return org.springframework.security.core.userdetails.User.withUsername(user.getUserName())
                .password(Strings.isNullOrEmpty(user.getPassword()) ? adminPasswordHash : user.getPassword())
                .disabled(!user.isEnabled())
                .authorities(user.getRole().getDbValue())
                .build();
    }
}
