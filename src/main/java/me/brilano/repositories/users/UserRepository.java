package me.brilano.repositories.users;

import java.util.Optional;

import me.brilano.dto.users.User;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Users are keyed by a String id, not by a number.
 */
@Repository
public interface UserRepository extends JpaRepository<User, String> {

    /**
     * Return specific user by email.
     *
     * @param email email of the queried user.
     * @return entity queried by the email.
     */
    Optional<User> findByEmail(String email);

}
