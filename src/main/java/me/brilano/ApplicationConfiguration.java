package me.brilano;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The type Application configuration.
 */
@Configuration
@EnableScheduling
@EnableAsync
@ComponentScan("me.brilano")
public class ApplicationConfiguration {

	/**
	 * Property configurer property sources placeholder configurer.
	 *
	 * @return the property sources placeholder configurer
	 */
	@Bean
	public static PropertySourcesPlaceholderConfigurer propertyConfigurer() {
		// Static so this post-processor is registered before the configuration class itself is
		// created, letting ${...} placeholders in other beans resolve.
		return new PropertySourcesPlaceholderConfigurer();
	}

	/**
	 * Thread pool task executor thread pool task executor.
	 *
	 * @return the thread pool task executor
	 */
	@Bean(name = "threadPoolTaskExecutor", destroyMethod = "shutdown")
	public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
		ThreadPoolTaskExecutor threadPoolTaskExecutor = new ThreadPoolTaskExecutor();
		// Threads beyond the five core ones start only after the 500-slot queue is full.
		threadPoolTaskExecutor.setCorePoolSize(5);
		threadPoolTaskExecutor.setThreadNamePrefix("ThreadPoolTaskScheduler");
		threadPoolTaskExecutor.setQueueCapacity(500);
		threadPoolTaskExecutor.initialize();
		return threadPoolTaskExecutor;
	}
}
