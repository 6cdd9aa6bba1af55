/*
 * Boots the Spring application, registers the interfaces in the mapper package as MyBatis mappers,
 * and turns on asynchronous method execution through @EnableAsync.
 */
package cn.lantafen.health;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@MapperScan("cn.lantafen.health.mapper")
@EnableAsync
public class HealthApplication {

	public static void main(String[] args) {
		SpringApplication.run(HealthApplication.class, args);
	}
}
