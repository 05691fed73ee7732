package me.brilano.events;

import org.springframework.context.ApplicationEvent;

/**
 * Event for cases when disk allocators can't allocate any more space on storage
 */
public class DiskIsFullEvent extends ApplicationEvent {


    /**
     * Event for disk that needs to be cleared
     *
     * @param source event source
     */
    public DiskIsFullEvent(Object source) {
        // Carries no data beyond the source; listeners learn only that it happened.
        super(source);
    }
}
