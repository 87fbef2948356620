package cn.sh.company.jianrenwang.module.reponse;

public class GroupMember {
    private int id;
    private String nickname;
    private String headerImage;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeaderImage() {
        return headerImage;
    }
}
