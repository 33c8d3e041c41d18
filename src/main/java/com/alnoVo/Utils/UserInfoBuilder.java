/*
 * Builds a UserInfo from the channel id, the app's version name and the default locale's language.
 * buildUserInfo then lets a caller's description override it field by field.
 */
package com.alnoVo.Utils;

import android.content.Context;

import com.proto.model.CommonProto;
import com.protocol.model.BaseProto;

import java.util.Locale;

/** The client description that goes in the head of every request. */
public class UserInfoBuilder {

    public static CommonProto.UserInfo build(Context context) {
        // Stays empty if the package lookup fails, so the header is still built.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // versionName can be null, and the proto setter takes no null, so null becomes an empty
        // string.
        return CommonProto.UserInfo.newBuilder()
                .setChannel(ChannelIdUtil.getChannelId(context))
                .setVersion(version == null ? "" : version)
                .setLanguage(Locale.getDefault().getLanguage())
                .build();
    }

    public static CommonProto.UserInfo buildDefaultUserInfo(Context context) {
        return build(context);
    }

    /** The given description where it sets a value, the default one elsewhere. */
    public static CommonProto.UserInfo buildUserInfo(Context context, BaseProto.UserInfo userInfo) {
        CommonProto.UserInfo.Builder builder = build(context).toBuilder();
        // A field is taken only when it is set: a channel of 0, or an empty version or language,
        // keeps the value from build. So channel 7 with an empty version gives channel 7 and this
        // app's own version.
        if (userInfo.getChannel() != 0) {
            builder.setChannel(userInfo.getChannel());
        }
        if (!userInfo.getVersion().isEmpty()) {
            builder.setVersion(userInfo.getVersion());
        }
        if (!userInfo.getLanguage().isEmpty()) {
            builder.setLanguage(userInfo.getLanguage());
        }
        return builder.build();
    }
}
