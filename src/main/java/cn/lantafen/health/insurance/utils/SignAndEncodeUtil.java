/*
 * Signs and verifies JSON payloads with SM2-with-SM3, and encrypts or decrypts strings with SM4,
 * by calling SMSignUtil and EasyGmUtils. Each operation comes in two forms: one reads the app id,
 * secret and keys from static AlipayAppletConfig fields, and the other takes them as arguments.
 * The short overloads fill in UTF-8 as the charset. Signing and verifying both build their text
 * with SMSignUtil.getSignText from the JSON and the app secret, and keys and signatures travel as
 * Base64. The SM4 overloads derive their key from the app id and secret, so the encrypting and
 * decrypting sides must share both.
 */
package cn.lantafen.health.insurance.utils;

import cn.lantafen.health.alipay.config.AlipayAppletConfig;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import org.bouncycastle.util.encoders.Hex;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 国密sign SM2及加解密 SM4
 *
 */
@Component
public class SignAndEncodeUtil {

	/**
	 * Charset used by every overload that does not take one.
	 */
	private static final String charSetUtf8 = "UTF-8";
	/**
	 * JSON key that holds the Base64 signature checked by validateSign.
	 */
	private static final String signDataParam = "signData";

	public static Boolean validateSign(JSONObject jsonObject) throws Exception {
		return validateSign(jsonObject, charSetUtf8);
	}

	public static Boolean validateSign(JSONObject jsonObject, String inAppid, String inAppSecret, String inAppPublicKey)
			throws Exception {
		return validateSign(jsonObject, charSetUtf8, inAppid, inAppSecret, inAppPublicKey);
	}

	public static String encryptSm4ECB(String jsonString) throws Exception {
		return encryptSm4ECB(jsonString, charSetUtf8);
	}

	public static String encryptSm4ECB(String jsonString, String inAppid, String inAppSecret) throws Exception {
		return encryptSm4ECB(jsonString, charSetUtf8, inAppid, inAppSecret);
	}

	public static JSONObject decryptSm4ECB(String encData) throws Exception {
		return decryptSm4ECB(encData, charSetUtf8);
	}

	public static JSONObject decryptSm4ECB(String encData, String in_appid, String in_app_secret) throws Exception {
		return decryptSm4ECB(encData, charSetUtf8, in_appid, in_app_secret);
	}

	/**
	 * 验签（SM2withSM3)
	 *
	 * @param jsonObject
	 * @return
	 * @throws Exception
	 */
	public static Boolean validateSign(JSONObject jsonObject, String charset) throws Exception {

		// A null payload counts as a failed check, while a missing configuration value below
		// throws instead.
		if (jsonObject == null) {
			return false;
		}

		//  验签要读配置文件
		if (StringUtils.isEmpty(AlipayAppletConfig.in_appid)) {
			throw new Exception("医院应用Id为空");
		}
		if (StringUtils.isEmpty(AlipayAppletConfig.in_app_secret)) {
			throw new Exception("ErrorCodeEnum.NOT_FUND_APP_SECRET");
		}
		if (StringUtils.isEmpty(AlipayAppletConfig.in_app_private_key)) {
			throw new Exception("ErrorCodeEnum.NOT_FUND_APP_PRIVATE_KEY");
		}
		if (StringUtils.isEmpty(AlipayAppletConfig.in_app_public_key)) {
			throw new Exception("ErrorCodeEnum.NOT_FUND_APP_PUBLIC_KEY");
		}

		// 签名数据
		String signData = jsonObject.getString(signDataParam);
		if (StringUtils.isEmpty(signData)) {
			return false;
		}

		String signStr = SMSignUtil.getSignText(jsonObject, AlipayAppletConfig.in_app_secret);
		System.out.println("待签名字符串:{}");
		System.out.println(signStr);

		// 以下是数据转byte[]
		byte[] msg = signStr.getBytes(charset);
		byte[] userIdDecode = AlipayAppletConfig.in_app_secret.getBytes(charset);
		// Base64 decoding throws IllegalArgumentException on a malformed key or signature, and
		// that exception propagates rather than yielding false.
		byte[] publicKey = Base64.getDecoder().decode(AlipayAppletConfig.in_app_public_key);
		byte[] signData2 = Base64.getDecoder().decode(signData);

		// The if/return pair below returns exactly this flag, boxed into a Boolean.
		boolean verifySm3WithSm2 = EasyGmUtils.verifySm3WithSm2(msg, userIdDecode, signData2, publicKey);

		if (!verifySm3WithSm2) {
			return false;
		}
		return true;
	}

	/**
	 * 验签（SM2withSM3)
	 *
	 * @param jsonObject
	 * @return
	 * @throws Exception
	 */
	public static Boolean validateSign(JSONObject jsonObject, String charset, String inAppid, String inAppSecret, String inAppPublicKey) throws Exception {

		// Unlike the config-based variant, this one checks none of its key arguments, so the
		// caller must supply non-empty values.
		if (jsonObject == null) {
			return false;
		}

		// 签名数据
		String signData = jsonObject.getString(signDataParam);
		if (StringUtils.isEmpty(signData)) {
			return false;
		}

		String signStr = SMSignUtil.getSignText(jsonObject, inAppSecret);
		System.out.println("待签名字符串:{}");
		System.out.println(signStr);

		// 以下是数据转byte[]
		byte[] msg = signStr.getBytes(charset);
		byte[] userIdDecode = inAppSecret.getBytes(charset);
		byte[] publicKey = Base64.getDecoder().decode(inAppPublicKey);
		byte[] signData2 = Base64.getDecoder().decode(signData);

		boolean verifySm3WithSm2 = EasyGmUtils.verifySm3WithSm2(msg, userIdDecode, signData2, publicKey);

		if (!verifySm3WithSm2) {
			return false;
		}
		return true;
	}

	/**
	 * 得到加密后的签名字符串
	 *
	 * @param jsonObject
	 */
	public static String createSignEncoderBase64(JSONObject jsonObject) throws Exception {
		return createSignEncoderBase64(jsonObject, charSetUtf8);
	}

	/**
	 * 得到加密后的签名字符串
	 *
	 * @param jsonObject
	 */
	public static String createSignEncoderBase64(JSONObject jsonObject, String inAppSecret, String inAppPrivateKey) throws Exception {
		return createSignEncoderBase64(jsonObject, charSetUtf8, inAppSecret, inAppPrivateKey);
	}

	// 签名
	public static String createSignEncoderBase64(JSONObject jsonObject, String charset) throws Exception {
		// Only the secret and private key are required here, because signing never uses the app
		// id.
		if (StringUtils.isEmpty(AlipayAppletConfig.in_app_secret)) {
			throw new Exception("11");
		}
		if (StringUtils.isEmpty(AlipayAppletConfig.in_app_private_key)) {
			throw new Exception("ErrorCodeEnum.NOT_FUND_APP_PRIVATE_KEY");
		}

		// -----------------------------签名---------------------------------------
		String signStr = SMSignUtil.getSignText(jsonObject, AlipayAppletConfig.in_app_secret);
		byte[] signBytes = signStr.getBytes(charset);

		// getBytes() with no argument uses the platform default charset, while the verifier
		// encodes the user id with charset. Both sides therefore agree only when the secret
		// encodes the same way under both charsets, as an ASCII secret does.
		byte[] userId = AlipayAppletConfig.in_app_secret.getBytes();
		byte[] privateKey = Base64.getDecoder().decode(AlipayAppletConfig.in_app_private_key);

		// The raw signature is Base64-encoded so it matches the form validateSign decodes from the
		// signData field.
		String responseSign = Base64.getEncoder().encodeToString(EasyGmUtils.signSm3WithSm2(signBytes, userId, privateKey));

		return responseSign;
	}

	// 签名
	public static String createSignEncoderBase64(JSONObject jsonObject, String charset, String inAppSecret, String inAppPrivateKey) throws Exception {
		// -----------------------------签名---------------------------------------
		String signStr = SMSignUtil.getSignText(jsonObject, inAppSecret);
		byte[] signBytes = signStr.getBytes(charset);

		// Same default-charset encoding of the user id as in the config-based signer.
		byte[] userId = inAppSecret.getBytes();
		byte[] privateKey = Base64.getDecoder().decode(inAppPrivateKey);

		String responseSign = Base64.getEncoder().encodeToString(EasyGmUtils.signSm3WithSm2(signBytes, userId, privateKey));

		return responseSign;
	}

	/**
	 * 对字符串进行加密 SM4
	 *
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static String encryptSm4ECB(String jsonString, String charSet) throws Exception {
		// An empty payload or charset yields null instead of ciphertext.
		if (StringUtils.isEmpty(jsonString) || StringUtils.isEmpty(charSet)) {
			return null;
		}

		// 用应用Id前16位加密应用密钥，取其十六进制前16位作为密钥
		byte[] appSecretEncData = EasyGmUtils.sm4Encrypt(AlipayAppletConfig.in_appid.substring(0, 16).getBytes(charSet), AlipayAppletConfig.in_app_secret.getBytes(charSet));
		// For example, if the encrypted secret begins with bytes 0x1A 0xF0, its hex starts "1AF0".
		// Cutting the upper-case hex to 16 characters keeps the first 8 bytes, and the ASCII bytes
		// of those 16 characters become the key.
		byte[] secKey = Hex.toHexString(appSecretEncData).toUpperCase().substring(0, 16).getBytes(charSet);
		// Output is upper-case hex, twice as many characters as ciphertext bytes.
		String encryptDataStr = Hex.toHexString(EasyGmUtils.sm4Encrypt(secKey, jsonString.getBytes(charSet))).toUpperCase();
		return encryptDataStr;
	}

	/**
	 * 对字符串进行加密 SM4
	 *
	 * @param jsonString
	 * @return
	 * @throws Exception
	 */
	public static String encryptSm4ECB(String jsonString, String charSet, String inAppid, String inAppSecret) throws Exception {
		if (StringUtils.isEmpty(jsonString) || StringUtils.isEmpty(charSet)) {
			return null;
		}

		// 用应用Id前16位加密应用密钥，取其十六进制前16位作为密钥
		byte[] appSecretEncData = EasyGmUtils.sm4Encrypt(inAppid.substring(0, 16).getBytes(charSet), inAppSecret.getBytes(charSet));
		byte[] secKey = Hex.toHexString(appSecretEncData).toUpperCase().substring(0, 16).getBytes(charSet);
		String encryptDataStr = Hex.toHexString(EasyGmUtils.sm4Encrypt(secKey, jsonString.getBytes(charSet))).toUpperCase();
		return encryptDataStr;
	}

	/**
	 * Rebuilds the key exactly as encryptSm4ECB does, so decryption works only with the same app
	 * id and secret. Unlike encryption, this has no empty-input guard.
	 */
	public static JSONObject decryptSm4ECB(String encData, String charSet) throws Exception {
		// 用应用Id前16位加密应用密钥，取其十六进制前16位作为密钥
		byte[] appSecretEncDataDecode = EasyGmUtils.sm4Encrypt(AlipayAppletConfig.in_appid.substring(0, 16).getBytes(charSet), AlipayAppletConfig.in_app_secret.getBytes(charSet));
		byte[] secKeyDecode = Hex.toHexString(appSecretEncDataDecode).toUpperCase().substring(0, 16).getBytes(charSet);
		// Hex.decode turns the hex text back into ciphertext bytes, and the decrypted bytes are
		// read as text in charset before fastjson parses them.
		String rawDataStr = new String(EasyGmUtils.sm4Decrypt(secKeyDecode, Hex.decode(encData)), charSet);
		return JSONObject.parseObject(rawDataStr);
	}

	/**
	 * Same as the config-based decrypt, with the app id and secret taken from the arguments.
	 */
	public static JSONObject decryptSm4ECB(String encData, String charSet, String in_appid, String in_app_secret) throws Exception {
		// 用应用Id前16位加密应用密钥，取其十六进制前16位作为密钥
		byte[] appSecretEncDataDecode = EasyGmUtils.sm4Encrypt(in_appid.substring(0, 16).getBytes(charSet), in_app_secret.getBytes(charSet));
		byte[] secKeyDecode = Hex.toHexString(appSecretEncDataDecode).toUpperCase().substring(0, 16).getBytes(charSet);
		String rawDataStr = new String(EasyGmUtils.sm4Decrypt(secKeyDecode, Hex.decode(encData)), charSet);
		return JSONObject.parseObject(rawDataStr);
	}
}
