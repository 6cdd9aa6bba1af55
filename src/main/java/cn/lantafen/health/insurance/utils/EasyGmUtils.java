/*
 * Wraps Bouncy Castle for two national-standard primitives: SM4 symmetric encryption and SM2
 * signatures over SM3. SM4 runs the bare block engine under a padded buffered cipher, which gives
 * ECB with PKCS7 padding, and one helper serves both directions. Signing and verifying build their
 * keys on one static SM2 domain and bind a caller-supplied user ID, so a signature verifies only
 * when both sides pass the same ID bytes.
 */
package cn.lantafen.health.insurance.utils;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * 国密工具：SM4(ECB, PKCS7) 加解密，SM2withSM3 签名验签
 * 私钥为32字节标量，公钥为65字节非压缩点，签名为DER编码
 */
public class EasyGmUtils {

	private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
	/**
	 * Built once from the named curve and shared by every key made in this class.
	 */
	private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(), SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());

	public static byte[] sm4Encrypt(byte[] key, byte[] data) throws Exception {
		return sm4(true, key, data);
	}

	public static byte[] sm4Decrypt(byte[] key, byte[] data) throws Exception {
		return sm4(false, key, data);
	}

	/**
	 * SM4 takes a 16-byte key, and init rejects other lengths; decryption throws when the input is
	 * not whole 16-byte blocks or its padding is malformed.
	 */
	private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) throws Exception {
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
		cipher.init(encrypt, new KeyParameter(key));
		// getOutputSize is an upper bound. Encrypting 20 bytes gives 32, and encrypting 16 bytes
		// also gives 32 because PKCS7 adds a whole block to aligned input; on decryption the
		// padding is removed only in doFinal, so the copy below trims the result to the real
		// length.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}

	public static byte[] signSm3WithSm2(byte[] msg, byte[] userId, byte[] privateKey) throws Exception {
		// Signum 1 reads the bytes as an unsigned big-endian scalar, so a key whose first byte has
		// its high bit set is not read as negative.
		ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, privateKey), SM2_DOMAIN);
		SM2Signer signer = new SM2Signer();
		// The ID is hashed with SM3 together with the curve and public key ahead of the message,
		// so it must equal the verifier's; each call draws a fresh random nonce, so signing the
		// same input twice gives different DER signatures that both verify.
		signer.init(true, new ParametersWithID(key, userId));
		signer.update(msg, 0, msg.length);
		return signer.generateSignature();
	}

	public static boolean verifySm3WithSm2(byte[] msg, byte[] userId, byte[] sign, byte[] publicKey) {
		// decodePoint throws on bytes that are not a valid encoding of a point on the curve.
		ECPublicKeyParameters key = new ECPublicKeyParameters(SM2_CURVE.getCurve().decodePoint(publicKey), SM2_DOMAIN);
		CipherParameters param = new ParametersWithID(key, userId);
		SM2Signer signer = new SM2Signer();
		signer.init(false, param);
		signer.update(msg, 0, msg.length);
		return signer.verifySignature(sign);
	}
}
