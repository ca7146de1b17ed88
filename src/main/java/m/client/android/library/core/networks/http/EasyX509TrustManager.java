/*
 * Validates TLS certificates with a switchable policy wrapped around a standard trust manager. The
 * constructor initializes a default-algorithm TrustManagerFactory with the given keystore and
 * keeps its first manager. When the shared CommonLibHandler flag g_bIsSelfCertificated is set,
 * both check methods return without checking anything. Otherwise every certificate's validity
 * window is checked, and server chains are also passed to the kept manager.
 */
package m.client.android.library.core.networks.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import m.client.android.library.core.common.CommonLibHandler;

public class EasyX509TrustManager implements X509TrustManager {

	private X509TrustManager standardTrustManager = null;

	public EasyX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {

		// 표준 TrustManagerFactory를 얻는 절차
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		TrustManager[] trustmanagers = factory.getTrustManagers();

		// An empty result is reported as NoSuchAlgorithmException, so a constructed object never
		// holds a null standardTrustManager.
		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}

		this.standardTrustManager = (X509TrustManager) trustmanagers[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certificates, String authtype) throws CertificateException {
		try {
			// The flag is read on every call, so changing it affects later handshakes without
			// rebuilding this object.
			if (CommonLibHandler.getInstance().g_bIsSelfCertificated) {
				return;
			}

			// Client chains are only checked for dates against the current time, and the standard
			// manager is not consulted. An expired certificate yields a generic message, while a
			// not-yet-valid one keeps its own message.
			for (final X509Certificate cert : certificates) {
				cert.checkValidity();
			}
		} catch (CertificateExpiredException e) {
			throw new CertificateException("Certificate not valid or trusted.");
		} catch (CertificateNotYetValidException e) {
			throw new CertificateException(e.getMessage());
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
		try {
			if (CommonLibHandler.getInstance().g_bIsSelfCertificated) {
				return;
			}

			// A null or empty chain is rejected here; with an empty chain the date loop would
			// otherwise pass with nothing checked.
			if (certificates == null || certificates.length == 0) {
				throw new CertificateException("Certificate chain is empty");
			}

			for (final X509Certificate cert : certificates) {
				cert.checkValidity();
			}

			// 유효기간 외에 인증서 체인도 표준 TrustManager로 검증
			this.standardTrustManager.checkServerTrusted(certificates, authType);

		} catch (CertificateExpiredException e) {
			// Both date failures surface as the same generic CertificateException. Failures from
			// the standard manager propagate unchanged.
			throw new CertificateException("Certificate not valid or trusted.");
		} catch (CertificateNotYetValidException e) {
			throw new CertificateException("Certificate not valid or trusted.");
		}

	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.standardTrustManager.getAcceptedIssuers();
	}

}
