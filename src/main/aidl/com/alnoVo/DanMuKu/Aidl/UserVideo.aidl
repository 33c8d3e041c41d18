package com.alnoVo.DanMuKu.Aidl;

parcelable UserVideo;
