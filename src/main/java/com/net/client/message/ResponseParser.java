/*
 * Decodes a raw server reply into the typed protobuf body for its command. The bytes are first
 * parsed as a CommonProto.Message envelope. A nonzero result code becomes an exception; otherwise
 * the head type selects which generated message class parses the body. Callers get a MessageLite
 * typed as Object and must cast it to the class that matches the command they sent.
 */
package com.net.client.message;

import android.util.Log;

import com.alnoVo.net.AdApi;
import com.net.client.exception.NetworkException;
import com.net.client.exception.NotLoggedInException;
import com.net.client.exception.ResponseException;
import com.net.client.exception.ProtocolParseException;
import com.proto.model.Cmd1001Proto;
import com.proto.model.Cmd1206Proto;
import com.proto.model.Cmd1207Proto;
import com.proto.model.Cmd1211Proto;
import com.proto.model.Cmd1602Proto;
import com.proto.model.Cmd2001Proto;
import com.proto.model.CommonProto;
import com.protocol.bbs.BbsRequestProto;
import com.protocol.bbs.NotificationProto;
import com.protocol.bbs.PostProto;
import com.protocol.bbs.ScoreProto;
import com.protocol.bbs.ZoneProto;
import com.proto.message.AdMessage;
import com.google.protobuf.MessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.protocol.model.AccountProto;

/**
 * 应答消息分析（解包、拆包原理，解析resp）
 */
public class ResponseParser {

    public static Object parseResponse(byte[] bytes)
            throws NetworkException, NotLoggedInException,
            ResponseException, ProtocolParseException {
        // Null bytes mean no reply arrived, so they are reported as a network problem rather than
        // a parse error.
        if (bytes == null) {
            Log.e("jdoe","网络异常，请检查网络(协议为null)");
            throw new NetworkException("网络异常，请检查网络(协议为null)");
        }

        MessageLite resBody = null;
        try {
            CommonProto.Message rsp = CommonProto.Message.parseFrom(bytes);

            // Result 0 means success. 1002 maps to NotLoggedInException, and every other nonzero
            // code, listed or not, maps to ResponseException with the code in its message.
            if (rsp.getResult() != 0) {   // 检查请求是否成功
                if (rsp.getResult() == 1001) {
                    Log.e("jdoe","鉴权失败，错误码：1001");
                    throw new ResponseException("鉴权失败，错误码：1001");
                } else if (rsp.getResult() == 1002) {
                    Log.e("jdoe","未登录，错误码：1002");
                    throw new NotLoggedInException("未登录，错误码：1002");
                } else if (rsp.getResult() == 1004) {
                    Log.e("jdoe","未知命令字，错误码：1004");
                    throw new ResponseException("未知命令字，错误码：1004");
                } else if (rsp.getResult() == 1006) {
                    Log.e("jdoe","非正式请求，错误码：1006");
                    throw new ResponseException("非正式请求，错误码：1006");
                } else if (rsp.getResult() == 1005) {
                    Log.e("jdoe","未知请求，错误码：1005");
                    throw new ResponseException("未知请求，错误码：1005");
                } else if (rsp.getResult() == 1003) {
                    Log.e("jdoe","未知用户，错误码：1003");
                    throw new ResponseException("未知用户，错误码：1003");
                } else {
                    Log.e("jdoe","无法识别，错误码：" + rsp.getResult());
                    throw new ResponseException("无法识别，错误码：" + rsp.getResult());
                }
            }
            // The head type selects the body class, e.g. type 1604 parses an AccountMessage. A
            // type with no case leaves resBody null, and the method then returns null.
            switch (rsp.getHead().getType()) {
                case 1001:
                    resBody = Cmd1001Proto.Response.parseFrom(rsp.getBody());
                    break;
                case 1206:
                    resBody = Cmd1206Proto.Response.parseFrom(rsp.getBody());
                    break;
                case 1207:
                    resBody = Cmd1207Proto.Response.parseFrom(rsp.getBody());
                    break;
                case 1052:
                    resBody = ScoreProto.ScoreMessage.parseFrom(rsp.getBody());
                    break;
                case 1050:
                    resBody = BbsRequestProto.BbsRequest.parseFrom(rsp.getBody());
                    break;
                case 1051:
                    resBody = PostProto.PostMessage.parseFrom(rsp.getBody());
                    break;
                case 1211:
                    resBody = Cmd1211Proto.Response.parseFrom(rsp.getBody());
                    break;
                case 1602:
                    resBody = Cmd1602Proto.Response.parseFrom(rsp.getBody());
                    break;
                case 1603:
                    resBody = ZoneProto.ZoneMessage.parseFrom(rsp.getBody());
                    break;
                case 1604:
                    resBody = AccountProto.AccountMessage.parseFrom(rsp.getBody());
                    break;
                case 1901:
                    resBody = NotificationProto.NotificationMessage.parseFrom(rsp.getBody());
                    break;
                case 2001:
                    resBody = Cmd2001Proto.Response.parseFrom(rsp.getBody());
                    break;
                // The ad list command uses AdApi's constant, which must differ from every other
                // case label for the switch to compile.
                case AdApi.CMD_AD_LIST:
                    resBody = AdMessage.AdListResponse.parseFrom(rsp.getBody());
                    break;
                default:
                    break;
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            Log.e("jdoe","协议解析错误");
            throw new ProtocolParseException("协议解析错误");
        }
        return resBody;
    }

}
