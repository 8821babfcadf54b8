/*
 * Unchecked exception for a certificate that can't be found or read, so callers need not declare
 * it.
 */
package com.ralvavan.dp.connection.exception;

/**
 * Thrown when the application certificate (certificat.aveapp) can't be found or read.
 */
public class CertificateNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CertificateNotFoundException(String message) {
		super(message);
	}
}
