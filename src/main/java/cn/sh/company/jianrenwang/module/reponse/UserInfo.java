package cn.sh.company.jianrenwang.module.reponse;

public class UserInfo {
    private String headerImage;
    private int isVerified;
    private int sex;
    private String nickname;
    private String bio;
    private String wechatNo;
    private String jianNo;
    private String age;
    private String residentialCity;
    private String nativePlace;
    private String tourismExperience;
    private String tourismPlan;
    private int isFollow;
    private int level;
    private String levelName;
    private int following;
    private int followers;
    private int jianCurrency;

    public String getHeaderImage() {
        return headerImage;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public int getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBio() {
        return bio;
    }

    public String getWechatNo() {
        return wechatNo;
    }

    public String getJianNo() {
        return jianNo;
    }

    public String getAge() {
        return age;
    }

    public String getResidentialCity() {
        return residentialCity;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public String getTourismExperience() {
        return tourismExperience;
    }

    public String getTourismPlan() {
        return tourismPlan;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getFollowing() {
        return following;
    }

    public int getFollowers() {
        return followers;
    }

    public int getJianCurrency() {
        return jianCurrency;
    }
}
