/*
 * Tests user management over HTTP as an administrator: creating, reading, updating and deleting
 * users, the rules for user names, passwords and e-mail addresses, and confirming a registration
 * with a verification token. user builds a mutable request body with role ROLE_USER and language
 * en so a test can change single fields, and rejected posts it and returns the 400 message that
 * gathers every validation error. The repositories are used directly to put a user into the
 * disabled state with a known token before the confirmation link is followed.
 */
package me.brilano.controllers;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import me.brilano.ApiTest;
import me.brilano.dto.users.User;
import me.brilano.dto.users.VerificationToken;
import me.brilano.repositories.users.UserRepository;
import me.brilano.repositories.users.VerificationTokenRepository;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserApiTest extends ApiTest {

    @Autowired
    UserRepository userRepository;

    @Autowired
    VerificationTokenRepository tokenRepository;

    private String token;

    @BeforeEach
    void login() throws Exception {
        token = adminToken();
    }

    /**
     * The full name is always "Full " followed by the user name, which the read in the first test
     * checks.
     */
    private Map<String, Object> user(String name, String email, String password) {
        return new HashMap<>(Map.of("userName", name, "fullName", "Full " + name, "email", email, "password", password,
                "role", "ROLE_USER", "preferredLanguage", "en"));
    }

    private String rejected(Map<String, Object> user) throws Exception {
        return mvc.perform(as(token, post("/users"), user)).andExpect(status().isBadRequest()).andReturn().getResolvedException().getMessage();
    }

    @Test
    void users() throws Exception {
        mvc.perform(as(token, post("/users"), user("harry", "harry@example.com", "Secret#42"))).andExpect(status().isCreated());
        assertEquals("Full harry", call(token, get("/users/harry")).get("fullName").asText());
        assertThat(call(token, get("/users/all")).findValuesAsText("userName")).contains("harry", "admin");
        // The update sends a {bcrypt}-prefixed password; the login below uses the password from
        // creation, so the update is expected to leave the stored password in place.
        Map<String, Object> update = user("harry", "harry@example.org", "{bcrypt}unchanged");
        update.put("receiveEmail", true);
        JsonNode updated = call(token, put("/users/harry"), update);
        assertEquals("harry@example.org", updated.get("email").asText());
        // The login's result is discarded; the admin token stays in use for the rest of the test.
        token("harry", "Secret#42");
        // Exactly two roles are offered, in any order.
        assertThat(call(token, get("/users/roles")).findValuesAsText("dbValue")).containsExactlyInAnyOrder("ROLE_ADMIN", "ROLE_USER");
        call(token, delete("/users/harry"));
        mvc.perform(as(token, get("/users/harry"))).andExpect(status().isNotFound());
    }

    @Test
    void namePasswordAndEmailRules() throws Exception {
        // The name, password and address each break several rules at once, and every message comes
        // back in the one response.
        assertThat(rejected(user("Ian1", "not-an-address", "abc")))
                .contains("User name allows only lower case letters")
                .contains("Password must contain at least 8 characters")
                .contains("Password must contain at least 1 digit")
                .contains("Password must contain at least 1 upper case letter")
                .contains("Password must contain at least 1 special character")
                .contains("E-mail address is invalid");
        mvc.perform(as(token, post("/users"), user("ivy", "ivy@example.com", "Secret#42"))).andExpect(status().isCreated());
        // Posting ivy a second time clashes on both the name and the e-mail address.
        assertThat(rejected(user("ivy", "ivy@example.com", "Secret#42")))
                .contains("User name already exists in the system").contains("E-mail address already exists in the system");
        // The admin account exists already, so its name is taken even with a new address.
        assertThat(rejected(user("admin", "root@example.com", "Secret#42"))).contains("User name already exists in the system");
        // A {bcrypt}-prefixed password is still checked against the rules when a user is created;
        // this one has no digit.
        assertThat(rejected(user("kate", "kate@example.com", "{bcrypt}weak"))).contains("Password must contain at least 1 digit");
    }

    @Test
    void registrationConfirmation() throws Exception {
        call(token, post("/users"), user("jack", "jack@example.com", "Secret#42"));
        User jack = userRepository.findById("jack").orElseThrow();
        // Disables jack and stores a token with a known value so the confirmation link can be
        // followed with both a wrong and a right token.
        jack.setEnabled(false);
        userRepository.save(jack);
        tokenRepository.save(new VerificationToken("jack-token", "jack"));

        // The link is followed without the admin token, and each outcome is a redirect to a static
        // page; a wrong token leads to the failed page.
        mvc.perform(get("/users/jack/registration-confirmation").param("token", "wrong-token"))
                .andExpect(status().isFound()).andExpect(header().string("Location", "/users/registration-confirmation/failed.html"));
        mvc.perform(get("/users/jack/registration-confirmation").param("token", "jack-token"))
                .andExpect(status().isFound()).andExpect(header().string("Location", "/users/registration-confirmation/succeeded.html"));
        // The matching token enables the account.
        assertThat(userRepository.findById("jack").orElseThrow().isEnabled()).isTrue();
    }
}
