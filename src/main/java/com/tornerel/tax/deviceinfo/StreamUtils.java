package com.tornerel.tax.deviceinfo;

import com.tornerel.tax.StringCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class StreamUtils {
    static {
        StringCrypto.cipher.decrypt(new byte[]{}, new byte[]{});
    }

    public static String readStream(InputStream is, Charset charset) {
        InputStreamReader isr = null;
        BufferedReader br;
        try {
            isr = new InputStreamReader(is, charset);
            br = new BufferedReader(isr);
            StringBuilder result = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                result.append(line);
                line = br.readLine();
            }
            return result.toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
