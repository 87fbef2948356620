package cn.sh.company.jianrenwang.module.reponse;

import com.google.gson.annotations.SerializedName;

public class MchPayApp {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String package_;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackage_() {
        return package_;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
