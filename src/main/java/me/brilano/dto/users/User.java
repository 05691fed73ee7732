/*
 * Maps a row of the users table. The user name is the key and is never changed once stored. The
 * role is converted to its column value by UserRoleDBConverter. The entity also keeps contact
 * details and whether the user wants e-mail or SMS notices. The password field holds whatever hash
 * the caller set, and the login code reads both that field and the enabled flag.
 */
package me.brilano.dto.users;

import java.util.StringJoiner;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A user of the system, keyed by user name. The password is kept as the delegating encoder's hash.
 */
@Entity
@Table(name = "users")
public class User {

    /**
     * A natural key that the caller supplies, not one the database generates; updatable=false
     * leaves it out of update statements.
     */
    @Id
    @Column(name = "user_name", updatable = false, nullable = false)
    private String userName;

    private String fullName;

    private String email;

    /**
     * UserDetailsServiceImpl treats a null or empty value here as the built-in admin's and uses
     * the admin.password hash in its place.
     */
    private String password;

    /**
     * A user with this flag false is loaded as disabled by UserDetailsServiceImpl, and Spring
     * Security then refuses the login.
     */
    private boolean enabled;

    @Convert(converter = UserRoleDBConverter.class)
    private UserRoles role;

    /**
     * Defaults to "en" only for the no-argument constructor, while the other constructor stores
     * whatever it is given, including null.
     */
    private String preferredLanguage = "en";

    private String mobile;

    private boolean receiveEmail;

    private boolean receiveSms;

    /**
     * Needed by JPA to build the entity when it loads a row.
     */
    public User() {
    }

    /**
     * Leaves mobile at null and receiveEmail and receiveSms at false.
     */
    public User(String userName, String fullName, String email, String password, boolean enabled, UserRoles role,
                String preferredLanguage) {
        this.userName = userName;
        this.fullName = fullName;
        this.email = email;
        this.password = password;
        this.enabled = enabled;
        this.role = role;
        this.preferredLanguage = preferredLanguage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public UserRoles getRole() {
        return role;
    }

    public void setRole(UserRoles role) {
        this.role = role;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isReceiveEmail() {
        return receiveEmail;
    }

    public void setReceiveEmail(boolean receiveEmail) {
        this.receiveEmail = receiveEmail;
    }

    public boolean isReceiveSms() {
        return receiveSms;
    }

    public void setReceiveSms(boolean receiveSms) {
        this.receiveSms = receiveSms;
    }

    /**
     * Leaves the password out, since this text goes into the audit log.
     */
    @Override
    public String toString() {
        return new StringJoiner(", ", User.class.getSimpleName() + "[", "]")
                .add("userName='" + userName + "'")
                .add("fullName='" + fullName + "'")
                .add("email='" + email + "'")
                .add("enabled=" + enabled)
                .add("role=" + role)
                .add("preferredLanguage='" + preferredLanguage + "'")
                .add("mobile='" + mobile + "'")
                .add("receiveEmail=" + receiveEmail)
                .add("receiveSms=" + receiveSms)
                .toString();
    }
}
