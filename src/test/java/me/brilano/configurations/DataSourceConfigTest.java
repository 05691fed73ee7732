/*
 * Checks the profile-dependent database setup by running the DataSourceConfig initializer against
 * two separate in-memory H2 databases. start builds a fresh config, sets its private activeProfile
 * field by reflection and runs the initializer at once. Row counts then show which profile seeds
 * topology data and whether a second start keeps data already stored.
 */
package me.brilano.configurations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.test.util.ReflectionTestUtils;

class DataSourceConfigTest {

    private void start(String profile, DataSource dataSource) throws Exception {
        DataSourceConfig config = new DataSourceConfig();
        ReflectionTestUtils.setField(config, "activeProfile", profile);
        DataSourceInitializer initializer = config.dataSourceInitializer(dataSource);
        // afterPropertiesSet is what the container would normally call on the bean; calling it
        // here runs the population immediately, so the tables exist before the first query.
        initializer.afterPropertiesSet();
    }

    @Test
    void electronStartsWithTheLocalTopologyAndProdKeepsItsDataAcrossStarts() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps each in-memory database alive between connections, so the schema
        // built by the initializer survives for the queries. Distinct database names keep the two
        // profiles apart.
        JdbcTemplate electron = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:electron-start;DB_CLOSE_DELAY=-1", "sa", ""));
        start("electron", electron.getDataSource());
        assertEquals(1, electron.queryForObject("SELECT COUNT(*) FROM data_centers_topology", Integer.class));
        assertEquals(1, electron.queryForObject("SELECT COUNT(*) FROM rows_topology", Integer.class));

        JdbcTemplate prod = new JdbcTemplate(new DriverManagerDataSource("jdbc:h2:mem:prod-start;DB_CLOSE_DELAY=-1", "sa", ""));
        start("prod", prod.getDataSource());
        prod.update("INSERT INTO data_centers_topology (name) VALUES ('kept')");
        // Starting prod again over the same database must keep the inserted row, so the count
        // below is 1 and not 0.
        start("prod", prod.getDataSource());
        assertEquals(1, prod.queryForObject("SELECT COUNT(*) FROM data_centers_topology", Integer.class));
        assertEquals(0, prod.queryForObject("SELECT COUNT(*) FROM rows_topology", Integer.class));
    }
}
