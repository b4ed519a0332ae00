/*
 * Data holder with public fields; accessors exist for five of them and write the same fields,
 * while GiveCoin and GiveDateTime are reachable only as public fields.
 */
package com.hp.phone.answer.entity;

public class StuCoin {
    public String GUID_ID;//		Guid	ID
    public String SGUID_ID;//		guid	用户ID
    public float Coin;//	基本金币
    /**
     * DateTime is kept as a String, so its format comes from whoever fills it; nothing here parses
     * it.
     */
    public String DateTime;
    public int GiveCoin;
    public String GiveDateTime;

    public String AppToken;//		成功的登录用户Token

    public String getGUID_ID ( ) {
        return GUID_ID;
    }

    public void setGUID_ID ( String GUID_ID ) {
        this.GUID_ID = GUID_ID;
    }

    public String getSGUID_ID ( ) {
        return SGUID_ID;
    }

    public void setSGUID_ID ( String SGUID_ID ) {
        this.SGUID_ID = SGUID_ID;
    }

    public float getCoin ( ) {
        return Coin;
    }

    public void setCoin ( float coin ) {
        Coin = coin;
    }

    public String getDateTime ( ) {
        return DateTime;
    }

    public void setDateTime ( String dateTime ) {
        DateTime = dateTime;
    }

    public String getAppToken ( ) {
        return AppToken;
    }

    public void setAppToken ( String appToken ) {
        AppToken = appToken;
    }
}
