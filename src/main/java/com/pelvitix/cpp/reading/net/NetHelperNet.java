package com.pelvitix.cpp.reading.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetHelperNet {

    /**
     * Posts the form data to the url and returns the reply's text.
     */
    public static String postMethod(String url, String formData) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 seconds, so a stalled connect or read reaches the caller as an
        // exception.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(formData.getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            reply.write(buf, 0, len);
        }
        in.close();
        conn.disconnect();
        return reply.toString("UTF-8");
    }

    /**
     * Turns the \\uXXXX escapes of a reply into their characters.
     */
    public static String decodeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }
}
