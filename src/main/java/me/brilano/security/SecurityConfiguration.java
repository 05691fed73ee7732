/*
 * Sets up Spring Security OAuth2 so that the application is both the authorization server and the
 * resource server. The outer class builds the authentication manager from UserDetailsServiceImpl
 * and the shared delegating encoder, and exposes it as a bean. The authorization server uses that
 * manager to check user name and password on the password grant, and the user details service
 * again when a refresh token is exchanged. The resource server checks the bearer token on each
 * request and applies the per-path rules, while CustomAccessDeniedHandler produces the responses
 * for denied requests.
 */
package me.brilano.security;

import me.brilano.ApplicationConstants;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerSecurityConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;

/**
 * Login for the REST API: tokens from POST /oauth/token for the client of ApplicationConstants with
 * the secret of the setting oauth.client.secret, users from UserDetailsServiceImpl, and the access
 * rules of the resource server.
 */
@Configuration
public class SecurityConfiguration extends WebSecurityConfigurerAdapter {

    /**
     * The encoder UserServiceImpl stores passwords with.
     */
    static final PasswordEncoder PASSWORD_ENCODER = PasswordEncoderFactories.createDelegatingPasswordEncoder();

    /**
     * Used both by the outer authentication manager and by the authorization server's
     * refresh-token handling.
     */
    private final UserDetailsServiceImpl userDetailsService;

    public SecurityConfiguration(UserDetailsServiceImpl userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    /**
     * Exposes the manager built by configure(AuthenticationManagerBuilder) as a bean, so the
     * nested authorization server can receive it through its constructor.
     */
    @Bean
    @Override
    public AuthenticationManager authenticationManagerBean() throws Exception {
        return super.authenticationManagerBean();
    }

    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // The delegating encoder picks the algorithm from the {id} prefix that its encode writes,
        // so each stored hash is checked with the algorithm it was made with.
        auth.userDetailsService(userDetailsService).passwordEncoder(PASSWORD_ENCODER);
    }

    /**
     * A nested configuration that Spring picks up on its own; its constructor receives the outer
     * class's authentication manager bean.
     */
    @Configuration
    @EnableAuthorizationServer
    static class AuthorizationServerConfiguration extends AuthorizationServerConfigurerAdapter {

        private final AuthenticationManager authenticationManager;
        private final UserDetailsServiceImpl userDetailsService;
        private final String clientSecret;

        AuthorizationServerConfiguration(AuthenticationManager authenticationManager, UserDetailsServiceImpl userDetailsService,
                                         @Value("${oauth.client.secret}") String clientSecret) {
            this.authenticationManager = authenticationManager;
            this.userDetailsService = userDetailsService;
            this.clientSecret = clientSecret;
        }

        @Override
        public void configure(AuthorizationServerSecurityConfigurer security) {
            // Client secrets sent to /oauth/token are checked with the same delegating encoder
            // that hashes the in-memory client's secret.
            security.passwordEncoder(PASSWORD_ENCODER);
        }

        @Override
        public void configure(ClientDetailsServiceConfigurer clients) throws Exception {
            // There is one in-memory client, whose secret is hashed once at startup from
            // oauth.client.secret, so a new secret needs a restart. The client may only use the
            // password and refresh_token grants, with the single data-center scope.
            clients.inMemory()
                    .withClient(ApplicationConstants.CLIENT_ID)
                    .secret(PASSWORD_ENCODER.encode(clientSecret))
                    .authorizedGrantTypes("password", "refresh_token")
                    .scopes(ApplicationConstants.DATA_CENTER_API_SCOPE);
        }

        @Override
        public void configure(AuthorizationServerEndpointsConfigurer endpoints) {
            // The authentication manager enables the password grant, and the user details service
            // is needed to reload the user when a refresh token is exchanged.
            endpoints.authenticationManager(authenticationManager).userDetailsService(userDetailsService);
        }
    }

    @Configuration
    @EnableResourceServer
    static class ResourceServerConfiguration extends ResourceServerConfigurerAdapter {

        @Override
        public void configure(ResourceServerSecurityConfigurer resources) {
            // Requests that have a valid token but lack the needed authority get their refusal
            // from CustomAccessDeniedHandler.
            resources.accessDeniedHandler(new CustomAccessDeniedHandler());
        }

        @Override
        public void configure(HttpSecurity http) throws Exception {
            // Rules are tried in order and the first match wins, so the open confirmation paths
            // and the ADMIN-only user writes must stay above the broad authenticated prefixes.
            // hasRole("ADMIN") looks for the authority ROLE_ADMIN, which UserDetailsServiceImpl
            // takes from the role's dbValue.
            http.authorizeRequests()
                    .antMatchers(HttpMethod.GET, "/users/*/registration-confirmation", "/users/registration-confirmation/*").permitAll()
                    .antMatchers(HttpMethod.POST, "/users").hasRole("ADMIN")
                    .antMatchers(HttpMethod.PUT, "/users/*").hasRole("ADMIN")
                    .antMatchers(HttpMethod.DELETE, "/users/*").hasRole("ADMIN")
                    .antMatchers(ApplicationConstants.DATA_CENTER_URI_PREFIX_FOR_AUTHENTICATION,
                            ApplicationConstants.TOPOLOGY_URI_PREFIX_FOR_AUTHENTICATION,
                            ApplicationConstants.USERS_URI_PREFIX_FOR_AUTHENTICATION,
                            ApplicationConstants.ZUTA_CONTROLLER_URI_PREFIX_FOR_AUTHENTICATION).authenticated();
        }
    }
}
