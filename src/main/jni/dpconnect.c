/*
 * dpconnect: the sealed envelope of every request and response between ConnectionHelper and the
 * kiosk server (the two natives of com.ralvavan.dp.connection.ConnectionHelper).
 *
 * The keys come from the application certificate (certificat.aveapp), as PEM text:
 *   - "server": the public key of the server;
 *   - "application": the private key of this application.
 *
 * Sealing a message for the other side:
 *   envKey  = RSA-OAEP (SHA-1, MGF1-SHA-1) of a fresh 32-byte AES key, with the receiver's public key;
 *   crypted = 16-byte random IV followed by AES-256-CBC (PKCS#7 padding) of the message;
 *   crypt   = RSA PKCS#1 v1.5 signature of the SHA-256 digest of the message, with the sender's
 *             private key.
 * Opening checks the signature with the sender's public key: a message that does not open or
 * whose signature does not match is refused.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>

#include <openssl/bio.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>

#define SESSION_KEY_SIZE 32
#define IV_SIZE 16

/* Throws a java.lang.IllegalStateException naming the step that failed and the OpenSSL reason. */
static void throw_error(JNIEnv *env, const char *step)
{
	char message[512];
	unsigned long code = ERR_get_error();
	if (code != 0) {
		char reason[256];
		ERR_error_string_n(code, reason, sizeof reason);
		snprintf(message, sizeof message, "dpconnect: %s (%s)", step, reason);
	} else {
		snprintf(message, sizeof message, "dpconnect: %s", step);
	}
	ERR_clear_error();
	if (!(*env)->ExceptionCheck(env)) {
		jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
		if (cls != NULL)
			(*env)->ThrowNew(env, cls, message);
	}
}

/* Returns the UTF-8 bytes of a Java string (malloc'ed, NUL terminated), or NULL. */
static unsigned char *utf8_bytes(JNIEnv *env, jstring str, size_t *length)
{
	jclass stringClass;
	jmethodID getBytes;
	jbyteArray array;
	jsize n;
	unsigned char *bytes;

	if (str == NULL)
		return NULL;
	stringClass = (*env)->GetObjectClass(env, str);
	getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
	array = (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
	if ((*env)->ExceptionCheck(env) || array == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, array);
	bytes = malloc((size_t) n + 1);
	if (bytes == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) bytes);
	bytes[n] = 0;
	*length = (size_t) n;
	return bytes;
}

/* Returns a copy of a Java byte array (malloc'ed), or NULL. */
static unsigned char *array_bytes(JNIEnv *env, jbyteArray array, size_t *length)
{
	jsize n;
	unsigned char *bytes;

	if (array == NULL)
		return NULL;
	n = (*env)->GetArrayLength(env, array);
	bytes = malloc((size_t) n + 1);
	if (bytes == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) bytes);
	*length = (size_t) n;
	return bytes;
}

static jbyteArray new_array(JNIEnv *env, const unsigned char *bytes, size_t length)
{
	jbyteArray array = (*env)->NewByteArray(env, (jsize) length);
	if (array != NULL)
		(*env)->SetByteArrayRegion(env, array, 0, (jsize) length, (const jbyte *) bytes);
	return array;
}

/* Reads a PEM key given as a Java string: a public key when isPrivate is 0, a private key otherwise. */
static EVP_PKEY *read_key(JNIEnv *env, jstring pem, int isPrivate)
{
	size_t length = 0;
	unsigned char *text = utf8_bytes(env, pem, &length);
	BIO *bio;
	EVP_PKEY *key = NULL;

	if (text == NULL)
		return NULL;
	bio = BIO_new_mem_buf(text, (int) length);
	if (bio != NULL) {
		key = isPrivate ? PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL)
		                : PEM_read_bio_PUBKEY(bio, NULL, NULL, NULL);
		BIO_free(bio);
	}
	free(text);
	return key;
}

/* RSA-OAEP encryption (encrypt != 0) or decryption of in with key; out is malloc'ed. */
static int rsa_oaep(EVP_PKEY *key, int encrypt, const unsigned char *in, size_t inLength,
		unsigned char **out, size_t *outLength)
{
	EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new(key, NULL);
	int ok = 0;

	*out = NULL;
	if (ctx == NULL)
		return 0;
	if ((encrypt ? EVP_PKEY_encrypt_init(ctx) : EVP_PKEY_decrypt_init(ctx)) > 0
			&& EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_OAEP_PADDING) > 0
			&& (encrypt ? EVP_PKEY_encrypt(ctx, NULL, outLength, in, inLength)
			            : EVP_PKEY_decrypt(ctx, NULL, outLength, in, inLength)) > 0
			&& (*out = malloc(*outLength)) != NULL
			&& (encrypt ? EVP_PKEY_encrypt(ctx, *out, outLength, in, inLength)
			            : EVP_PKEY_decrypt(ctx, *out, outLength, in, inLength)) > 0) {
		ok = 1;
	}
	if (!ok) {
		free(*out);
		*out = NULL;
	}
	EVP_PKEY_CTX_free(ctx);
	return ok;
}

/* AES-256-CBC encryption (encrypt != 0) or decryption; out is malloc'ed. */
static int aes_cbc(int encrypt, const unsigned char *key, const unsigned char *iv,
		const unsigned char *in, size_t inLength, unsigned char **out, size_t *outLength)
{
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	int n1 = 0, n2 = 0, ok = 0;

	*out = malloc(inLength + IV_SIZE);
	if (ctx == NULL || *out == NULL) {
		EVP_CIPHER_CTX_free(ctx);
		free(*out);
		*out = NULL;
		return 0;
	}
	if (EVP_CipherInit_ex(ctx, EVP_aes_256_cbc(), NULL, key, iv, encrypt) == 1
			&& EVP_CipherUpdate(ctx, *out, &n1, in, (int) inLength) == 1
			&& EVP_CipherFinal_ex(ctx, *out + n1, &n2) == 1) {
		*outLength = (size_t) (n1 + n2);
		ok = 1;
	} else {
		free(*out);
		*out = NULL;
	}
	EVP_CIPHER_CTX_free(ctx);
	return ok;
}

/*
 * Seals a request: returns {crypt (signature), crypted (IV + data), envKey (sealed session key)}.
 */
JNIEXPORT jobjectArray JNICALL Java_com_ralvavan_dp_connection_ConnectionHelper_dataDictionaryWithString(
		JNIEnv *env, jclass cls, jstring server, jstring application, jstring file)
{
	EVP_PKEY *serverKey = NULL, *applicationKey = NULL;
	EVP_MD_CTX *md = NULL;
	unsigned char sessionKey[SESSION_KEY_SIZE];
	unsigned char *plain = NULL, *data = NULL, *crypted = NULL, *envKey = NULL, *signature = NULL;
	size_t plainLength = 0, dataLength = 0, envKeyLength = 0, signatureLength = 0;
	jobjectArray result = NULL;

	plain = utf8_bytes(env, file, &plainLength);
	if (plain == NULL) {
		throw_error(env, "no data to seal");
		goto end;
	}
	serverKey = read_key(env, server, 0);
	applicationKey = read_key(env, application, 1);
	if (serverKey == NULL || applicationKey == NULL) {
		throw_error(env, "bad certificate keys");
		goto end;
	}

	/* Session key and IV, then the data. */
	crypted = malloc(IV_SIZE);
	if (crypted == NULL || RAND_bytes(sessionKey, SESSION_KEY_SIZE) != 1 || RAND_bytes(crypted, IV_SIZE) != 1) {
		throw_error(env, "no random");
		goto end;
	}
	if (!aes_cbc(1, sessionKey, crypted, plain, plainLength, &data, &dataLength)) {
		throw_error(env, "can't encrypt");
		goto end;
	}
	{
		unsigned char *grown = realloc(crypted, IV_SIZE + dataLength);
		if (grown == NULL) {
			throw_error(env, "out of memory");
			goto end;
		}
		crypted = grown;
	}
	memcpy(crypted + IV_SIZE, data, dataLength);

	/* The session key, sealed for the server. */
	if (!rsa_oaep(serverKey, 1, sessionKey, SESSION_KEY_SIZE, &envKey, &envKeyLength)) {
		throw_error(env, "can't seal the session key");
		goto end;
	}

	/* The digest of the data, signed by this application. */
	md = EVP_MD_CTX_new();
	if (md == NULL
			|| EVP_DigestSignInit(md, NULL, EVP_sha256(), NULL, applicationKey) != 1
			|| EVP_DigestSign(md, NULL, &signatureLength, plain, plainLength) != 1
			|| (signature = malloc(signatureLength)) == NULL
			|| EVP_DigestSign(md, signature, &signatureLength, plain, plainLength) != 1) {
		throw_error(env, "can't sign");
		goto end;
	}

	result = (*env)->NewObjectArray(env, 3, (*env)->FindClass(env, "java/lang/Object"), NULL);
	if (result != NULL) {
		(*env)->SetObjectArrayElement(env, result, 0, new_array(env, signature, signatureLength));
		(*env)->SetObjectArrayElement(env, result, 1, new_array(env, crypted, IV_SIZE + dataLength));
		(*env)->SetObjectArrayElement(env, result, 2, new_array(env, envKey, envKeyLength));
	}

end:
	OPENSSL_cleanse(sessionKey, sizeof sessionKey);
	EVP_MD_CTX_free(md);
	EVP_PKEY_free(serverKey);
	EVP_PKEY_free(applicationKey);
	free(plain);
	free(data);
	free(crypted);
	free(envKey);
	free(signature);
	return result;
}

/*
 * Opens a response: returns the data as a string, or null when it does not open or its signature
 * is not the server's.
 */
JNIEXPORT jstring JNICALL Java_com_ralvavan_dp_connection_ConnectionHelper_stringWithDataDictionary(
		JNIEnv *env, jclass cls, jstring serverCertificat, jstring applicationKeyPem,
		jbyteArray crypt, jbyteArray cryptedArray, jbyteArray envKeyArray)
{
	EVP_PKEY *serverKey = NULL, *applicationKey = NULL;
	EVP_MD_CTX *md = NULL;
	unsigned char *signature = NULL, *crypted = NULL, *envKey = NULL, *sessionKey = NULL, *plain = NULL;
	size_t signatureLength = 0, cryptedLength = 0, envKeyLength = 0, sessionKeyLength = 0, plainLength = 0;
	jstring result = NULL;

	serverKey = read_key(env, serverCertificat, 0);
	applicationKey = read_key(env, applicationKeyPem, 1);
	if (serverKey == NULL || applicationKey == NULL) {
		throw_error(env, "bad certificate keys");
		goto end;
	}
	signature = array_bytes(env, crypt, &signatureLength);
	crypted = array_bytes(env, cryptedArray, &cryptedLength);
	envKey = array_bytes(env, envKeyArray, &envKeyLength);
	if (signature == NULL || crypted == NULL || envKey == NULL || cryptedLength <= IV_SIZE)
		goto end;

	/* The session key, sealed for this application, then the data. */
	if (!rsa_oaep(applicationKey, 0, envKey, envKeyLength, &sessionKey, &sessionKeyLength)
			|| sessionKeyLength != SESSION_KEY_SIZE
			|| !aes_cbc(0, sessionKey, crypted, crypted + IV_SIZE, cryptedLength - IV_SIZE, &plain, &plainLength))
		goto end;

	/* The digest of the data must be signed by the server. */
	md = EVP_MD_CTX_new();
	if (md == NULL
			|| EVP_DigestVerifyInit(md, NULL, EVP_sha256(), NULL, serverKey) != 1
			|| EVP_DigestVerify(md, signature, signatureLength, plain, plainLength) != 1)
		goto end;

	{
		jclass stringClass = (*env)->FindClass(env, "java/lang/String");
		jmethodID init = (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
		jbyteArray bytes = new_array(env, plain, plainLength);
		if (bytes != NULL)
			result = (jstring) (*env)->NewObject(env, stringClass, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
	}

end:
	ERR_clear_error();
	EVP_MD_CTX_free(md);
	EVP_PKEY_free(serverKey);
	EVP_PKEY_free(applicationKey);
	if (sessionKey != NULL)
		OPENSSL_cleanse(sessionKey, sessionKeyLength);
	free(sessionKey);
	free(signature);
	free(crypted);
	free(envKey);
	free(plain);
	return result;
}
