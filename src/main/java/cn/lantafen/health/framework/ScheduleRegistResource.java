/*
 * Spring component that turns on scheduled-task processing for the application context and offers
 * a print method that looks up a bean through ApplicationContextUtil.
 */
package cn.lantafen.health.framework;

import cn.lantafen.health.common.core.ApplicationContextUtil;

import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class ScheduleRegistResource {

    private int count=0;

    public void print(){
        ApplicationContextUtil.getBean("");
    }
}
