/*
 * Builds and returns a finished RequestHeader from the four given values and sets nothing else; a
 * null name throws, since protobuf setters reject null.
 */
package com.alnoVo.Utils;

import com.proto.model.CommonProto;

/** The head of a request that goes without the envelope. */
public class RequestBuilder {

    public static CommonProto.RequestHeader buildRequest(int command, int version, String name, CommonProto.RoleType type) {
        return CommonProto.RequestHeader.newBuilder().setCommand(command).setVersion(version)
                .setName(name).setRequestType(type).build();
    }
}
