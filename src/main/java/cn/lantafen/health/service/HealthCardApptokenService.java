/*
 * Stores and reads the health-card app token and its expires-in value; the finders take no key.
 */
package cn.lantafen.health.service;

public interface HealthCardApptokenService {

	public int insertHealthCardApptoken(String apptoken, Long expiresIn);

	public String findHealthCardApptoken();

	public Long findHealthCardExpiresIn();

	public int updateHealthCardApptoken(String apptoken,Long expiresIn);

}
