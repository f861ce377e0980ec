/*
 * Encrypts a string with an RSA public key by cutting it into pieces that fit PKCS#1 v1.5 padding,
 * encrypting each, and joining the ciphertexts as one upper-case hex string. encryptWithBuiltinKey
 * picks the key, parses it with getPublicKey, then calls encryptByPublicKey.
 */
package unnamed;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class RsaUtil {
    /**
     * 使用公钥分组加密，结果为十六进制字符串
     *
     * @param publicData 需要加密的内容
     * @param publicKey  公钥
     * @return 加密后的十六进制字符串
     * @throws Exception
     */
    public static String encryptByPublicKey(String publicData, RSAPublicKey publicKey)
            throws Exception {
        // 加密数据
        Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cp.init(Cipher.ENCRYPT_MODE, publicKey);
        // 加密分组
        String[] plainData = splitString(publicData, publicKey.getModulus().bitLength() / 8 - 11);
        String strData = "";
        for (String plainDatum : plainData) {
            byte[] encryptData = cp.doFinal(plainDatum.getBytes());
            // Each block encrypts to modulus-length bytes, so a 1024-bit key adds 256 hex chars
            // per block, joined with no separator.
            strData += bytesToHex(encryptData);
        }
        return strData;
    }

    public static String bytesToHex(byte[] in) {
        char[] tmp = new char[in.length * 2];
        for (int i = 0; i < in.length; i++) {
            // Each nibble maps to 0-9 or A-F: byte 0xA5 gives hi 10, written 'A', and lo 5,
            // written '5'.
            char hi = (char) ((in[i] & 0xF0) >> 4 & 0xF);
            tmp[i * 2] = (char) (hi > 9 ? hi + 'A' - 10 : hi + '0');
            char lo = (char) (in[i] & 0xF);
            tmp[i * 2 + 1] = (char) (lo > 9 ? lo + 'A' - 10 : lo + '0');
        }
        return new String(tmp);
    }

    /**
     * 切割字符串
     *
     * @param data      数据
     * @param blockSize 分组大小
     * @return
     */
    public static String[] splitString(String data, int blockSize) {
        // Piece count is length over blockSize, rounded up: 250 chars with blockSize 117 give 117,
        // 117 and a final 16; an empty string gives no pieces, so the encrypted result is "".
        int spLength = data.length() / blockSize;
        int mod = data.length() % blockSize;
        if (mod != 0) {
            spLength++;
        }
        String[] split = new String[spLength];
        for (int i = 0; i < spLength; i++) {
            int startLength = 0;
            if (i == spLength - 1 && mod != 0) {
                startLength = i * blockSize;
                split[i] = data.substring(startLength, startLength + mod);
            } else {
                startLength = i * blockSize;
                split[i] = data.substring(startLength, startLength + blockSize);
            }
        }
        return split;
    }

    public static PublicKey getPublicKey(String key) {
        try {
            // The text is Base64 decoded and read as an X.509 key; an unknown algorithm or bad key
            // data prints the stack trace and returns null.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decodeBase64(key.getBytes()));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (InvalidKeySpecException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 获取rsa 加密
     *
     * @param content
     * @return
     * @throws Exception
     */
    public static String encryptWithBuiltinKey(String content) throws Exception {
        String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCO3q51/C2dbJ5dpSp6jGQeKT/xVwYTuRBX9pNtQhiGSsWgjEhqElA8UI/b5aKwpRosa/fpjJsk+q7M2d0vjq1txwsYDe98bdqupcMhVj/2pMoxsSWUwzPrQUyKrRkyj3lUiD9Cj1YPSBFmBhd6MTlt1IsxyQRW3l22oVLJNBK7QIDAQAB";
        // 用户服务器的公钥可由配置 user_rsa_public_key 指定（本地服务器）
        String configured = ConfigManager.getInstance().getValue("user_rsa_public_key");
        // A non-null configured value replaces the embedded key.
        if (configured != null) {
            key = configured;
        }
        RSAPublicKey key2 = ((RSAPublicKey) getPublicKey(new String(key)));
        String module = key2.getModulus().toString(16);
        // The key is parsed before content is checked, so null content still parses the key but
        // yields "".
        if (content == null)
            return "";
        return encryptByPublicKey(content, key2);

    }
}
