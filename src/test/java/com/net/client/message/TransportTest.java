/*
 * Checks the client's request path end to end: a message built by MessageFactory is posted through
 * HttpHelper to the local server, and the reply is parsed. The echo command returns the request
 * head it read, which shows the factory fills in the uin and login key set through
 * LoginDataUtility.
 */
package com.net.client.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.net.http.HttpHelper;
import com.google.protobuf.ByteString;
import com.net.client.exception.ResponseException;
import com.proto.model.CommonProto;

import com.xmodgamespro.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    @Test
    public void requestReachesServerAndReplyComesBack() throws Exception {
        // a command that answers with the head it read
        TestSupport.server().command("/echo", 1001, request -> request.getHead().toByteArray());
        // These are set before the message is built, because the head is filled from them.
        LoginDataUtility.setUin(42L);
        LoginDataUtility.setLoginKey("key42");

        byte[] request = MessageFactory.buildMessage(1001, ByteString.copyFromUtf8("hi")).toByteArray();
        byte[] reply = HttpHelper.post("http://api.gameservice.example/echo", request);

        CommonProto.Message message = CommonProto.Message.parseFrom(reply);
        // The reply has result 0 and type 1001, and its body holds the head the server read.
        assertEquals(0, message.getResult());
        assertEquals(1001, message.getHead().getType());
        CommonProto.Head head = CommonProto.Head.parseFrom(message.getBody());
        assertEquals(42L, head.getUin());
        assertEquals("key42", head.getLoginKey());

        // The server registers no command for type 4242, so parseResponse throws
        // ResponseException, and fail catches the case where it returns normally.
        byte[] unknown = MessageFactory.buildMessage(4242, ByteString.copyFromUtf8("hi")).toByteArray();
        try {
            ResponseParser.parseResponse(HttpHelper.post("http://api.gameservice.example/echo", unknown));
            fail();
        } catch (ResponseException expected) {
        }
    }
}
