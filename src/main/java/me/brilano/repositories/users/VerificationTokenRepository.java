package me.brilano.repositories.users;

import java.util.Optional;

import me.brilano.dto.users.VerificationToken;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Dal layer for VerificationToken objects
 */
@Repository
public interface VerificationTokenRepository extends JpaRepository<VerificationToken, Long> {

    /**
     * Return specific verification token by token value.
     *
     * @param token value of the queried token.
     * @return entity queried by the token.
     */
    Optional<VerificationToken> findByToken(String token);

    /**
     * Derived delete: it loads every token for the username and removes each one. It must run
     * inside a transaction, and it does nothing when there is no match.
     */
    void deleteByUsername(String username);

}
