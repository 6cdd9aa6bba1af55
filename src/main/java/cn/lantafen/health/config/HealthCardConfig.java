/*
 * Holds one shared constant, the base address of the health-card web service.
 */
package cn.lantafen.health.config;

public class HealthCardConfig {
    public final static String serverUrl = "http://www.health-card.example/healht_service";
}
