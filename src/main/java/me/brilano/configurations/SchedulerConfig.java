/*
 * Gives methods scheduled through Spring their own pool of POOL_SIZE threads named
 * "general-scheduled-task-pool-", separate from the async threadPoolTaskExecutor.
 */
package me.brilano.configurations;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@Configuration
public class SchedulerConfig implements SchedulingConfigurer {

    /**
     * At most ten scheduled tasks run at once; further due tasks wait for a free thread.
     */
    private final int POOL_SIZE = 10;

   @Override
    public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
        ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
        threadPoolTaskScheduler.setPoolSize(POOL_SIZE);
        threadPoolTaskScheduler.setThreadNamePrefix("general-scheduled-task-pool-");
        // The scheduler is initialized here, before being handed to the registrar.
        threadPoolTaskScheduler.initialize();

        taskRegistrar.setTaskScheduler(threadPoolTaskScheduler);
    }
}
