/*
 * An empty Spring-managed service bean that declares no fields or methods.
 */
package cn.lantafen.health.framework.service.wechat;

import org.springframework.stereotype.Service;

@Service
public class HealthCardWechatServcie {
}
