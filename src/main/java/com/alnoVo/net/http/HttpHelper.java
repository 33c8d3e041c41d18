/*
 * Sends a byte payload as an HTTP POST after encrypting it with XxCrypto and Base64-encoding it,
 * then reverses both steps on the body of a 200 reply. post returns the decoded bytes or null on
 * failure, while postForResult runs the same pipeline but returns a ListPage whose cursor carries
 * a negative code on failure and, for a non-200 reply, the HTTP status. Every call opens its own
 * connection and blocks until the reply is read, so callers run it off the main thread. The
 * timeout variants take milliseconds for connect and read, and the plain forms use one minute for
 * both.
 */
package com.alnoVo.net.http;

import android.util.Base64;

import com.alnoVo.DanMuKu.forum.ListCursor;
import com.alnoVo.DanMuKu.forum.ListPage;
import com.garrofen.utils.log.Logger;
import com.garrofen.utils.common.XxCrypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHelper {

    private static URL url = null;
    /**
     * Connect and read timeout in milliseconds (60 seconds), used by the plain post and
     * postForResult.
     */
    private static final int TIMEOUT = 60000;

    private static HttpURLConnection urlConn = null;


    /**
     * Blocks the calling thread for up to about a minute each for connecting and reading, so it is
     * called from worker threads such as AsyncRequest's.
     */
    public static byte[] post(String serverPath,
                              byte[] request ) {
        return postWithTimeout(serverPath, request, TIMEOUT, TIMEOUT);
    }

    public static byte[]  postWithTimeout(String serverPath,
                                          byte[] request, int connTimeOut, int readTimeOut) {
        // A null path or body fails before any encryption or network work is done.
        if (null == serverPath || null == request)  {
            log(serverPath + " " + request);
            return null;
        }
        byte[] response = null;
        log("要加密的数据长度" + request.length);
        log("path: " + serverPath);
        // The same key bytes are used again to decrypt the reply, so both directions share one
        // key.
        byte[] encryptedMess = XxCrypto.encrypt(request, request.length, ("ENCRYPTION_KEY").getBytes());

        if(null == encryptedMess) {
            log("xxDst == null xxDst Error");
            return null;
        }
        //base64加密
        byte[] base64mess =  Base64.encode(encryptedMess,Base64.DEFAULT);

        // The request body is the Base64 text of the ciphertext; with DEFAULT flags Android
        // inserts line breaks into that text.
        if(null == base64mess) {
            log("Base64.encode Error");
            return null;
        }
        try {

            // Local url and connection, so calls made at the same time from different threads
            // never share a connection.
            URL url = new URL(serverPath);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            // 请求方法
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            // doOutput must be set before getOutputStream, or the body cannot be written.
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setConnectTimeout(connTimeOut);
            urlConn.setReadTimeout(readTimeOut);

            // The body is written and the streams closed before getResponseCode, which is what
            // sends the request and waits for the answer.
            OutputStream os = urlConn.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            bos.write(base64mess);
            bos.flush();
            bos.close();
            os.flush();
            os.close();

            // Any status other than 200 skips reading and leaves response null, so callers cannot
            // tell an HTTP error from other failures.
            int responseCode = urlConn.getResponseCode();
            log("http response code:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream is = urlConn.getInputStream();
                // 利用缓冲数据流优化
                BufferedInputStream bis = new BufferedInputStream(is);
                // Reads the whole body into memory in 1 KB chunks until end of stream, so the
                // reply size is bounded only by memory.
                byte[] buffer = new byte[1024];
                int c = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedOutputStream bos_m = new BufferedOutputStream(baos);
                while ((c = bis.read(buffer)) != -1) {
                    bos_m.write(buffer, 0, c);
                }
                bos_m.flush();
                bos_m.close();
                bis.close();
                is.close();

                baos.flush();
                byte[] returnMess = baos.toByteArray();

                //长度为1的响应不解码，原样返回
                if (returnMess.length == 1) {
                    // The caller receives this byte still encoded and must recognise a one-byte
                    // result itself.
                    return returnMess;
                }
                //base64解密
                byte[] base64mess_Dst = Base64.decode(returnMess,Base64.DEFAULT);

                if(null == base64mess_Dst) {
                    log("base 64 decode error");
                    return null;
                }

                byte[] return_message = XxCrypto.decrypt(base64mess_Dst,base64mess_Dst.length, ("ENCRYPTION_KEY").getBytes());
                if (return_message == null) {
                    log("xx decrypt decode error");
                    return null;
                }

                // Reached only when every step succeeded; every earlier exit returns null.
                response = return_message;

                urlConn.disconnect();
                baos.close();
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            log(Logger.getStackTraceString(e1));
            response = null;
        } catch (Exception e1) {
            e1.printStackTrace();
            log(Logger.getStackTraceString(e1));
            response = null;
        }


        return response;
    }

    /**
     * Same pipeline as post, but failure reasons are reported through the page's cursor instead of
     * a null result.
     */
    public static ListPage postForResult(String serverPath, byte[] request) {
        return postForResultWithTimeout(serverPath, request, TIMEOUT, TIMEOUT);
    }

    /**
     * Outcomes: success sets the data and leaves the cursor as ListPage created it; a one-byte
     * reply is returned raw as data; null input, encrypt or encode failure, or a malformed URL
     * gives cursor -2; a Base64 or decrypt failure gives -3; a non-200 reply gives -1 with its
     * status, e.g. a 500 reply yields -1 and httpStatus 500; any other exception gives -1.
     */
    public static ListPage postForResultWithTimeout(String serverPath, byte[] request, int connTimeOut, int readTimeOut) {
        // Created first so that every exit returns a non-null page.
        ListPage page = new ListPage();
        if (null == serverPath || null == request)  {
            log(serverPath + " " + request);
            page.setCursor(new ListCursor(-2));
            return page;
        }
        log("要加密的数据长度" + request.length);
        log("path: " + serverPath);
        byte[] encryptedMess = XxCrypto.encrypt(request, request.length, ("ENCRYPTION_KEY").getBytes());

        if(null == encryptedMess) {
            log("xxDst == null xxDst Error");
            page.setCursor(new ListCursor(-2));
            return page;
        }
        //base64加密
        byte[] base64mess =  Base64.encode(encryptedMess,Base64.DEFAULT);

        if(null == base64mess) {
            log("Base64.encode Error");
            page.setCursor(new ListCursor(-2));
            return page;
        }
        try {

            URL url = new URL(serverPath);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            // 请求方法
            urlConn.setRequestMethod("POST");
            urlConn.setUseCaches(false);
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setConnectTimeout(connTimeOut);
            urlConn.setReadTimeout(readTimeOut);

            OutputStream os = urlConn.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            bos.write(base64mess);
            bos.flush();
            bos.close();
            os.flush();
            os.close();

            int responseCode = urlConn.getResponseCode();
            log("http response code:" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream is = urlConn.getInputStream();
                // 利用缓冲数据流优化
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int c = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                BufferedOutputStream bos_m = new BufferedOutputStream(baos);
                while ((c = bis.read(buffer)) != -1) {
                    bos_m.write(buffer, 0, c);
                }
                bos_m.flush();
                bos_m.close();
                bis.close();
                is.close();

                baos.flush();
                byte[] returnMess = baos.toByteArray();

                //长度为1的响应不解码，原样返回
                if (returnMess.length == 1) {
                    // The raw byte is passed on as data with the cursor left untouched.
                    page.setData(returnMess);
                    return page;
                }
                //base64解密
                byte[] base64mess_Dst = Base64.decode(returnMess,Base64.DEFAULT);

                if(null == base64mess_Dst) {
                    log("base 64 decode error");
                    // -3 marks a reply that arrived with status 200 but could not be decoded.
                    page.setCursor(new ListCursor(-3));
                    return page;
                }

                byte[] return_message = XxCrypto.decrypt(base64mess_Dst,base64mess_Dst.length, ("ENCRYPTION_KEY").getBytes());
                if (return_message == null) {
                    log("xx decrypt decode error");
                    page.setCursor(new ListCursor(-3));
                    return page;
                }

                urlConn.disconnect();
                baos.close();

                page.setData(return_message);

                return page;
            } else {
                // The recorded status separates this case from exceptions, which also use -1 but
                // set no status.
                ListCursor cursor = new ListCursor(-1);
                cursor.setHttpStatus(responseCode);
                page.setCursor(cursor);
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            log(Logger.getStackTraceString(e1));
            page.setCursor(new ListCursor(-2));
        } catch (Exception e1) {
            e1.printStackTrace();
            log(Logger.getStackTraceString(e1));
            // Timeouts and I/O errors end here with -1 and no HTTP status.
            page.setCursor(new ListCursor(-1));
        }
        return page;
    }

    private static void log(String msg) {
    }
}
