// Stand-in for the account service SDK's user info (com.huawei.hwid): the nickname and the picture's URL.
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    private final String loginUserName;
    private final String headPictureURL;

    public UserInfo(String loginUserName, String headPictureURL) {
        this.loginUserName = loginUserName;
        this.headPictureURL = headPictureURL;
    }

    public String getLoginUserName() {
        return loginUserName;
    }

    public String getHeadPictureURL() {
        return headPictureURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginUserName);
        dest.writeString(headPictureURL);
    }
}
