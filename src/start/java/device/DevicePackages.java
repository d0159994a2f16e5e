/*
 * Overrides two package-manager answers for the run. Archive signatures are read from the APK's
 * JAR signature, and the app's own signatures come from a keystore file the build writes. Both
 * paths turn certificates into Signature objects through signatures.
 */
package device;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The device's package manager, where Robolectric reads no signatures: an APK archive's signers come
 * from its JAR signature (none when any entry is unsigned, and then no info, as on a device), and
 * this app is installed signed with the key in target/app-signing.p12.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DevicePackages extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        // Super is asked without GET_SIGNATURES, since the signatures are filled in here instead.
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
            try {
                info.signatures = signers(archiveFilePath);
            } catch (IOException | SecurityException e) {
                info.signatures = null;
            }
            // When signatures were asked for, an unsigned, partly signed, tampered or unreadable
            // archive gives null info rather than info without signatures.
            return info.signatures == null ? null : info;
        }
        return info;
    }

    private static Signature[] signers(String path) throws IOException {
        Certificate[] signers = null;
        // true turns on verification. An entry's certificates are known only after its data is
        // read to the end, and a tampered entry throws SecurityException during that read.
        try (JarFile jar = new JarFile(path, true)) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                // Directories and META-INF, which holds the signature files, are not checked.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        in.transferTo(OutputStream.nullOutputStream());
                    }
                    signers = entry.getCertificates();
                    if (signers == null) {
                        return null;
                    }
                }
            }
        }
        // An archive with no checkable entry also gives null; otherwise the last entry's signers
        // are returned.
        return signers == null ? null : signatures(signers);
    }

    /** Signs this app's installed package with the app's key. */
    static void signApp(PackageInfo app) {
        // The keystore path is relative to the working directory; a missing or unreadable keystore
        // stops the run with IllegalStateException.
        try (InputStream keys = new FileInputStream("target/app-signing.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(keys, "device".toCharArray());
            app.signatures = signatures(new Certificate[]{store.getCertificate("app")});
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("the app's signing key (made by the build)", e);
        }
    }

    private static Signature[] signatures(Certificate[] certificates) throws IOException {
        Signature[] signatures = new Signature[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            try {
                // Each Signature holds the certificate's encoded bytes. An encoding failure
                // surfaces as IOException, which getPackageArchiveInfo turns into null info.
                signatures[i] = new Signature(certificates[i].getEncoded());
            } catch (java.security.cert.CertificateEncodingException e) {
                throw new IOException(e);
            }
        }
        return signatures;
    }
}
