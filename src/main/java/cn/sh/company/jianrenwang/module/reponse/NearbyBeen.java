package cn.sh.company.jianrenwang.module.reponse;

public class NearbyBeen {
    private int cId;
    private String nickname;
    private int isVerified;
    private String distance;
    private String content;
    private int sex;
    private String headerImage;

    public int getCId() {
        return cId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getDistance() {
        return distance;
    }

    public String getContent() {
        return content;
    }

    public int getSex() {
        return sex;
    }

    public String getHeaderImage() {
        return headerImage;
    }
}
