/*
 * Base for periodic tasks whose interval is an integer configuration value named by schedulerKey,
 * which subclasses set. configureTasks registers the subclass's run() as a trigger task on a
 * scheduled pool of 20 threads. Each trigger adds intervalValue in intervalUnits (seconds unless
 * changed) to the last actual execution time. On application ready the interval is loaded and
 * run() executes once at once. A configuration change naming the key reloads the interval and
 * again runs once. The trigger reads intervalValue on every scheduling, so a new value takes
 * effect from the next computed run.
 */
package me.brilano.schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import me.brilano.dto.configuration.GeneralConfiguration;
import me.brilano.events.GeneralConfigurationsChangeEvent;
import me.brilano.exceptions.ZutaResourceNotFoundException;
import me.brilano.service.ConfigurationService;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@Configuration
@EnableScheduling
public abstract class SchedulersIntervalBase implements SchedulingConfigurer, Runnable {

  protected final ConfigurationService configurationService;
  /**
   * Default used until the configured value is loaded on application ready. Volatile, because
   * configuration events change it while the scheduler threads read it.
   */
  private volatile int intervalValue = 10;
  protected int intervalUnits = Calendar.SECOND;
  protected final Logger logger = LoggerFactory.getLogger(this.getClass());
  /**
   * Must be non-null before the ready and change events, because both pass it to the configuration
   * lookup and the change handler calls equals on it.
   */
  protected String schedulerKey;

  @Bean(name = "schedulerTaskExecutor", destroyMethod = "shutdown")
  @Qualifier("schedulerTaskExecutor")
  public Executor taskExecutor() {
    final BasicThreadFactory factory = new BasicThreadFactory.Builder()
            .namingPattern("Scheduler Thread Number:%d")
            .build();
    // The thread factory names pool threads from the "Scheduler Thread Number:%d" pattern, and
    // destroyMethod shuts the pool down with the context.
    return Executors.newScheduledThreadPool(20 , factory);
  }

  @Autowired
  protected SchedulersIntervalBase(ConfigurationService configurationService) {
    this.configurationService = configurationService;
  }

  @Override
  public void configureTasks(ScheduledTaskRegistrar taskRegistrar) {
    taskRegistrar.setScheduler(taskExecutor());

    // Next run is scheduled relative to the last actual execution using the configured interval
    taskRegistrar.addTriggerTask(this, triggerContext -> {
      Calendar nextExecutionTime =  new GregorianCalendar();
      Date lastActualExecutionTime = triggerContext.lastActualExecutionTime();
      // On the first trigger there is no previous execution, so the current time is the base.
      // Example: a last run started at 10:00:00 with interval 10 seconds gives 10:00:10.
      nextExecutionTime.setTime(lastActualExecutionTime != null ? lastActualExecutionTime : new Date());
      nextExecutionTime.add(intervalUnits, intervalValue);
      return nextExecutionTime.getTime();
    });
  }

  @EventListener(ApplicationReadyEvent.class)
  private void initScheduler() throws ZutaResourceNotFoundException {
    // If this lookup throws, the immediate run below is skipped and the previous interval, 10 at
    // first, stays in force.
    intervalValue = configurationService.initIntegerValueByKey(schedulerKey);
    // This run happens outside the trigger schedule, so at startup run() also executes
    // independently of the trigger's runs.
    taskExecutor().execute(this);
  }

  @EventListener(GeneralConfigurationsChangeEvent.class)
  private void changeIntervalValue(GeneralConfigurationsChangeEvent event) throws ZutaResourceNotFoundException {
    final List<GeneralConfiguration> configurations = event.getParams();
    for (GeneralConfiguration generalConfiguration : configurations) {
      // Only entries whose key matches this task's key count. A key repeated within one event
      // reloads the interval and runs the task once per match.
      if (schedulerKey.equals(generalConfiguration.getKey())) {
        intervalValue = configurationService.initIntegerValueByKey(schedulerKey);
        taskExecutor().execute(this);
      }
    }
  }

}
