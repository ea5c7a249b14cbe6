package crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import strings.StringDecoder;

/**
 * Access to the device KeyStore. {@link #getOrCreateKey(KeyGenParameterSpec)} returns the alias
 * of an existing key, or generates the key first if it does not exist yet.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public final class KeyStoreHelper {
    // Controls the provider that is used to interface with the device KeyStore.
    private static String keyStoreProvider = "";

    private static final int keySize = 256;

    static final String masterKeyAlias;

    static String defaultAlias = "";

    @NonNull
    public final static KeyGenParameterSpec defaultSpec;

    static {
        keyStoreProvider = StringDecoder.decode(new byte[]{}, "");
        masterKeyAlias = StringDecoder.decode(new byte[]{}, "");
        defaultAlias = StringDecoder.decode(new byte[]{}, "");
        defaultSpec = buildSpec(StringDecoder.decode(new byte[]{}, ""));
    }

    @NonNull
    private static KeyGenParameterSpec buildSpec(@NonNull final String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecoder.decode(new byte[]{}, ""))
                .setEncryptionPaddings(StringDecoder.decode(new byte[]{}, ""))
                .setKeySize(keySize)
                .build();
    }

    @NonNull
    private static KeyGenParameterSpec buildDefaultSpec() {
        return buildSpec(defaultAlias);
    }

    /**
     * Returns the alias of the key described by {@code keyGenParameterSpec}, generating the key
     * first if it does not exist yet.
     *
     * @param keyGenParameterSpec the {@link KeyGenParameterSpec} to use when generating a key, if necessary
     * @throws IllegalArgumentException if the spec does not pass validation
     */
    public static @NonNull String getOrCreateKey(@NonNull final KeyGenParameterSpec keyGenParameterSpec) throws GeneralSecurityException, IOException {
        validateSpec(keyGenParameterSpec);
        if (!keyExists(keyGenParameterSpec.getKeystoreAlias())) {
            generateKey(keyGenParameterSpec);
        }
        return keyGenParameterSpec.getKeystoreAlias();
    }

    /**
     * Checks the key size, block modes, purposes and paddings of a {@link KeyGenParameterSpec}.
     *
     * @param keyGenParameterSpec the spec to validate
     */
    private static void validateSpec(KeyGenParameterSpec keyGenParameterSpec) {
        if (keyGenParameterSpec.getKeySize() != keySize) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "")
                    + keyGenParameterSpec.getKeySize() + StringDecoder.decode(new byte[]{}, ""));
        }

        if (keyGenParameterSpec.getBlockModes().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "")
                    + Arrays.toString(keyGenParameterSpec.getBlockModes()));
        }

        if (keyGenParameterSpec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + keyGenParameterSpec.getPurposes());
        }

        if (keyGenParameterSpec.getEncryptionPaddings().equals(new String[]{StringDecoder.decode(new byte[]{}, "")})) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + Arrays.toString(keyGenParameterSpec.getEncryptionPaddings()));
        }
    }

    /**
     * Generate a KeyStore-backed crypto key.
     *
     * @param keyGenParameterSpec the parameters for the keys
     * @throws GeneralSecurityException if the key cannot be generated with the provided {@code keyGenParameterSpec}
     * @see #getOrCreateKey(KeyGenParameterSpec)
     */
    private static void generateKey(@NonNull final KeyGenParameterSpec keyGenParameterSpec) throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(StringDecoder.decode(new byte[]{}, ""), keyStoreProvider);
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();
        // Do not do anything with the Key, since the desired side-effect is that the key is
        // generated in the KeyStore
    }

    /**
     * @param alias the alias to check
     * @return true if the key exists, otherwise false
     */
    private static boolean keyExists(@NonNull final String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(keyStoreProvider);
        keyStore.load(null);
        return keyStore.containsAlias(alias);
    }
}
