/*
 * Builds the protobuf request objects sent to the server. The buildMessage overloads wrap a
 * serialized body in a Message with result 0 and a Head that carries the command type, the user
 * role, device user info and login credentials. The three-argument form adds a sub-command and
 * takes its credentials either from LoginDataUtility or from the caller. buildFileMessage packs a
 * file's bytes, extension-based type, size, dimensions and MD5 into a FileInfo, and
 * buildImageMessage reaches it by first writing a bitmap to a temporary PNG.
 */
package com.net.client.message;

import android.graphics.Bitmap;

import com.google.protobuf.ByteString;
import com.proto.model.CommonProto;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.Utils.UserInfoBuilder;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.FileUtils;
import com.garrofen.utils.Md5Utils;
import com.garrofen.utils.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 消息工具类（构造req）
 *
 */
public class MessageFactory {

    private static final String TAG = MessageFactory.class.getSimpleName();

    /**
     * 构造独立协议消息结构
     */
    public static CommonProto.Message buildMessage(int nType, ByteString bodyMsg) {
        // A null body gives null instead of a message, so callers must check the result.
        if (bodyMsg == null) {
            return null;
        }

        CommonProto.Head head = CommonProto.Head.newBuilder()
                .setType(nType)
                .setRoleType(CommonProto.RoleType.RT_User)
                .setUserInfo(UserInfoBuilder.build(xxApplication.context))
                .setUin(LoginDataUtility.getUin().longValue())
                .setLoginKey(LoginDataUtility.getLoginKey())
                .build();
        return CommonProto.Message.newBuilder().setResult(0).setHead(head).setBody(bodyMsg).build();
    }

    /**
     * @param nSubCmd 子命令
     */
    public static CommonProto.Message buildMessage(int nType, int nSubCmd, ByteString bodyMsg) {
        // Delegates to the five-argument form with the stored uin and login key.
        return buildMessage(nType, nSubCmd, LoginDataUtility.getUin(),
                LoginDataUtility.getLoginKey(), bodyMsg);
    }

    /**
     * @param nSubCmd 子命令
     */
    public static CommonProto.Message buildMessage(int nType, int nSubCmd,
                                     Long nUin, String strLoginKey, ByteString bodyMsg) {
        if (bodyMsg == null) {
            return null;
        }
        // Same head as the two-argument form plus setSubCmd; nUin.longValue() needs a non-null
        // uin.
        CommonProto.Head head = CommonProto.Head.newBuilder()
                .setType(nType)
                .setRoleType(CommonProto.RoleType.RT_User)
                .setUserInfo(UserInfoBuilder.build(xxApplication.context))
                .setUin(nUin.longValue())
                .setLoginKey(strLoginKey)
                .setSubCmd(nSubCmd)
                .build();
        return CommonProto.Message.newBuilder().setResult(0).setHead(head).setBody(bodyMsg).build();
    }

    /**
     * @param nSubCmd 子命令
     */
    public static CommonProto.FileInfo buildFileMessage(
            int nSubCmd, File file, int nWidth, int nHeight) {
        if (file == null || !file.exists()) {
            return null;
        }

        CommonProto.FileType type = CommonProto.FileType.FT_None;
        // The type is chosen by name suffix only and is case-sensitive, so photo.JPG stays
        // FT_None. Suffixes are tested without a dot, so a name ending in xpng still counts as
        // PNG.
        if (file.getName().endsWith("jpg") || file.getName().endsWith("jpeg")) {
            type = CommonProto.FileType.FT_JPG;
        } else if (file.getName().endsWith("png")) {
            type = CommonProto.FileType.FT_PNG;
        } else if (file.getName().endsWith("ipa")) {
            type = CommonProto.FileType.FT_IPA;
        } else if (file.getName().endsWith("deb")) {
            type = CommonProto.FileType.FT_DEB;
        } else if (file.getName().endsWith("apk")) {
            type = CommonProto.FileType.FT_APK;
        }

        // If hashing throws IOException the digest stays empty and the message is still built;
        // appending an empty string turns the returned value into a String.
        String strFileMD5 = "";
        try {
            strFileMD5 = Md5Utils.getFileMd5(file) + "";
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The whole file is read into memory and copied into the ByteString for setData.
        CommonProto.FileInfo proto = CommonProto.FileInfo.newBuilder()
                .setSubCmd(nSubCmd)
                .setFileType(type)
                .setFileSize((int) file.length())
                .setWidth(nWidth)
                .setHeight(nHeight)
                .setData(ByteString.copyFrom(FileUtils.readBytes(file)))
                .setMd5(strFileMD5)
                .build();
        Logger.debug(TAG, "file size:" + (int) file.length());
        return proto;
    }

    /**
     * 构造图片文件消息
     */
    public static CommonProto.FileInfo buildImageMessage(int nSubCmd,
                                         Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The bitmap is written to tmp.png in tempDir, whose png ending selects FT_PNG, and the
        // file is deleted after buildFileMessage has copied its bytes.
        final File file = new File(xxApplication.tempDir, "tmp.png");
        FileUtils.saveBitmap(bitmap, file);
        CommonProto.FileInfo proto = buildFileMessage(nSubCmd, file, bitmap.getWidth(), bitmap.getHeight());
        if (file.exists()) {
            file.delete();
        }

        return proto;
    }


}
