/*
 * Gives API tests a full application context under the test profile, with MockMvc and helper
 * methods. The helpers fetch an OAuth token with the password grant, attach it as a bearer header
 * with an optional JSON body, and assert a 2xx response. A test gets a token first and then passes
 * it to call or as. eventually polls a condition for work that other threads do.
 */
package me.brilano;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Base64;
import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Base of the tests that call the REST API as the program's users do: with a token from
 * POST /oauth/token.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class ApiTest {

    @Autowired
    protected MockMvc mvc;

    @Value("${oauth.client.secret}")
    private String clientSecret;

    protected final ObjectMapper json = new ObjectMapper();

    protected String token(String username, String password) throws Exception {
        // The client authenticates with HTTP Basic using the client id and the test profile's
        // oauth.client.secret, while the user name and password go as form parameters of the
        // password grant. The scope sent must be the one the client is registered with.
        MvcResult result = mvc.perform(post("/oauth/token").header("Authorization", "Basic " + Base64.getEncoder()
                        .encodeToString((ApplicationConstants.CLIENT_ID + ":" + clientSecret).getBytes()))
                        .param("grant_type", "password").param("username", username).param("password", password)
                        .param("scope", ApplicationConstants.DATA_CENTER_API_SCOPE))
                .andExpect(status().isOk()).andReturn();
        // Only access_token is read, because any answer other than 200 has already failed the
        // expectation above.
        return json.readTree(result.getResponse().getContentAsString()).get("access_token").asText();
    }

    protected String adminToken() throws Exception {
        // Works only when the test profile lets the user admin log in with the password admin.
        return token("admin", "admin");
    }

    /**
     * The request with the token and, when given, a JSON body.
     */
    protected MockHttpServletRequestBuilder as(String token, MockHttpServletRequestBuilder request, Object body) throws Exception {
        request.header("Authorization", "Bearer " + token);
        if (body != null) {
            // The body is serialised with this class's ObjectMapper, so it must be a value that
            // Jackson can write.
            request.contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(body));
        }
        return request;
    }

    protected MockHttpServletRequestBuilder as(String token, MockHttpServletRequestBuilder request) throws Exception {
        return as(token, request, null);
    }

    protected JsonNode call(String token, MockHttpServletRequestBuilder request, Object body) throws Exception {
        MvcResult result = mvc.perform(as(token, request, body)).andExpect(status().is2xxSuccessful()).andReturn();
        String content = result.getResponse().getContentAsString();
        // An empty body, such as that of a 204 response, yields null instead of a parse error.
        return content.isEmpty() ? null : json.readTree(content);
    }

    protected JsonNode call(String token, MockHttpServletRequestBuilder request) throws Exception {
        return call(token, request, null);
    }

    /**
     * Waits up to ten seconds for what the schedulers' threads do.
     */
    protected void eventually(Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms for at most 100 tries, and the assertion calls the condition once
        // more, so a condition met during the last sleep still passes.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call(), "condition not met in time");
    }
}
