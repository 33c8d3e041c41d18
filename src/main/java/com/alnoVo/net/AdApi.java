/*
 * Fetches the ad list by posting a protobuf command message to adUrl and parsing the reply in the
 * callback. Results and failures both come back through the caller's ResultListener, with each
 * parser exception mapped to its own listener call.
 */
package com.alnoVo.net;

import com.google.protobuf.ByteString;
import com.net.client.exception.NetworkException;
import com.net.client.exception.NotLoggedInException;
import com.net.client.exception.ProtocolParseException;
import com.net.client.exception.ResponseException;
import com.net.client.message.MessageFactory;
import com.net.client.message.ResponseParser;
import com.proto.message.AdMessage.AdListResponse;
import com.proto.model.CommonProto;
import com.alnoVo.net.http.AsyncRequest;
import com.alnoVo.net.http.BytesCallback;
import com.alnoVo.net.http.ResultListener;

/** The server's ad list. */
public class AdApi {

    public static final String adUrl = "http://api.app-service.example/AdList.php";

    /** Command of the ad list; ResponseParser reads its reply body as an AdListResponse. */
    public static final int CMD_AD_LIST = 1801;

    /**
     * The list comes to onProgress(0, AdListResponse); an error reply to onError(code, null), a
     * network failure to onStart().
     */
    public static void requestAds(final ResultListener listener) {
        // The request has no body; command 1801 alone selects the ad list.
        CommonProto.Message msg = MessageFactory.buildMessage(CMD_AD_LIST, ByteString.EMPTY);
        AsyncRequest.postAsync(adUrl, msg.toByteArray(), new BytesCallback() {
            @Override
            public void onResult(byte[] datas) {
                try {
                    // The cast relies on the parser returning an AdListResponse for this command.
                    AdListResponse response = (AdListResponse) ResponseParser.parseResponse(datas);
                    listener.onProgress(0, response);
                } catch (ProtocolParseException e) {
                    // -257 marks a malformed reply and -258 an error result; 1002 below matches
                    // the result code behind NotLoggedInException.
                    listener.onError(-257, null);
                } catch (ResponseException e) {
                    listener.onError(-258, null);
                } catch (NetworkException e) {
                    listener.onStart();
                } catch (NotLoggedInException e) {
                    listener.onError(1002, null);
                }
            }
        });
    }
}
