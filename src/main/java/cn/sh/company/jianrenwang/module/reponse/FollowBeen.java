package cn.sh.company.jianrenwang.module.reponse;

public class FollowBeen {
    private int id;
    private String nickname;
    private int isVerified;
    private String bio;
    private int sex;
    private String headerImage;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getBio() {
        return bio;
    }

    public int getSex() {
        return sex;
    }

    public String getHeaderImage() {
        return headerImage;
    }
}
