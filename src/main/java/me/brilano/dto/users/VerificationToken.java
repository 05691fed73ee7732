/*
 * Stores a token string for a user name together with its expiry time, which is fixed when the
 * token is created and has no setter.
 */
package me.brilano.dto.users;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A registration token of a user. It expires a day after it is made.
 */
@Entity
@Table(name = "verification_token")
public class VerificationToken {

    private static final int EXPIRATION_IN_HOURS = 24;

    @Id
    @Column(name = "id", updatable = false, nullable = false)
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String token;

    private String username;

    private LocalDateTime expiryDate;

    public VerificationToken() {
    }

    public VerificationToken(String token, String username) {
        this.token = token;
        this.username = username;
        // The expiry comes from the local clock at construction, e.g. a token made at 10:00
        // expires at 10:00 the next day; entities that JPA loads keep their stored value instead.
        this.expiryDate = LocalDateTime.now().plusHours(EXPIRATION_IN_HOURS);
    }

    public Long getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public LocalDateTime getExpiryDate() {
        return expiryDate;
    }
}
