/*
 * Builds a DataSourceInitializer bean that runs SQL schema scripts from the classpath against the
 * application's DataSource, choosing scripts by the active Spring profile. The default script sets
 * are used unless the profile is "prod" or "electron", which narrow the alarm scripts to H2-named
 * files. "electron" also adds a local topology script. All scripts go into one
 * ResourceDatabasePopulator, which the initializer runs when the bean is initialized.
 */
package me.brilano.configurations;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

@Configuration
public class DataSourceConfig {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceConfig.class);

    /**
     * The profile is compared by exact string, so a value listing several profiles, such as
     * "prod,dev", matches neither branch and falls back to the default scripts.
     */
    @Value("${spring.profiles.active}")
    private String activeProfile;

    public DataSourceConfig() {
        logger.info("DataSourceConfig: Constructor called");
    }

    @PostConstruct
    public void postConstruct() {
        logger.info("DataSourceConfig: @PostConstruct executed");
    }

    @Bean
    public DataSourceInitializer dataSourceInitializer(DataSource dataSource) throws IOException {
        logger.info("Initializing DataSource with custom SQL scripts");

        ResourceDatabasePopulator resourceDatabasePopulator = new ResourceDatabasePopulator();
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

        logger.info("Loading general schema scripts");
        Resource[] topologyScripts = resolver.getResources("classpath:/database/topology/create-topology-*.sql");
        // Outside prod and electron, this broader pattern also matches any create-*h2.sql files,
        // so H2-named alarm scripts are included there too.
        Resource[] alarmScripts = resolver.getResources("classpath:/database/alarm/create-*.sql");
        Resource[] userScripts = resolver.getResources("classpath:/database/users/create-*.sql");
        Resource[] configScripts = resolver.getResources("classpath:/database/general_configuration/create-*.sql");

        // Stays null for every profile except electron, which is why the loop below is guarded.
        Resource[] createTopoScripts = null;

        // Only the alarm pattern differs from the defaults; the other three lookups repeat the
        // default patterns unchanged.
        if ("prod".equals(activeProfile) || "electron".equals(activeProfile)) {
            logger.info("Loading H2-specific schema scripts");
            topologyScripts = resolver.getResources("classpath:/database/topology/create-topology-*.sql");
            alarmScripts = resolver.getResources("classpath:/database/alarm/create-*h2.sql");
            userScripts = resolver.getResources("classpath:/database/users/create-*.sql");
            configScripts = resolver.getResources("classpath:/database/general_configuration/create-*.sql");

            // Special case: for local (in-memory) topology
            if ("electron".equals(activeProfile)) {
                logger.info("Loading electron-specific (in memory) topology script");
                createTopoScripts = resolver.getResources("classpath:/database/topology_for_local.sql");
            }
        }

        // Scripts run in the order they are added: topology, alarm, users, general configuration,
        // then the electron local topology. Tables one group references must be created by an
        // earlier group.
        for (Resource script : topologyScripts) resourceDatabasePopulator.addScript(script);
        for (Resource script : alarmScripts) resourceDatabasePopulator.addScript(script);
        for (Resource script : userScripts) resourceDatabasePopulator.addScript(script);
        for (Resource script : configScripts) resourceDatabasePopulator.addScript(script);
        if (createTopoScripts != null) {
            for (Resource script : createTopoScripts) resourceDatabasePopulator.addScript(script);
        }

        DataSourceInitializer dataSourceInitializer = new DataSourceInitializer();
        dataSourceInitializer.setDataSource(dataSource);
        // No separate call runs the scripts here; the initializer runs the populator when Spring
        // initializes this bean.
        dataSourceInitializer.setDatabasePopulator(resourceDatabasePopulator);

        return dataSourceInitializer;
    }
}
