/*
 * Static helpers with no shared state: adding a default URL scheme, writing a logcat dump to a
 * file, cutting a byte array into fixed-size chunks, returning the external storage directory, and
 * matching a WebView SSL certificate against an expected SHA-256 fingerprint. The methods are
 * independent of one another. Only the fingerprint check reaches outside this class, through
 * CodecUtils.hex2Bytes.
 */
package com.pelrorel.app.utils;

import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.pelrorel.app.BuildConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utils
 */
public class Utils {
	
	public final static String TAG = "Util";

	/**
	 * 给没有加http或https前缀的url加上默认http://
	 */
	public static String formalizeUrl(String url) {
		if(!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")){
			url = "http://" + url;
		}
		return url;
	}

	// 导出日志
	public static void dumpLogcat(String fileName) throws Exception {
		File file = new File(fileName);
		Process process;
		// The -d option makes logcat dump its current buffer and exit, so the read loop below
		// reaches end of stream.
		process = Runtime.getRuntime().exec("logcat -d");
		try (InputStream is = process.getInputStream();
			 FileOutputStream fos = new FileOutputStream(file)) {
			// A header with maker, model, OS release and app version name is written before the
			// log text; getBytes uses the platform default charset.
			String info = String.format("Manufacturer: %s - Model: %s\nAndroid Ver: %s\nTagMo Version: %s\n", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, BuildConfig.VERSION_NAME);
			fos.write(info.getBytes());
			byte[] buf = new byte[1024];
			// read returns -1 only at end of stream, so every other count, zero included, is
			// copied through the 1024-byte buffer.
			int len = is.read(buf);
			while (len >= 0) {
				fos.write(buf, 0, len);
				len = is.read(buf);
			}
		}
	}

	/**
	 * <p>将字节数组填充（或截取）至{@code totalSize}，再按{@code bytesSize}切分</p>
	 * @param src 源数组
	 * @param totalSize 总共的字节数
	 * @param bytesSize 每个子数组的字节数
	 * @return 填充完子数组的列表
	 */
	public static List<byte[]> split(final byte[] src, final int totalSize, final int bytesSize) {
		final byte[] padded = new byte[totalSize];
		// A source longer than totalSize is cut off. A shorter one leaves zeros at the end of
		// padded.
		System.arraycopy(src, 0, padded, 0, Math.min(src.length, totalSize));
		final List<byte[]> destArray = new ArrayList<>();
		// Ceiling division: totalSize 7 and bytesSize 3 give (7+2)/3 = 3 chunks, the last holding
		// one byte from padded. A bytesSize of 0 throws ArithmeticException here.
		final int chunkCount = (totalSize + bytesSize - 1) / bytesSize;
		for (int i = 0; i < chunkCount; i++) {
			final byte[] dest = new byte[bytesSize];
			// 最后一块不足bytesSize时以0补齐
			System.arraycopy(padded, i * bytesSize, dest, 0, Math.min(bytesSize, totalSize - i * bytesSize));
			destArray.add(dest);
		}
		return destArray;
	}

    public static File getSDCardDir() {
        return Environment.getExternalStorageDirectory();
    }
    /**
     * 校验ssl证书的指纹（需要使用X.509规格的证书）
     * @param certificate 待校验的证书
     * @param sslSha256 期望的SHA-256指纹（十六进制）
     * @return 指纹一致时返回true
     */
    public static boolean isSSLCertOk(SslCertificate certificate, String sslSha256){
        // The expected fingerprint is decoded first; what text it accepts is up to
        // CodecUtils.hex2Bytes.
        byte[] sslSHA256 = CodecUtils.hex2Bytes(sslSha256);
        // saveState keeps the certificate's encoded bytes under "x509-certificate"; a null bundle
        // or a missing entry ends in false.
        Bundle bundle = SslCertificate.saveState(certificate);
        if(bundle != null){
            byte[] bytes = bundle.getByteArray("x509-certificate");
            if(bytes != null){
                try{
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca = cf.generateCertificate(new ByteArrayInputStream(bytes));
                    MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                    // The digest covers the whole encoded certificate, so the expected value is
                    // the certificate's SHA-256 fingerprint.
                    byte[] key = sha256.digest(ca.getEncoded());

                    return Arrays.equals(key, sslSHA256);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
