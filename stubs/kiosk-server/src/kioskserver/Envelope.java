/*
 * Part of the kiosk server stand-in (stubs/kiosk-server): stands in for the kiosk server's side
 * of the sealed envelope that ConnectionHelper's native library dpconnect (src/main/jni) makes
 * and opens. Same scheme, with javax.crypto:
 *   envKey  = RSA-OAEP (SHA-1, MGF1-SHA-1) of a random 32-byte AES key, for the receiver;
 *   crypted = 16-byte random IV followed by AES-256-CBC (PKCS#5/7 padding) of the message;
 *   crypt   = SHA256withRSA signature of the message by the sender.
 * The server holds its private key and the application's public key (data/keys); the
 * application's certificate holds the other halves.
 */
package kioskserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Envelope {

	/** A message sealed for the other side: the three fields, raw. */
	static final class Sealed {
		final byte[] crypt;
		final byte[] crypted;
		final byte[] envKey;

		Sealed(byte[] crypt, byte[] crypted, byte[] envKey) {
			this.crypt = crypt;
			this.crypted = crypted;
			this.envKey = envKey;
		}
	}

	private static final int IV_SIZE = 16;
	private final PrivateKey _serverKey;
	private final PublicKey _applicationKey;
	private final SecureRandom _random = new SecureRandom();

	Envelope(File keysDir) throws IOException, GeneralSecurityException {
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		_serverKey = rsa.generatePrivate(new PKCS8EncodedKeySpec(pem(new File(keysDir, "server-private.pem"))));
		_applicationKey = rsa.generatePublic(new X509EncodedKeySpec(pem(new File(keysDir, "application-public.pem"))));
	}

	/** Opens a message of the application; throws if it does not open or is not signed by it. */
	String open(Sealed sealed) throws GeneralSecurityException {
		Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		oaep.init(Cipher.DECRYPT_MODE, _serverKey);
		byte[] key = oaep.doFinal(sealed.envKey);
		if (sealed.crypted.length <= IV_SIZE)
			throw new GeneralSecurityException("no data");
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(sealed.crypted, 0, IV_SIZE));
		byte[] plain = aes.doFinal(sealed.crypted, IV_SIZE, sealed.crypted.length - IV_SIZE);
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(_applicationKey);
		verifier.update(plain);
		if (!verifier.verify(sealed.crypt))
			throw new GeneralSecurityException("bad signature");
		return new String(plain, StandardCharsets.UTF_8);
	}

	/** Seals a message for the application, signed by the server. */
	Sealed seal(String message) throws GeneralSecurityException {
		byte[] plain = message.getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[32];
		byte[] iv = new byte[IV_SIZE];
		_random.nextBytes(key);
		_random.nextBytes(iv);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] data = aes.doFinal(plain);
		byte[] crypted = Arrays.copyOf(iv, IV_SIZE + data.length);
		System.arraycopy(data, 0, crypted, IV_SIZE, data.length);
		Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		oaep.init(Cipher.ENCRYPT_MODE, _applicationKey);
		byte[] envKey = oaep.doFinal(key);
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(_serverKey);
		signer.update(plain);
		return new Sealed(signer.sign(), crypted, envKey);
	}

	static byte[] pem(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
		return Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
	}
}
